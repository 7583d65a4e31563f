/*
 * Shows queued text messages as a banner and draws floating text labels kept as particles in pool
 * group 1. The banner slides in from the left, holds at screen center, then slides out to the
 * right. show and showId append to the queue and lay out the banner for the head message. update
 * steps the banner through phases 0 to 3 and moves labels. render draws the labels and, once phase
 * is above 0, the banner. reset empties the queue and frees the labels.
 */
package unnamed;

public class MessageBox implements Skin {
	private static ObjectList queue = new ObjectList();
	private static int elapsed;
	/**
	 * Banner state: 0 waiting to start, 1 sliding in, 2 holding, 3 sliding out.
	 */
	private static int phase;
	private static int scroll;
	private static TextFlow banner = new TextFlow();

	public static void reset() {
		queue.clear();
		phase = 0;
		ParticlePool.freeGroup(1);
	}

	public static void update() {
		if (queue.size() > 0) {
			int bannerWidth = banner.getWidth();
			switch (phase) {
				case 0: {
					phase = 1;
					scroll = -bannerWidth;
					break;
				}
				case 1: {
					scroll += 20;
					int center = (GraphicsContext.getWidth() - bannerWidth) / 2;
					if (scroll >= center) {
						scroll = center;
						elapsed = 0;
						phase = 2;
					}
					break;
				}
				case 2: {
					elapsed += 20;
					// A second waiting message cuts the hold short. Otherwise the hold lasts until
					// elapsed passes 2000, which takes 101 updates of 20.
					if (queue.size() > 1 || elapsed > 2000) {
						phase = 3;
					}
					break;
				}
				case 3: {
					scroll += 20;
					if (scroll >= GraphicsContext.getWidth()) {
						// The finished message is dropped and the next one laid out. Phase 0 then
						// restarts the slide from off the left edge on the next update.
						queue.remove(0);
						showNext();
						phase = 0;
					}
					break;
				}
			}
		}
		Particle p = null;
		while ((p = ParticlePool.nextInGroup(p, 1)) != null) {
			// Only group 37 labels drift by their velocity here, and only after their delayed
			// start time is reached.
			if (p.group == 37) {
				float timeDiff = GameScreen2.tickCounter - p.startTime;
				if (timeDiff >= 0) {
					for (int i = 0; i < 2; i++) {
						p.position[i] += p.velocity[i];
					}
				}
			}
		}
		ParticlePool.removeExpired(1);
	}

	public static void render(int offX, int offY) {
		Particle p = null;
		while ((p = ParticlePool.nextInGroup(p, 1)) != null) {
			if (p.group == 37) {
				float timeDiff = GameScreen2.tickCounter - p.startTime;
				if (timeDiff >= 0) {
					int x = (int) p.position[0];
					int y = (int) p.position[1];
					if (p.kind == 1) {
						String text = (String) p.payload;
						int textWidth = GraphicsContext.stringWidth(6, text);
						int textHeight = GraphicsContext.getFontHeight(6);
						GraphicsContext.drawString(6, text, x - textWidth / 2, y - textHeight / 2);
					} else if (p.kind == 2) {
						// Draw flow at centered positions
						TextFlow flow = (TextFlow) p.payload;
						int flowWidth = flow.getWidth();
						int flowHeight = flow.getHeight();
						flow.draw(x - flowWidth / 2, y - flowHeight / 2);
					}
				}
			} else if (p.group == 38) {
				String msg = (String) p.payload;
				int len = msg.length();
				int htab = GraphicsContext.getFontAscent(6);
				int x = (GraphicsContext.getWidth() - GraphicsContext.stringWidth(6, msg)) >> 1;
				int textHeight = GraphicsContext.getFontHeight(6);
				int y = (GraphicsContext.getHeight2() - textHeight) >> 1;
				float timeDiff = GameScreen2.tickCounter - p.startTime;
				float prog = 1.0f * timeDiff / p.lifetime;
				// Delay between successive characters, as a fraction of the lifetime
				float chTime = 600f / p.lifetime / len;
				// Duration of each character's jump
				float maxLifetime = chTime * 2;
				// Characters start chTime apart. Each begins 0.7 of the font height up and falls
				// to the baseline over 2*chTime. With lifetime 1200 and 4 characters, chTime is
				// 0.125, and at prog 0.2 the first character sits 0.14 heights up and the second
				// 0.49. A negative prog draws nothing.
				for (float elapsed = 0, chIndex = 0; elapsed < prog && chIndex < len; elapsed += chTime, chIndex++) {
					char ch = msg.charAt((int) chIndex);
					int yJump = (int) ((maxLifetime - FloatMath.min((prog - elapsed), maxLifetime)) / maxLifetime * textHeight * 0.7f);
					GraphicsContext.drawChar(6, ch, x, y - yJump);
					// Each advance adds the font ascent as extra spacing between characters.
					x += (GraphicsContext.charWidth2(6, ch) + htab);
				}
			} else if (p.group == 39) {
				float timeDiff = GameScreen2.tickCounter - p.startTime;
				if (timeDiff >= 0) {
					// Same drawing as group 37, but shifted by the given offset.
					int x = (int) p.position[0] - offX;
					int y = (int) p.position[1] - offY;
					if (p.kind == 1) {
						String text = (String) p.payload;
						int textWidth = GraphicsContext.stringWidth(6, text);
						int textHeight = GraphicsContext.getFontHeight(6);
						GraphicsContext.drawString(6, text, x - textWidth / 2, y - textHeight / 2);
					} else if (p.kind == 2) {
						TextFlow flow = (TextFlow) p.payload;
						int flowWidth = flow.getWidth();
						int flowHeight = flow.getHeight();
						flow.draw(x - flowWidth / 2, y - flowHeight / 2);
					}
				}
			}
		}
		if (phase > 0) {
			int bannerHeight = banner.getHeight();
			int y = GraphicsContext.getHeight2() / 2;
			banner.draw(scroll, y - bannerHeight / 2);
		}
	}

	public static void showId(short id) {
		show(TextTable.getString(id));
	}

	public static void show(String message) {
		queue.add(message);
		// showNext always lays out the queue head, so while a message is up a new call only
		// rebuilds the same text, and the new message waits its turn.
		showNext();
	}

	protected static void showNext() {
		if (queue.size() > 0) {
			String message = (String) queue.get(0);
			banner.reset();
			banner.setFont(6);
			banner.appendText(message);
			banner.layout(202, true);
		}
	}

	public static TextFlow createBanner(int x, int y, int mainStyle, int index) {
		TextFlow text = new TextFlow();
		// The returned flow is the same object the particle holds, so text added to it later is
		// what gets drawn.
		spawnLabel(text, 2, x, y, mainStyle, index);
		return text;
	}

	public static TextFlow createShadowBanner(int x, int y, int mainStyle, int index) {
		TextFlow text = new TextFlow();
		spawnShadowLabel(text, 2, x, y, mainStyle, index);
		return text;
	}

	public static Particle spawnLabel(Object text, int major, int x, int y, int mainStyle, int index) {
		Particle p = ParticlePool.allocate(37, 1);
		p.group = 37;
		p.position[0] = x;
		p.position[1] = y;
		p.velocity[0] = 0;
		p.velocity[1] = -0.3f;
		p.kind = major;
		p.payload = text;
		// index delays the start by that many ticks, and update and render ignore the label until
		// then. A velocity of -0.3 moves it up 0.3 per update.
		p.startTime = GameScreen2.tickCounter + index;
		p.lifetime = mainStyle;
		return p;
	}

	public static void spawnShadowLabel(Object text, int major, int x, int y, int mainStyle, int index) {
		Particle p = spawnLabel(text, major, x, y, mainStyle, index);
		// Group 39 labels are drawn relative to the offset passed to render, and update does not
		// move them.
		p.group = 39;
	}
}
