/**
 * Tracks touch targets and a single pointer gesture. addRect registers up to 24 id-tagged
 * rectangles of x, y, width, height. hitTest passes the first rectangle containing a point to
 * handleEvent, which updates the nine-slot state. The getters read that state only while the phase
 * in slot 8 is 1 or 2.
 */
public final class TouchInput
{
	private static int[] keys = new int[24];
	private static int[][] rects = new int[24][4];
	private static int count;
	private static int[] state = new int[9];

	public static void reset()
	{
		count = 0;
		clearState();
	}

	public static void addRect(int id, int[] rect)
	{
		keys[count] = id;
		Platform.copyArray(rect, 0, rects[count], 0, 4);
		count++;
	}

	public static int getRectCount()
	{
		return count;
	}

	public static boolean findRect(int[] out, int id)
	{
		for (int i = 0; i < count; ++i)
		{
			if (keys[i] == id)
			{
				Platform.copyArray(rects[i], 0, out, 0, 4);
				return true;
			}
		}

		return false;
	}

	private static void clearState()
	{
		ArrayFill.fillInts(state, 0);
		state[4] = -1;
		state[7] = -1;
	}

	public static boolean isActive()
	{
		return state[8] == 1 || state[8] == 2;
	}

	public static boolean isHeld()
	{
		int id = state[4];
		return isActive() && id != -1 && state[7] == id;
	}

	public static void addBonus()
	{
		if (isActive())
		{
			state[0] += 20;
		}
	}

	public static int hitTest(int mode, int x, int y)
	{
		int id = -1;

		for (int i = 0; i < count; ++i)
		{
			int[] rect = rects[i];
			int px = x;
			int py = y;
			boolean inside = false;
			// Left and top edges count as inside; right and bottom edges do not.
			if (px >= rect[0] && py >= rect[1] && px < rect[0] + rect[2] && py < rect[1] + rect[3])
			{
				inside = true;
			}

			if (inside)
			{
				id = keys[i];
				break;
			}
		}

		return handleEvent(mode, x, y, id);
	}

	public static int handleEvent(int event, int x, int y, int id)
	{
		boolean shouldChangeRect = isActive();
		int oldId = state[7];
		int activeElementId = state[4];
		state[5] = x;
		state[6] = y;
		// During a gesture, any id other than the pressed one becomes -1, so leaving the pressed
		// rectangle looks like hovering over nothing.
		if (shouldChangeRect && (activeElementId == -1 || id != activeElementId))
		{
			id = -1;
		}

		state[7] = id;
		// Event 32 starts a gesture. Event 35 copies the bonus into the penalty when the id under
		// the pointer changes. Event 33 ends the gesture and returns the id if the pointer is
		// still on it. Any other event, or 33 or 35 with no gesture, clears the state.
		if (event == 32)
		{
			state[8] = 1;
			state[2] = x;
			state[3] = y;
			state[4] = id;
		}
		else if (shouldChangeRect && event == 35)
		{
			if (activeElementId != -1 && oldId != id)
			{
				state[1] = state[0];
			}
		}
		else if (shouldChangeRect && event == 33)
		{
			state[8] = 3;
			if (id == state[4])
			{
				return id;
			}
		}
		else
		{
			clearState();
		}

		return -1;
	}

	public static int getPressedId()
	{
		return isActive() ? state[4] : -1;
	}

	public static int getPointerX()
	{
		return isActive() ? state[5] : -1;
	}

	public static int getPointerY()
	{
		return isActive() ? state[6] : -1;
	}

	public static int getBonus()
	{
		return isActive() ? state[0] : 0;
	}

	public static int getHeldId()
	{
		if (isActive())
		{
			int id = state[4];
			if (id != -1 && state[7] == id)
			{
				return id;
			}
		}

		return -1;
	}

	public static int getPenalty()
	{
		return isActive() ? state[1] : 0;
	}

	public static boolean isNearStart()
	{
		boolean dragFlag = false;
		if (state[8] == 3)
		{
			int dx = state[5] - state[2];
			int dy = state[6] - state[3];
			// 576 is 24 squared, so this holds for a release within 24 pixels of where the gesture
			// started.
			if (dx * dx + dy * dy <= 576)
			{
				dragFlag = true;
			}
		}

		return dragFlag;
	}
}
