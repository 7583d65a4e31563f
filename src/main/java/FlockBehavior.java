/*
Controller for enemy agent behavior.
*/

public final class FlockBehavior implements GameObject
{

/**
 * These scratch vectors are shared by every method here, and each method overwrites them, so their
 * contents only hold within a single call.
 */
private static float[] scratchA = new float[3];
private static float[] scratchB = new float[3];

// Spawn agent:
protected static Entity spawn( float x, float y, int type )
	{
	Entity agent;

	agent = Combat.spawnEntity( 0 );
	agent.position[0] = x;
	agent.position[1] = y;

	// initAgent looks up the tile under the agent, so the position must be set before this call.
	initAgent( agent, type );

	return agent;
	}

// Initialize agent for type:
private static void initAgent( Entity agent, int agentType )
	{
	// All state slots are cleared first so that no earlier values remain; state[2] then holds the
	// phase, state[1] the timer and state[5] the number of fragments.
	ArrayFill.fillInts(agent.state, 0);
	agent.type = 0;

	agent.position[2] = 0;
	Vec2.clear( agent.steering );

	agent.state[2] = agentType;
	agent.state[1] = 0;
	agent.state[5] = GardenScreen.getLayoutValue( 4 );
	// On tile index 3 or higher the fragment count doubles, so a layout value of 6 gives 12.
	if ( Combat.getTileIndex( agent.position ) >= 3 )
		{
		agent.addFlags( 1 );
		agent.state[5] <<= 1;
		}
	}

// Update agent for type:
protected static boolean updateAgent( Entity agent )
	{
	int timer = agent.state[1];

	// Phases 0 and 1 each last 500 timer units before moving on; phase 2 waits 400, then spawns
	// state[5] fragments and enters phase 3.
	switch ( agent.state[2] )
		{
		case 0:
		case 1:
			if ( timer >= 500 )
				{
				agent.state[1] = 0;
				agent.state[2]++;
				}
			break;

		case 2:
			if ( timer < 400 ) break;
			agent.state[1] = 0;
			agent.state[2]++;

			// Split into fragments:
			if ( agent.state[5] > 0 )
				for ( int s = agent.state[5]; --s >= 0; )
					{
					Entity fragment;


					// Each fragment starts in its own phase 0 and stores the agent's index in
					// state[3], which later scans use to find this agent's fragments.
					fragment = Combat.spawnEntity( 1 );
					fragment.state[1] = 0;
					fragment.state[2] = 0;
					fragment.state[3] = agent.index;

					CircleAngles.pickCirclePoint( scratchA );
					// A random fraction of a unit direction scaled by 20 places the fragment
					// within 20 units of the agent.
					float distance = Platform.random.nextFloat();
					fragment.position[0] = agent.position[0] + scratchA[0] * distance * 20;
					fragment.position[1] = agent.position[1] + scratchA[1] * distance * 20;
					fragment.position[2] = 106.0606f;
					}
			break;

// Release fragments one at a time and steer:
		case 3:
			// Countdown and limit:
			if ( agent.state[5] > 0 &&
				(agent.state[3] == 0 || timer >= GardenScreen.getLayoutValue( 5 )) )
				{
				// state[3] counts released fragments that have not yet been sent flying, so a new
				// one is released when none are pending or when the timer reaches layout value 5.
				Entity fragment = null;
				agent.state[1] = 0;

				// Pick the fragment:
				while ( (fragment = EntityPool.nextInList( fragment, 2 )) != null )
					if ( fragment.type == 1 &&
						 fragment.state[3] == agent.index &&
						 fragment.state[2] == 0 )
						{
						agent.state[3]++;
						if ( agent.state[5] > 0 )
							agent.state[5]--;

						// Start settling:
						fragment.state[2] = 1;
						if ( fragment.state[1] > 1000 )
							fragment.state[1] = 1000;
						
						// Stopping here releases at most one fragment per release step.
						break;
						}
				}

			// Steer toward target:
			if ( Combat.steerToward( (float[])scratchA, agent, 35 ) > 0 )
				Vec2.addScaled( agent.steering, scratchA, 4 );
			// scratchA now holds the steering target and is no longer needed, so it is zeroed and
			// the steering eases toward zero.
			Vec3.setZero( scratchA );
			Interpolator.moveFloatsToward( agent.steering, scratchA, 0.3f, 1 );
			break;
		}

	// This method always returns false.
	return false;
	}

// Apply impact force:
public static void applyForce( Entity hitAgent, float speed, float forward[], float force )
	{
	// The first pass finds the centre of the hit agent's settling fragments; the second pass
	// launches them.
	Entity splitAgent = null;
	int splitCount = 0;

	// Find center of splitting fragments:
	Vec2.clear( (float[])scratchB );
	while ( (splitAgent = EntityPool.nextInList( splitAgent, 2 )) != null )

		// Checked linked settling fragments:
		if ( splitAgent.type == 1 &&
			 splitAgent.state[2] == 1 &&
			 splitAgent.state[3] == hitAgent.index )
			{
			splitCount++;

			Vec2.add( (float[])scratchB, splitAgent.position );
			splitAgent.addFlags( 2 );
			}

// No fragments:
	if ( splitCount == 0 ) return;
	// The early return guarantees splitCount is at least 1; fragments at (10,0) and (30,0) give a
	// centre of (20,0).
	Vec2.divide( (float[])scratchB, splitCount );

	// Apply to settling segments:
	splitAgent = null;
	while ( (splitAgent = EntityPool.nextInList( splitAgent, 2 )) != null )

		// Send flying:
		if ( splitAgent.type == 1 &&
			 splitAgent.state[2] == 1 &&
			 splitAgent.state[3] == hitAgent.index )
			{
			// Each launched fragment is unlinked, and the hit agent's pending count drops by one
			// to match the increment made on release.
			splitAgent.state[2] = 2;
			splitAgent.state[3] = -1;

			hitAgent.state[3]--;
			Vec2.copy( (float[])splitAgent.velocity, forward );
			// With speed 2 and forward (1,0), the velocity becomes (-2,0) with an upward z of 8.
			Vec2.scale( (float[])splitAgent.velocity, -speed );
			splitAgent.velocity[2] = speed * 4;

			// Turn apart:
			Vec2.difference( (float[])scratchA, splitAgent.position, scratchB );
			// The fragment is pushed away from the centre by 1% of speed per unit of offset, so
			// the group spreads apart.
			Vec2.addScaled( (float[])splitAgent.velocity, scratchA, speed * 0.01f );
			}
	}

// Process agent AI:
public static boolean stepAgent( Entity agent )
	{
	// The method returns true on a target hit, unwalkable ground, a type-2 tile or after the
	// phase-4 delay, and returns false otherwise.
	int timer = agent.state[1];

	switch ( agent.state[2] )
		{
		case 2:
			// Falling fragment:
			agent.velocity[2] -= 0.35f;
			// Gravity of 0.35 is applied before each move.
			Vec3.add( (float[])agent.position, agent.velocity );

			// Hit target:
			Entity touched = null;
			Vec2.clear( scratchB );
			// 900 is 30 squared, so a type-3 entity within 30 units in 3D counts as a hit; touched
			// is non-null only when the loop breaks.
			while ( (touched = EntityPool.nextInList( touched, 2 )) != null )
				if ( touched.type == 3 )
					{
					float dx = agent.position[0] - touched.position[0];
					float dy = agent.position[1] - touched.position[1];
					float dz = agent.position[2] - touched.position[2];
					if ( dx * dx + dy * dy + dz * dz < 900 )
						break;
					}

			if ( touched != null )
				{
				Flock.resetCooldown( touched );
				HudRenderer.addRing( agent.position );
				return true;
				}

			// The fragment keeps flying while its height is above 0.
			if ( agent.position[2] > 0 ) break;
			agent.isActive();

			// Behave based on tile type:
			if ( !Combat.isWalkable( agent.position ) )
				return true;

			// Special tile hit, remove:
			if ( Combat.isTileOfType( 2, agent.position ) )
				{
				GardenScreen.viewport.spawnFlash( agent.position );
				return true;
				}

			// Impact:
			agent.position[2] = 0;

			// Landing on edge:
			Vec2.clear( (float[])scratchA );
			boolean onEdge = false;
			// The edge margins are 35 on both x sides, 65 at low y and 3 at high y; on an edge,
			// the bounce gets a push of 1 unit inward.
			if ( agent.position[0] < 35 )
				{
				scratchA[0] = 1;
				onEdge = true;
				}
			else if ( agent.position[0] > Combat.counts[2] - 35 )
				{
				scratchA[0] = -1;
				onEdge = true;
				}
			if ( agent.position[1] < 65 )
				{
				scratchA[1] = 1;
				onEdge = true;
				}
			else if ( agent.position[1] > Combat.counts[3] - 3 )
				{
				scratchA[1] = -1;
				onEdge = true;
				}

			// A bounce scales the velocity by 0.3 and flips z, so a fall at z -10 rebounds at +3.
			if ( onEdge || -agent.velocity[2] > 5 )
				{
				Vec3.scale( agent.velocity, 0.3f );
				agent.velocity[2] = -agent.velocity[2];

				if ( onEdge )
					{
					Vec2.scale( (float[])scratchA, 1 );
					Vec2.add( agent.velocity, scratchA );
					}
				else
					HudRenderer.addRing( agent.position );
				break;
				}

			// Landed in obstruction:
			if ( !isPathClear( agent.position ) )
				agent.state[2] = 4;
			else if ( Combat.isTileOfType( 1, agent.position ) )
				agent.state[2] = 4;
			else
				{
				agent.state[2] = 3;
				int pathIndex = Combat.getTileIndex( agent.position );
				if ( pathIndex == 3 )
					agent.addFlags( 1 );

				// Settle if path targeted:
				if ( pathIndex >= 4 )
					{
					// The slot count for this path is only decremented while it is positive;
					// landing within 30 units of the path point picks item 2 instead of 1.
					if ( Combat.slots[pathIndex - 4] > 0 )
						{
						Combat.slots[pathIndex - 4]--;

						boolean damageNear = Vec2.distanceSquared( agent.position, Combat.paths[pathIndex - 4] ) < 900;

						float xOffset = 0;
						int yOffset = 0;
						GardenScreen.drawItem( damageNear ? 2 : 1, agent.position );
						}

					// Reinitialising with type 4 clears the state and puts the agent in the
					// delayed-removal phase.
					initAgent( agent, 4 );
					Combat.releaseLinked( agent );
					}
				}
			// The timer restarts for whichever phase was chosen above.
			agent.state[1] = 0;
			break;

		case 3:
			if ( !isPathClear( agent.position ) )
				{
				agent.state[1] = 0;
				agent.state[2] = 4;
				break;
				}

			// Restart once the wait is over:
			if ( timer > GardenScreen.getLayoutValue( 3 ) )
				{
				// After the wait set by layout value 3, the agent restarts at phase 0, and the
				// wait is counted as reaching base.
				initAgent( agent, 0 );
				Combat.releaseLinked( agent );

				// Count reached base:
				Combat.reached++;
				}
			break;

		case 4:
			// Remove after delay:
			if ( timer > 2000 )
				return true;
			break;

		case 1:
			// Crushed segment:
			agent.state[4] = MathUtil2.clamp( (timer << 2) / GardenScreen.getLayoutValue( 6 ), 3 );

			// Release when done:
			if ( timer >= GardenScreen.getLayoutValue( 6 ) )
				{
				// Tell linked center:
				Entity baseAgent = EntityPool.getEntity( agent.state[3] );
				// The base agent's pending-fragment count drops by one as this fragment leaves.
				baseAgent.state[3]--;

				agent.state[2] = 2;
				agent.state[3] = -1;

				// Continue in the air;
				Vec3.add( agent.position, baseAgent.steering );
				Vec3.setZero( agent.velocity );
				HudRenderer.addBurst( agent.position );
				break;
				}
			break;
		}

	return false;
	}

// Check if path to base is clear:
private static boolean isPathClear( float position[] )
	{
	// Check for obstacles between ground and path:
	int pathIndex = Combat.getTileIndex( position ) - 4;
	int blocked = 0;
	// Tile index 4 or higher counts as clear without scanning.
	if ( pathIndex >= 0 ) return true;

	Entity other = null;
	while ( (other = EntityPool.nextInList( other, 2 )) != null )

		// Check close agents:
		if ( other.type == 0 )
			{
			float radius;

			// The radius is 0 in phase 4, so those agents never block; it is 20 for phase 5 and
			// above, and 60 otherwise.
			if ( other.state[2] == 4 )
				radius = 0;
			else if ( other.state[2] >= 5 )
				radius = 20;
			else
				radius = 60;

			// Squared distances are compared, so 60 becomes 3600.
			radius *= radius;
			if ( Vec2.distanceSquared( position, other.position ) < radius )
				return false;
			}

	return true;
	}

// Destroy agent:
public static void killAgent( Entity agent, boolean touched )
	{
	// Phase 4 maps to 8, and other phases map to 8, 9 or 10 with everything from phase 2 up capped
	// at 10.
	int type = agent.state[2];

	if ( type == 4 )
		agent.state[2] = 8;
	else
		agent.state[2] = MathUtil2.min( type, 2 ) + 8;

	agent.state[1] = 0;
	Combat.releaseLinked( agent );
	Combat.kills++;

	MessageOverlay.showMessageAt( ResourceArchive.getString( 127 ), (int)agent.position[0], (int)agent.position[1] );
	}

} // end class FlockBehavior
