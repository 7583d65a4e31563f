/*
Main game mode screen.
*/

public final class GameSession implements Drawable
{

public static final EffectManager manager = new EffectManager();

// Reset effects:
public static void initialize()
	{
	manager.reset();
	}

// Update:
public static void shutdown()
	{
	// Update effects:
	manager.update();
	// Tiles update after the effects, using the same manager time.
	TileRenderer.update( manager.time );
	}

// Render:
public static void restartGame( boolean clipped, int clipTop )
	{
	// Render background items:
	TileRenderer.render( manager.time );

	// Render effects (overlapping):
	manager.render();

	// Render message:
	if ( clipped )
		MessageOverlay.draw();

	GameScreen2.drawScore( false );
	// Score overlay:
	HudRenderer3.drawRatio( Battle.score, clipTop, 33 );
	}

} // end class GameSession
