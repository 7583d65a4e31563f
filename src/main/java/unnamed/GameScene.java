/*
 * Draws one frame of play and keeps the camera following the player. initScene must run before
 * render: it builds the parallax layers and the sky gradient, then calls centerView, which fills
 * viewSize and screenSize for the clamping in updateCamera. On each update, tick moves the camera
 * and lowers the shake and flash timers by 20. On each frame, render draws every layer using the
 * negated cameraPos as offset. cameraPos is shared by toScreenX, toScreenY and worldToScreen,
 * while shakeTimer and flashTimer choose which sprites the route markers and compass use.
 */
package unnamed;

/**
 * The overall game rendering screen. Draws the background gradient and layers,
 * the play area, entities, the player's route and compass, the message box and
 * the HUD overlay, and keeps the camera following the player.
 */
public class GameScene implements StageHooks {
    /** Draw transforms indexed by quadrant */
    public static final int[] headFrames = new int[] { 0, 5, 3, 6 };
    /** Draw transforms indexed by quadrant, used for the compass tail */
    public static final int[] tailFrames = new int[] { 2, 7, 1, 4 };
    /** Base sprite ids of the route markers, indexed by icon state */
    private static final int[] spriteIdsNormal = new int[] { 247, 295, 311, 247 };
    /** Base sprite ids of the last route marker, indexed by icon state */
    private static final int[] spriteIdsWarm = new int[] { 287, 287, 351, 287 };
    /** Base sprite ids of the compass body, indexed by icon state */
    private static final int[] spriteIdsAlt1 = new int[] { 263, -1, 327, 359 };
    /** Base sprite ids of the compass overlay, indexed by icon state */
    private static final int[] spriteIdsAlt2 = new int[] { 279, -1, 343, 279 };
    /** Background layers, each scrolled by its own factor */
    private static ParticleEmitter[] particleEmitters;
    /** Global particle system for visual effects */
    public static ParticleSystem effects = new ParticleSystem(3);
    public static int[] tempBounds = new int[4];

    /** Route points sampled while drawing the route */
    public static final float[][] trailPoints = new float[20][2];

    /** Current viewport [x, y, w, h] in level space */
    public static int[] cameraPos = new int[4];
    /** Level bounds; [2] and [3] hold the level width and height */
    public static int[] viewSize = new int[4];
    /** Screen dimensions [w, h] for view clamping */
    public static int[] screenSize = new int[2];
    /** Smoothed float view position X for interpolated scrolling */
    public static float cameraX;
    /** Smoothed float view position Y for interpolated scrolling */
    public static float cameraY;
    /** Number of entities drawn in the last frame */
    public static int activeSprites;
    /** Blink timer for the route icons (ms, counts down each tick) */
    private static int shakeTimer;
    /** Flash timer for the route icons (ms, counts down each tick) */
    private static int flashTimer;

    /**
     * Initializes the game scene: resets particle effects, builds the
     * background layers and gradient, centers the viewport, and resets the
     * icon timers.
     */
    public static void initScene() {
        // loadSprites builds the layers only when they do not exist yet, so later calls keep the
        // existing ones.
        effects.reset();
        loadSprites();
        {
            IntList colors = new IntList();
            Meter stops = new Meter();
            colors.add(14464);
            stops.add(0.0f);
            colors.add(10301);
            stops.add(1.0f);
            // Screen height plus a quarter of the remaining level height
            int height = (int) (GraphicsContext.getHeight2()
                    + ((float) (Stage2.viewRect[3]
                            - GraphicsContext.getHeight2()) * 0.25f))
                    + 1;
            // Example: screen height 320 and level height 800 give 320 + 480 * 0.25 + 1 = 441
            // rows, with 441 >> 3 = 55 as the last argument.
            Gradient.build(height,
                    colors.toArray(), stops.toArray(),
                    height >> 3);
        }
        centerView();
        activeSprites = 0;
        resetTimers();
    }

    public static void resetTimers() {
        shakeTimer = 0;
        flashTimer = 0;
    }

    /**
     * Renders the full game scene for one frame: background gradient and
     * layers, play area border, herd, boids, entities, the player's route,
     * effects, the message box and the HUD overlay.
     *
     * @param showHud
     *            true to draw the message box and show the fill ratio
     */
    public static void render(boolean showHud) {
        int offX = -GameScene.cameraPos[0];
        int offY = -GameScene.cameraPos[1];

        // The gradient scrolls in proportion to how far the camera is through its vertical range.
        // Example: level 800, screen 320, camera y 240 gives ratio 0.5; with Gradient.length 441
        // the offset is -(0.5 * 121), truncated to -60.
        Gradient.render(
                (int) (-((float) (1 * GameScene.cameraPos[1])
                        / (float) (Stage2.viewRect[3]
                                - GraphicsContext.getHeight2()))
                        * (Gradient.length - GraphicsContext
                                .getHeight2())));

        // Pass 0 draws the slower layers behind the play area; pass 1, after the route, draws the
        // faster layers in front.
        updateParticles(offX, offY, 0);

        GraphicsContext.setColor(0x6060A0);
        GraphicsContext.drawRect(offX + Stage2.areaRect[0],
                offY + Stage2.areaRect[1], Stage2.areaRect[2],
                Stage2.areaRect[3]);

        Herd.draw(offX, offY);
        Drifter.drawAll(offX, offY);

        // Draw visible entities
        drawEntities();

        drawRoute();

        if (GraphicsContext.supportsTransform()) {
            GraphicsContext.setColor(0xFF0000);
            Stage2.touchInput.drawAll(offX, offY);
        }

        updateParticles(offX, offY, 1);

        effects.setOffset(offX, offY);

        if (showHud) {
            MessageBox
                    .render(GameScene.cameraPos[0],
                            GameScene.cameraPos[1]);
        }

        drawOverlay(showHud);
    }

    public static int playerToScreen(int axis) {
        return worldToScreen(Stage2.player, axis);
    }

    /**
     * The float position is truncated toward zero before the camera is subtracted.
     */
    public static int worldToScreen(Seeker seeker, int axis) {
        return (int) seeker.pos[axis] - cameraPos[axis];
    }

    public static int toScreenX(int x) {
        return x - cameraPos[0];
    }

    public static int toScreenY(int y) {
        return y - cameraPos[1];
    }

    /**
     * Indexes step by 2 modulo 40, so trail holds 20 x,y pairs, and trailIndex is where each walk
     * starts and stops.
     */
    public static void drawRoute() {
        int screenX = worldToScreen(Stage2.player, 0);
        int screenY = worldToScreen(Stage2.player, 1);

        int icon = blinkIconIndex();
        drawCompass(screenX, screenY, Stage2.player.angle, icon);

        // drawPathArrows receives getDisplayProgress(), because the +1 is undone, and
        // getMaxDisplay() + 1 as the marker count.
        int progress = Stage2.getDisplayProgress() + 1;
        int markerCount = Stage2.getMaxDisplay() + 1;

        drawPathArrows(Stage2.player, progress - 1, markerCount, 12.0f);

        if (GraphicsContext.supportsTransform()) {
            GraphicsContext.setColor(0x808080);

            int index = Stage2.player.trailIndex;
            int prevX = toScreenX(Stage2.player.trail[index]);
            int prevY = toScreenY(Stage2.player.trail[index + 1]);

            index = (index + 2) % 40;
            int dotSize = 7;

            // Walks forward from the pair after trailIndex round to trailIndex, joining the points
            // with lines and dots. The final radius-18 circle therefore lands on the pair at
            // trailIndex - 2, the same pair drawPathArrows uses as its first target.
            for (; index != Stage2.player.trailIndex; index = (index + 2) % 40) {
                int x = toScreenX(Stage2.player.trail[index]);
                int y = toScreenY(Stage2.player.trail[index + 1]);

                GraphicsContext.drawLine(prevX, prevY, x, y);
                GraphicsContext.fillOval(x - dotSize / 2, y - dotSize / 2, dotSize,
                        dotSize);

                prevY = y;
                prevX = x;
            }

            int radius = 18;
            GraphicsContext.drawOval(prevX - radius, prevY - radius, radius * 2,
                    radius * 2);
        }
    }

    /** Icon state: blinks between 0 and 2 while shaking, 3 while flashing, else 0. */
    private static int blinkIconIndex() {
        // shakeTimer takes priority over flashTimer. floor(shakeTimer * 6 / 1000) changes parity
        // every 1000/6 ms: 1000 gives 6 (icon 0) and 900 gives 5 (icon 2). Icon 1 is never
        // returned, so drawCompass never reads the -1 entries of its tables.
        if (shakeTimer > 0) {
            return FloatMath.floorToInt(
                    shakeTimer / 1000.0f * 3.0f * 2.0f) % 2 == 0
                            ? 0
                            : 2;
        }

        if (flashTimer > 0) {
            return 3;
        }
        return 0;
    }

    private static void drawCompass(int x, int y, float angle,
            int icon) {
        // Heading is split into 64 steps, 16 per quadrant. Example: angle 0 gives 64 * 90 / 360 =
        // 16, which is quadrant 1, frame 0, drawn with transform headFrames[1] = 5.
        int dir = 64
                * MathUtil.wrap((int) (angle + 90.0f), 360)
                / 360;
        // The tail sits 15 steps ahead and counts its frames backwards. For angle 0, tailDir is
        // 31, so tailQuadrant is 1 and tailFrame is 15 - 15 = 0.
        int tailDir = (dir + 16 - 1) % 64;
        int quadrant = dir / 16;
        int frame = dir % 16;
        int tailQuadrant = tailDir / 16;
        int tailFrame = 15 - tailDir % 16;
        // The overlay has half the head's frames per quadrant, 0 to 7.
        int overlayFrame = frame >> 1;
        int left = x - 44;
        int top = y - 44;
        int base = spriteIdsAlt1[icon];

        drawSprite(base + frame, left, top, headFrames[quadrant]);
        drawSprite(base + tailFrame, left, top, tailFrames[tailQuadrant]);

        float radians = FloatMath.toRadians(angle);

        // The overlay sways up to 5 pixels across the heading and 2 along it, on two timers of
        // different periods. The sum is scaled by 0.6, so the offset stays within 4.2 pixels.
        int overlayX = (int) (left
                + (5.0f * FloatMath.sin(GameScreen2.state.timer / 300.0f)
                        * FloatMath.cos(radians + 1.5707964f)
                        + 2.0f * FloatMath.cos(GameScreen2.state.timer / 225.0f)
                                * FloatMath.cos(radians))
                        * 0.6f);
        int overlayY = (int) (top
                + (5.0f * FloatMath.sin(GameScreen2.state.timer / 300.0f)
                        * FloatMath.sin(radians + 1.5707964f)
                        + 2.0f * FloatMath.cos(GameScreen2.state.timer / 225.0f)
                                * FloatMath.sin(radians))
                        * 0.6f);

        drawSprite(spriteIdsAlt2[icon] + overlayFrame,
                overlayX, overlayY, headFrames[quadrant]);

        // Debug marks: a red 42-pixel heading line from the player and an 84-pixel crossbar at
        // right angles to it.
        if (GraphicsContext.supportsTransform()) {
            float len = 42.0f;
            float lineAngle = FloatMath.toRadians(angle);
            GraphicsContext.setColor(0xFF0000);
            GraphicsContext.drawLine(x, y, (int) (x + (len
                            * FloatMath.cos(lineAngle))), (int) (y + (len
                            * FloatMath.sin(lineAngle))));
            GraphicsContext.drawLine(
                            (int) (x + (FloatMath
                                    .cos(lineAngle + (3.1415927f / 2.0f))
                                    * len)),
                            (int) (y + (FloatMath.sin(
                                    lineAngle + (3.1415927f / 2.0f)) * len)),
                            (int) (x + (FloatMath
                                    .cos(lineAngle - (3.1415927f / 2.0f))
                                    * len)),
                            (int) (y + (FloatMath.sin(
                                    lineAngle - (3.1415927f / 2.0f)) * len)));
        }
    }

    /**
     * Markers are placed along the route from the player back through the trail, newest pair
     * first. The first marker is half a spacing away and each later one a full spacing further on.
     * Placement stops when the markers run out or the walk would reach the pair at trailIndex. The
     * marker count is whatever MathUtil.max returns for progress and maxCount.
     */
    private static void drawPathArrows(Seeker seeker, int progress,
            int maxCount, float spacing) {
        if (GameData.fastMode) {
            drawWavyPath(seeker, progress, maxCount, spacing);
            return;
        }

        int segment = MathUtil.wrap(seeker.trailIndex - 2, 40);

        float x = seeker.pos[0];
        float y = seeker.pos[1];
        float targetX = seeker.trail[segment];
        float targetY = seeker.trail[segment + 1];

        float remaining = FloatMath.sqrt((x - targetX) * (x - targetX)
                + (y - targetY) * (y - targetY));

        int next = MathUtil.wrap(segment - 2, 40);
        float step = spacing / 2.0f;
        int pointCount = 0;
        int markersLeft = MathUtil.max(progress, maxCount);
        int marker = 0;

        while (markersLeft > 0 && next != seeker.trailIndex) {
            // If the step fits in the current segment, a marker is placed there. Otherwise the
            // leftover distance carries into the next segment. Example: spacing 12 on a 20-unit
            // segment puts markers at 6 and 18 and carries a step of 10 into the next segment.
            if (remaining != 0.0f && !(step > remaining)) {
                float markerX = x + (targetX - x) * step / remaining;
                float markerY = y + (targetY - y) * step / remaining;

                x = markerX;
                y = markerY;
                remaining -= step;
                step = spacing;

                trailPoints[pointCount][0] = markerX;
                trailPoints[pointCount][1] = markerY;
                pointCount++;

                int screenX = toScreenX(FloatMath.roundToInt(markerX));
                int screenY = toScreenY(FloatMath.roundToInt(markerY));

                int icon = blinkIconIndex();

                // Markers after the first progress ones use icon 1 unless the shake blink
                // currently shows icon 2.
                if (++marker > progress && (icon == 0 || icon == 3)) {
                    icon = 1;
                }

                // After x and y move to the marker, the angle points from the segment's target
                // back toward the marker, which is toward the player along the route.
                drawTrailMarker(screenX, screenY,
                        FloatMath.atan2(y - targetY, x - targetX),
                        --markersLeft == 0, icon, marker);
                continue;
            }
            step -= remaining;
            x = targetX;
            y = targetY;
            targetX = seeker.trail[next];
            targetY = seeker.trail[next + 1];
            next = MathUtil.wrap(next - 2, 40);
            remaining = FloatMath.sqrt((x - targetX) * (x - targetX)
                    + (y - targetY) * (y - targetY));
        }
    }

    /**
     * Walks the trail the same way as drawPathArrows, but each point is turned about the player's
     * position by a time-animated wave. Unlike drawPathArrows, the heading is taken before x and y
     * move to the new point.
     */
    private static void drawWavyPath(Seeker seeker, int progress,
            int maxCount, float spacing) {
        int segment = MathUtil.wrap(seeker.trailIndex - 2, 40);

        float startX = seeker.pos[0];
        float startY = seeker.pos[1];
        float x = startX;
        float y = startY;
        float targetX = seeker.trail[segment];
        float targetY = seeker.trail[segment + 1];
        float remaining = FloatMath.sqrt((startX - targetX) * (startX - targetX)
                + (startY - targetY) * (startY - targetY));

        int next = MathUtil.wrap(segment - 2, 40);
        float step = spacing / 2.0f;
        int pointCount = 0;
        int markersLeft = MathUtil.max(progress, maxCount);
        int total = markersLeft + 1;
        int marker = 0;

        while (markersLeft > 0 && next != seeker.trailIndex) {
            if (remaining != 0.0f && !(step > remaining)) {
                float heading = FloatMath.atan2(y - targetY, x - targetX);

                // Wave angle, animated over time and fading out towards the ends
                float wave = 1.5707964f
                        * FloatMath.sin(3.1415927f * markersLeft / total
                                + GameUtils.elapsedMillis() * 3.1415927f / 1000.0f)
                        * FloatMath.sin(3.1415927f * markersLeft / total)
                        * total / 10.0f;

                float pointX = x + (targetX - x) * step / remaining;
                float pointY = y + (targetY - y) * step / remaining;

                // The point is rotated about the player's position by wave taken as degrees.
                float rotatedX = startX
                        + (pointX - startX) * FloatMath.cos(FloatMath.toRadians(wave))
                        + (pointY - startY) * FloatMath.sin(FloatMath.toRadians(wave));
                float rotatedY = startY
                        - (pointX - startX) * FloatMath.sin(FloatMath.toRadians(wave))
                        + (pointY - startY) * FloatMath.cos(FloatMath.toRadians(wave));

                x = pointX;
                y = pointY;
                remaining -= step;
                step = spacing;

                trailPoints[pointCount][0] = rotatedX;
                trailPoints[pointCount][1] = rotatedY;
                pointCount++;

                int screenX = toScreenX(FloatMath.roundToInt(rotatedX));
                int screenY = toScreenY(FloatMath.roundToInt(rotatedY));

                int icon = blinkIconIndex();

                if (++marker > progress && (icon == 0 || icon == 3)) {
                    icon = 1;
                }

                drawTrailMarker(screenX, screenY, heading + wave,
                        --markersLeft == 0, icon, marker);
                continue;
            }
            // Carry-over works as in drawPathArrows: the unused step moves on to the segment from
            // the old target to the next trail pair.
            step -= remaining;
            float prevX = targetX;
            float prevY = targetY;
            x = targetX;
            y = targetY;
            targetX = seeker.trail[next];
            targetY = seeker.trail[next + 1];
            next = MathUtil.wrap(next - 2, 40);
            remaining = FloatMath.sqrt((prevX - targetX) * (prevX - targetX)
                    + (prevY - targetY) * (prevY - targetY));
        }
    }

    /**
     * The last marker uses the spriteIdsWarm table with 8 frames per quadrant. Every other marker
     * uses spriteIdsNormal with 16 frames per quadrant and may get a transition effect while the
     * smoothed progress is between whole values. Sprites are turned a further 90 degrees from the
     * path angle.
     */
    private static void drawTrailMarker(int x, int y, float angle,
            boolean last, int icon, int marker) {
        if (last) {
            drawRotatedSprite(spriteIdsWarm[icon], x, y,
                    FloatMath.toDegrees(angle + (3.1415927f / 2.0f)),
                    8);
        } else {
            // Icon-1 markers between the displayed progress and the floor of the smoothed progress
            // still follow the shake blink.
            if ((icon == 1)
                    && (marker > Stage2.getDisplayProgress())
                    && (marker <= FloatMath.floorToInt(
                            Stage2.getSmoothedProgress()))) {
                icon = blinkIconIndex();
            }

            drawRotatedSprite(spriteIdsNormal[icon], x, y,
                    FloatMath.toDegrees(angle + (3.1415927f / 2.0f)),
                    16);

            // While the smoothed progress is below the displayed value, the marker just above it
            // plays six steps. Example: smoothed 3.4 picks marker 4, and 6 * 0.6 gives 3, a
            // 10-pixel white dot. Steps 2 and 3 are dots; steps 0, 1, 4 and 5 map to sprites 469
            // to 472.
            if ((Stage2.getSmoothedProgress() < Stage2
                    .getDisplayProgress())
                    && (marker == (FloatMath.floorToInt(
                            Stage2.getSmoothedProgress())
                            + 1))) {
                int frame = FloatMath.floorToInt(
                        6.0f * (marker - Stage2.getSmoothedProgress()));

                if (frame == 2) {
                    GraphicsContext.setColor(0xFFFFFF);
                    GraphicsContext.fillOval(x - 2, y - 2,
                            4, 4);
                } else if (frame == 3) {
                    GraphicsContext.setColor(0xFFFFFF);
                    GraphicsContext.fillOval(x - 5, y - 5,
                            10, 10);
                } else {
                    if (frame > 3) {
                        frame -= 2;
                    }
                    int sprite = 469 + frame;

                    GraphicsContext.drawImageAt(sprite,
                            x - (GraphicsContext.getImageWidth(
                                    sprite) >> 1),
                            y - (GraphicsContext.getImageHeight(
                                    sprite) >> 1));
                }
            } else if ((Stage2.getSmoothedProgress() > Stage2
                    .getDisplayProgress())
                    && (marker == FloatMath.floorToInt(
                            Stage2.getSmoothedProgress() + 1.0f))
                    && (marker != (Stage2.getSmoothedProgress()
                            + 1.0f))) {
                int frame = FloatMath.floorToInt(
                        4.0f * (marker - Stage2.getSmoothedProgress()));

                if (frame == 0) {
                    GraphicsContext.setColor(0xAB0D09);
                    GraphicsContext.fillOval(x - 2, y - 2,
                            4, 4);
                } else if (frame == 1) {
                    GraphicsContext.setColor(0xFFC3B4);
                    GraphicsContext.fillOval(x - 5, y - 5,
                            10, 10);
                } else {
                    frame -= 2;
                    int sprite = 473 + frame;

                    GraphicsContext.drawImageAt(sprite,
                            x - (GraphicsContext.getImageWidth(
                                    sprite) >> 1),
                            y - (GraphicsContext.getImageHeight(
                                    sprite) >> 1));
                }
            }
        }
    }

    /**
     * Runs once; the layers outlive later calls. Each layer reads six table values starting at
     * layer * 6.
     */
    private static void loadSprites() {
        if (particleEmitters == null) {
            particleEmitters = new ParticleEmitter[6];

            // Six values per layer
            int[] table = ResourceLoader.getAltIntTable(3);

            for (int layer = 0; layer < particleEmitters.length; layer++) {
                int row = layer * 6;
                // Particles per layer scale with screen area, per 100000 pixels, computed in long
                // so the product cannot overflow int. Example: a 240 by 320 screen with value 50
                // gives 76800 * 50 / 100000 = 38.
                int count = (int) (1L * GraphicsContext.getWidth()
                        * GraphicsContext.getHeight2()
                        * table[row + 4] / 100000L);

                particleEmitters[layer] = new ParticleEmitter();
                particleEmitters[layer].init(count, table[row + 3],
                        table[row + 1],
                        (float) table[row + 0] * 0.001f,
                        (float) table[row + 5] * 0.01f);
            }
        }
    }

    /** Pass 0 draws layers scrolling at most 1.0, pass 1 the faster ones. */
    public static void updateParticles(int offsetX, int offsetY, int pass) {
        // Any pass other than 0 or 1 draws every layer. Offsets are scaled by each layer's speed
        // for parallax: with the camera at x 100, a layer with speed 0.5 is drawn at offset -50.
        for (int layer = 0; layer < particleEmitters.length; layer++) {
            float factor = particleEmitters[layer].speed;
            if ((pass != 0) || !(factor > 1.0)) {
                if ((pass != 1) || !(factor <= 1.0)) {
                    particleEmitters[layer].draw(
                            (int) ((float) (offsetX) * factor),
                            (int) ((float) (offsetY) * factor));
                }
            }
        }
    }

    public static void drawOverlay(boolean showFillRatio) {
        // The time shown counts down from AccelerationScreen.levelDuration as the state time grows.
        AudioOutput
                .drawProgress(AccelerationScreen.levelDuration
                        - GameScreen2.state.timer,
                        AccelerationScreen.levelDuration);

        // The second meter shows the fill ratio when true and the level otherwise, both against
        // Stage2.maxProgress.
        AudioOutput
                .drawPercentFraction(showFillRatio
                        ? Stage2.getFillRatio()
                        : Stage2.getLevel(),
                        Stage2.maxProgress, 0, true);
    }

    /**
     * Scans all 45 enemy slots and skips null entries and those with a type of 0 or less.
     * activeSprites counts only the sprites actually rendered.
     */
    public static void drawEntities() {
        int offX = -cameraPos[0];
        int offY = -cameraPos[1];
        activeSprites = 0;

        for (int index = 0; index < 45; index++) {
            Sprite sprite = Stage2.enemies[index];
            if (sprite != null && sprite.type > 0) {
                sprite.render(offX, offY);
                activeSprites++;
            }
        }
    }

    /**
     * Fills viewSize and screenSize, which updateCamera clamps against. The centred position is
     * then replaced at once, because the snapping updateCamera call puts the camera on the player.
     */
    public static void centerView() {
        cameraPos[0] = (Stage2.viewRect[2] - GraphicsContext.getWidth())
                / 2;
        cameraPos[1] = (Stage2.viewRect[3]
                - GraphicsContext.getHeight2()) / 2;

        viewSize[2] = Stage2.viewRect[2];
        viewSize[3] = Stage2.viewRect[3];

        screenSize[0] = GraphicsContext.getWidth();
        screenSize[1] = GraphicsContext.getHeight2();

        cameraX = cameraPos[0];
        cameraY = cameraPos[1];

        updateCamera(true);
    }

    public static void tick() {
        updateCamera(false);

        effects.update();
        shakeTimer -= 20;
        flashTimer -= 20;
    }

    /**
     * The target is the player's position minus 2, pushed along the heading by (speed - 1) * 75.
     * Example: speed 1.4 leads by 30 pixels, and a speed below 1 pulls the camera behind the
     * player. Snapping jumps straight to the target; otherwise dampFloat moves part of the way on
     * each tick.
     */
    public static void updateCamera(boolean snap) {
        int targetX = ((int) Stage2.player.pos[0]
                - 2);
        int targetY = ((int) Stage2.player.pos[1]
                - 2);
        float radians = FloatMath
                .toRadians(Stage2.player.angle);
        // Look ahead in the direction of travel, more at higher speed
        float lead = (Stage2.player.speed - 1.0f)
                * 150.0f / 2.0f;
        float leadX = lead * FloatMath.cos(radians);
        float leadY = lead * FloatMath.sin(radians);
        if (snap) {
            cameraX = (targetX + leadX);
            cameraY = (targetY + leadY);
        } else {
            cameraX = (SmoothUtil.dampFloat(
                    cameraX, targetX + leadX,
                    0.035f,
                    0.5f));

            cameraY = (SmoothUtil.dampFloat(
                    cameraY, targetY + leadY,
                    0.035f,
                    0.5f));
        }

        int roundedX = FloatMath.roundToInt(cameraX);
        int roundedY = FloatMath.roundToInt(cameraY);

        cameraPos[0] = roundedX;
        cameraPos[1] = roundedY;
        // cameraPos is given a 5 by 5 size before SmoothUtil.resolveRange, and the result is then
        // clamped so the camera stays between 0 and level size minus screen size.
        cameraPos[2] = 5;
        cameraPos[3] = 5;
        SmoothUtil.resolveRange(cameraPos,
                viewSize, screenSize, 50);
        cameraPos[0] = MathUtil.clamp(cameraPos[0], 0,
                viewSize[2] - screenSize[0]);
        cameraPos[1] = MathUtil.clamp(cameraPos[1], 0,
                viewSize[3] - screenSize[1]);
    }

    public static void drawSprite(int sprite, int x, int y,
            int transform) {
        GraphicsContext.drawImageRegion(sprite, 0, 0,
                GraphicsContext.getImageWidth(sprite),
                GraphicsContext.getImageHeight(sprite),
                transform, x, y);
    }

    /**
     * Picks one of framesPerQuadrant images and one of four transforms from the angle, then
     * centres the image. Example: 16 frames per quadrant and 100 degrees give frame 17 of 64, so
     * the sprite is base + 1 with transform headFrames[1].
     */
    public static void drawRotatedSprite(int base, int x, int y,
            float degrees, int framesPerQuadrant) {
        int frameCount = framesPerQuadrant * 4;
        int frame = MathUtil.wrap((int) ((degrees / 360.0f)
                * frameCount), frameCount);
        int sprite = base + (frame % framesPerQuadrant);

        int width = GraphicsContext.getImageWidth(sprite);

        int height = GraphicsContext
                .getImageHeight(sprite);

        GraphicsContext.drawImageRegion(sprite, 0, 0, width, height,
                headFrames[frame / framesPerQuadrant],
                x - (width >> 1), y - (height >> 1));
    }

    /**
     * Also resets flashTimer to 0, so triggerFlash is ignored for the next six ticks.
     */
    public static void triggerShake() {
        resetTimers();
        shakeTimer = 1000;
    }

    public static void triggerFlash() {
        // A new flash starts only once the timer has fallen below -100. That is 13 ticks after a
        // previous flash began (150 falls to -110), or six ticks after a reset to 0.
        if (flashTimer < -100) {
            flashTimer = 150;
        }
    }
}
