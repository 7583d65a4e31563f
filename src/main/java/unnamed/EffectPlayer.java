/*
 * Plays a timed script of screen fills, moving images and one revealed text block, moving the
 * clock forward 20 units per update(). update() takes every script entry whose start time has
 * passed and turns it into an effect in the shared static list or into the single text block. It
 * then drops effects whose duration has run out, and render() draws the list and the text against
 * the same clock. init() must run before startScript(), and startScript() before the first update,
 * because each sets state the later calls read.
 */
package unnamed;

public class EffectPlayer implements Skin {
    private static int[] script;
    private static int time;
    private static int scriptPos;
    private static int[] startValues = new int[2];
    private static int[] endValues = new int[2];
    private static int[] durations = new int[2];
    private static TextFlow spriteBuilder;
    /**
     * Text block timing relative to startTime: the text is revealed over fadeFrames and held until
     * endTime.
     */
    private static int fadeFrames;
    private static int endTime;
    private static int startTime;
    private static int[] origin = new int[2];
    // effect entry: [0] type, [1] start time, [2] duration, [3] fade-in time, [4] color or image id,
    // [5..8] start and end position, [9] move time
    private static ObjectList effectList;

    public static void init() {
        spriteBuilder = new TextFlow();
        effectList = new ObjectList();
    }

    public static void release() {
        spriteBuilder = null;
        effectList = null;
    }

    public static void startScript() {
        script = ResourceLoader.getAltIntTable(5);
        time = 0;
        scriptPos = 0;
    }

    public static void update() {
        time += 20;

        // An entry holds the start time, delay, game type and flags, then an optional start pair
        // (flag 16), end pair (flag 32) and third pair plus move time (flag 64), then the duration
        // and the type data; the first increment skips the start time read here.
        while (scriptPos < script.length && time >= script[scriptPos + 0]) {
            scriptPos++;
            int delay = script[scriptPos++];
            int gameType = script[scriptPos++];
            int flags = script[scriptPos++];

            // Skipped entries are still parsed in full so that scriptPos stays aligned with the
            // next entry.
            boolean skip = gameType >= 0 && !GameScreen2.isGameTypeEnabled(gameType);
            int moveTime = 0;

            // Types 2 and 3 begin from an anchor of 32768, which is one half in 16.16 fixed point,
            // and a zero offset unless the flags supply values.
            switch (flags & 15) {
                case 2:
                case 3:
                    startValues[0] = 32768;
                    startValues[1] = 32768;
                    endValues[0] = 0;
                    endValues[1] = 0;
            }

            if ((flags & 16) != 0) {
                startValues[0] = script[scriptPos++];
                startValues[1] = script[scriptPos++];
            }

            if ((flags & 32) != 0) {
                endValues[0] = script[scriptPos++];
                endValues[1] = script[scriptPos++];
            }

            if ((flags & 64) != 0) {
                durations[0] = script[scriptPos++];
                durations[1] = script[scriptPos++];
                moveTime = script[scriptPos++];
            }

            int duration = script[scriptPos++];

            switch (flags & 15) {
                case 1 -> {
                    int effectId = script[scriptPos++];
                    int fadeFrames = script[scriptPos++];
                    if (!skip) {
                        addSoundEffect(effectId, duration, fadeFrames);
                    }
                }
                case 2 -> {
                    int effectId = script[scriptPos++];
                    int fadeFrames = script[scriptPos++];
                    if (!skip) {
                        addSpriteEffect(effectId, duration, fadeFrames, startValues, endValues, durations, moveTime);
                    }
                }
                case 3 -> {
                    short textId = TextTable.messageStrings[script[scriptPos++]];
                    if (!skip) {
                        startSpriteEffect(textId, duration, startValues, endValues);
                    }
                }
            }

            // A skipped entry moves the clock forward by its delay, so later entries come due
            // sooner.
            if (skip) {
                time += delay;
            }
        }

        if (scriptPos >= script.length) {
            Feedback.pushLoop(5);
        }

        // Effects with a duration of 0 are kept here and are removed only by removeExpired when a
        // new effect is added.
        int index = 0;
        while (index < effectList.size()) {
            int[] effect = (int[]) effectList.get(index);
            if (effect[2] > 0 && time >= effect[1] + effect[2]) {
                effectList.remove(index);
            } else {
                ++index;
            }
        }


    }


    /**
     * Removes only effects with a zero duration, so an untimed effect lasts until the next effect
     * is added.
     */
    private static void removeExpired() {
        int index = 0;
        while (index < effectList.size()) {
            if (((int[]) effectList.get(index))[2] == 0) {
                effectList.remove(index);
            } else {
                ++index;
            }
        }


    }


    private static void addSoundEffect(int effectId, int duration, int fadeFrames) {
        removeExpired();
        int[] effect = new int[10];
        effectList.add(effect);
        effect[0] = 1;
        effect[4] = effectId;
        effect[1] = time;
        effect[2] = duration;
        effect[3] = fadeFrames;
    }

    private static void addSpriteEffect(int spriteId, int duration, int fadeFrames, int[] scale, int[] startPos, int[] endPos, int moveTime) {
        removeExpired();
        int[] effect = new int[10];
        effectList.add(effect);
        effect[0] = 2;
        effect[4] = spriteId;
        effect[1] = time;
        effect[2] = duration;
        effect[3] = fadeFrames;
        // The first pair is an anchor fraction of the image size: a screen width of 240, image
        // width of 100 and anchor of 32768 give 120 - 50 = 70, so a start x of 0 centres the
        // image.
        int offsetX = GraphicsContext.getWidth() / 2 - ((GraphicsContext.getImageWidth(spriteId) * scale[0]) >> 16);
        int offsetY = GraphicsContext.getHeight2() / 2 - ((GraphicsContext.getImageHeight(spriteId) * scale[1]) >> 16);
        effect[5] = startPos[0] + offsetX;
        effect[6] = startPos[1] + offsetY;
        effect[7] = endPos[0] + offsetX;
        effect[8] = endPos[1] + offsetY;
        effect[9] = moveTime;
    }

    private static void startSpriteEffect(short textId, int duration, int[] scale, int[] pos) {
        spriteBuilder.reset();
        spriteBuilder.setFont(25);
        spriteBuilder.setLineGap(8);
        spriteBuilder.appendTab(scale[0]);
        GameScreen2.renderer.render(spriteBuilder, TextTable.getString(textId));
        spriteBuilder.layout((GraphicsContext.getWidth() * 8) / 10, true);
        origin[0] = GraphicsContext.getWidth() / 2 + pos[0] - ((spriteBuilder.getWidth() * scale[0]) >> 16);
        origin[1] = GraphicsContext.getHeight2() / 2 + pos[1] - ((spriteBuilder.getHeight() * scale[1]) >> 16);
        // Reveal time grows with text length at 25 units per measured unit, e.g. 40 gives 1000; a
        // duration of 0 or less sets the visible span to 3000.
        fadeFrames = spriteBuilder.measureLength() * 25;
        endTime = duration > 0 ? duration : 3000;
        startTime = time;
    }

    public static void render() {
        int count = effectList.size();
        if (count == 0) {
            GraphicsContext.setColor(0);
            GraphicsUtil.fillScreen();
        }

        for (int index = 0; index < count; ++index) {
            int[] effect = (int[]) effectList.get(index);
            int elapsed = time - effect[1];
            int alpha = 255;
            // The fade-in is linear, e.g. 50 units into a fade of 100 gives alpha 127.
            if (elapsed < effect[3]) {
                alpha = (255 * elapsed) / effect[3];
            }

            switch (effect[0]) {
                case 1 -> {
                    GraphicsContext.setColorArgb(effect[4] | (alpha << 24));
                    GraphicsUtil.fillScreen();
                }
                case 2 -> {
                    GraphicsContext.setAlpha(alpha);
                    int x = effect[5];
                    int y = effect[6];
                    int moveTime = effect[9];
                    if (moveTime > 0) {
                        if (elapsed > moveTime) {
                            x = effect[7];
                            y = effect[8];
                        } else {
                            // Linear interpolation from start to end: a start of 0, end of 200,
                            // move time of 400 and 100 elapsed give 50.
                            x = (effect[7] * elapsed + x * (moveTime - elapsed)) / moveTime;
                            y = (effect[8] * elapsed + y * (moveTime - elapsed)) / moveTime;
                        }
                    }

                    GraphicsContext.drawImageAt(effect[4], x, y);
                }
            }
        }

        // Restores full opacity for the text block, which draws with a growing ratio during the
        // reveal and at 1.0 until endTime.
        GraphicsContext.setAlpha(255);
        int sinceStart = time - startTime;
        if (sinceStart < fadeFrames) {
            float ratio = (float) sinceStart / (float) fadeFrames;
            spriteBuilder.drawScaled(origin[0], origin[1], ratio, !GameScreen2.demoMode);
        } else if (sinceStart < endTime) {
            spriteBuilder.drawScaled(origin[0], origin[1], 1.0F, !GameScreen2.demoMode);
        }


    }
}
