/**
 * Shows queued messages one at a time as a line that slides in from the left, holds at the center
 * and slides off to the right. It also runs short text effects kept in EntityPool list 1. update
 * advances the slide state by 20 per call and moves each started effect by its velocity; draw
 * renders the effects and then the current message. Type 37 effects float upward holding either a
 * string or a TextLayout, and type 38 drops a string in letter by letter.
 */
public final class MessageOverlay implements GameContext {

	/**
	 * FIFO of strings; only the head is shown, and it is removed once it has slid off screen.
	 */
	private static ObjectList messages = new ObjectList();
	private static int timer;
	// 0 = IDLE
	// 1 = MSG MOVE IN
	// 2 = WAIT FOR MSG
	// 3 = MSG MOVE OFF
	private static int state;
	private static int scrollX;

	public static void reset() {
		messages.clear();
		state = 0;
		EntityPool.clearList(1);
	}

	public static void update() {
		int msgWidth;

		Entity entity;
		if (messages.size() > 0) {
			msgWidth = Gfx.getStringWidth(8, (String) messages.get(0));

			switch (state) {
				case 0:
					state = 1;
					// Starts fully off the left edge so the message slides in.
					scrollX = -msgWidth;
					break;
				case 1:
					scrollX += 20;
					// Centered x: with a target 240 wide and a message 100 wide this is 70,
					// reached on the 9th call from -100.
					int absMsgX = (Gfx.getTargetWidth() - msgWidth) / 2;
					if (scrollX >= absMsgX) {
						scrollX = absMsgX;
						timer = 0;
						state = 2;
					}
					break;
				case 2:
					timer += 20;
					// Holds until the timer passes 2000 (101 calls), or leaves early as soon as
					// another message is queued.
					if (messages.size() > 1 || timer > 2000) {
						state = 3;
					}
					break;
				case 3:
					scrollX += 20;
					if (scrollX >= Gfx.getTargetWidth()) {
						messages.remove(0);
						state = 0;
					}
					break;
			}
		}

		entity = null;

		while ((entity = EntityPool.nextInList(entity, 1)) != null) {
			if (entity.type == 37) {
				int age;
				// Effects with a future start time, from a delay given to addEffect, stay frozen
				// until that time.
				if ((age = GameController.frameTicks - entity.startTime) >= 0) {
					for (int axis = 0; axis < 2; axis++) {
						entity.position[axis] += entity.velocity[axis];
					}
				}
			}
		}

		EntityPool.removeFinished(1);
	}

	public static void draw() {
		Entity entity = null;

		while ((entity = EntityPool.nextInList(entity, 1)) != null) {

			if (entity.type == 37) {

				int age;
				if ((age = GameController.frameTicks - entity.startTime) >= 0) {
					int ex = (int) entity.position[0];
					int ey = (int) entity.position[1];

					if (entity.variant == 1) {
						String str = (String) entity.payload;
						int width = Gfx.getStringWidth(6, str);
						Gfx.drawString(6, str, ex - (width / 2), ey - (Gfx.getFontHeight(6) / 2));
					} else if (entity.variant == 2) {
						TextLayout layout;
						int w = (layout = (TextLayout) entity.payload).getWidth();
						int h = layout.getHeight();
						layout.drawAt(ex - (w / 2), ey - (h / 2));
					}
				}
			} else if (entity.type == 38) {

				String text;
				int len = (text = (String) entity.payload).length();
				int ascent = Gfx.getFontAscent();
				int x = (Gfx.getTargetWidth() - Gfx.getStringWidth(8, text)) >> 1;
				int h = Gfx.getFontHeight(8);
				int y = (Gfx.getTargetHeight() - h) >> 1;

				// Worked example: a duration of 3000 and a 5-letter text give a step of 0.04 and a
				// range of 0.08. Each letter starts 0.04 of the duration after the one before it
				// and takes 0.08 to fall from 0.7 of the font height above onto its line.
				float total = 1.0f * (GameController.frameTicks - entity.startTime) / entity.duration;
				float step = 600f / entity.duration / len;
				float range = step * 2f;

				// each character drops into place one after another
				int i = 0;
				for (float start = 0.0f; start < total && i < len; start += step, i++) {
					char ch = text.charAt(i);
					float amt = Math.min(total - start, range);
					Gfx.drawChar(8, ch, x, y - (int) ((range - amt) / range * h * 0.7f));
					x += Gfx.getCharWidth(ch) + ascent;
				}
			}
		}

		// State 0 draws nothing, so a newly queued message appears only after the next update has
		// set its start x.
		if (state > 0) {
			String msg = (String) messages.get(0);
			int fontHeight = Gfx.getFontHeight(8);
			int y = Gfx.getTargetHeight() / 2;
			Gfx.drawString(8, msg, scrollX, y - (fontHeight / 2));
		}

	}

	public static void showMessageById(int id) {
		showMessage(ResourceArchive.getString(id));
	}

	public static void showMessage(String message) {
		messages.add(message);
	}

	public static void showMessageAt(String message, int x, int y) {
		// Floating text lasts 3000 ticks, starts at once and drifts up 0.3 per update.
		addEffect(message, 1, x, y, 3000, 0);
	}

	public static TextLayout createBanner(int x, int y, int duration, int delay) {
		TextLayout layout;
		// Returns the layout so the caller can fill it after the effect is queued; delay defers
		// its start.
		addEffect(layout = new TextLayout(), 2, x, y, duration, delay);
		return layout;
	}

	private static void addEffect(Object payload, int kind, int x, int y, int duration, int delay) {
		Entity entity;
		(entity = EntityPool.acquire(37, 1)).type = 37;
		entity.position[0] = x;
		entity.position[1] = y;
		entity.velocity[0] = 0.0f;
		entity.velocity[1] = -0.3f;
		entity.variant = kind;
		entity.payload = payload;
		entity.startTime = GameController.frameTicks + delay;
		entity.duration = duration;
	}

}
