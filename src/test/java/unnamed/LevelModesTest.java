package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import phone.Phone;

/**
 * The five game modes of the unnamed MIDlet, each played from the campaign map to a win and, on
 * the unit's next stage, to a loss (mode 4 steered by drag), with the in-level tips and info and
 * the result screen's next, retry and map. One boot; the methods run in name order, each from the
 * map. The level data makes odd levels quick to lose.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelModesTest {
    static Phone phone;
    static boolean unlocked;
    /** The pages before the first level: the tier's tutorial, tips, info. */
    static String firstPages;

    @BeforeClass
    public static void boot() throws Exception {
        phone = Phone.start("unnamed.GameMidlet", 240, 320, "game.jad", "cheats", "on", "disable_accelerometer", "true");
        until("map", () -> StageController.state == 11, () -> tap(120, 160));
        until("home", LevelLoader::hasPointer, () -> tap(120, 60));
        press(65, () -> StageController.state == 31);
        firstPages = toPlay();
    }

    static String state() {
        AbstractLevelScreen s = GameScreen2.state;
        return " (top " + Feedback.peekTop() + ", map " + StageController.state + (s == null ? ")" : ", level " + s.id
                + "/" + s.level + " state " + s.state + " phase " + s.phase + ")");
    }

    /** A private field's value (the map's camera, the tilt mode's herds). */
    static Object field(Class<?> type, String name, Object of) {
        try {
            java.lang.reflect.Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(of);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Runs step every 300 ms until done holds (40 s at most). */
    static void until(String what, BooleanSupplier done, Runnable step) {
        assertTrue(what + state(), Phone.waitFor(40000, () -> {
            if (!Phone.holds(done)) {
                step.run();
                sleep(300);
            }
            return done.getAsBoolean();
        }));
    }

    /**
     * The widget of this kind and click code under w (x, y its parent's origin); xy gets its screen
     * centre.
     */
    static ClickableWidget find(Widget w, Class<?> kind, int code, int x, int y, int[] xy) {
        if (w == null) {
            return null;
        }
        x += w.bounds[0];
        y += w.bounds[1];
        if (kind.isInstance(w) && ((ClickableWidget) w).clickCode == code) {
            xy[0] = Math.floorMod(x + w.bounds[2] / 2, 240);
            xy[1] = y + w.bounds[3] / 2;
            return (ClickableWidget) w;
        }
        if (w instanceof ScrollView) {
            return find(((ScrollView) w).target, kind, code, x, y, xy);
        }
        if (w instanceof ItemGroup) {
            x += ((ItemGroup) w).getPaddingAt(0);
            y += ((ItemGroup) w).getPaddingAt(2);
        }
        ClickableWidget found = null;
        for (int i = 0; found == null && i < w.childCount(); i++) {
            found = find(w.getChild(i), kind, code, x, y, xy);
        }
        return found;
    }

    /** The soft-key bar with this click code, else the page's item. */
    static ClickableWidget onPage(int code, int[] xy) {
        synchronized (phone.midlet()) {
            ClickableWidget bar = find(PageBuilder.flushCmd, AnimatedClickableWidget.class, code, 0, 0, xy);
            return bar != null ? bar : find(PageBuilder.flushPage, ClickableWidget.class, code, 0, 0, xy);
        }
    }

    /** The label image of the soft-key bar with this click code. */
    static int bar(int code) {
        return ((AnimatedClickableWidget) onPage(code, new int[2])).iconId;
    }

    /** The game has taken every input event and built the page that follows (Feedback mode 4). */
    static boolean settled() {
        synchronized (phone.midlet()) {
            return AccelInput.peekEvent() == 0 && (Integer) field(Feedback.class, "mode", null) == 4;
        }
    }

    /** Taps at x, y and waits for the game to act on it, so no second tap hits the next page. */
    static void tap(int x, int y) {
        phone.tap(x, y);
        Phone.waitFor(3000, LevelModesTest::settled);
    }

    /** Taps the bar or page item with this click code until done holds. */
    static void press(int code, BooleanSupplier done) {
        int[] xy = new int[2];
        until("button " + code, done, () -> {
            if (onPage(code, xy) != null) {
                tap(xy[0], xy[1]);
            }
        });
    }

    static boolean playing() {
        AbstractLevelScreen s = GameScreen2.state;
        return Feedback.peekTop() == 35 && s != null && s.isDone() && !s.isStarted();
    }

    /** Taps through the tier's tutorial, the tips and the level info; returns the pages seen. */
    static String toPlay() {
        StringBuilder seen = new StringBuilder();
        until("play", LevelModesTest::playing, () -> {
            seen.append(Feedback.peekTop()).append(' ');
            int[] xy = new int[2];
            if (onPage(65, xy) != null || onPage(32, xy) != null) {
                tap(xy[0], xy[1]);
            }
        });
        return seen.toString();
    }

    static void drag(int x0, int y0, int x1, int y1) {
        phone.pointerPressed(x0, y0);
        for (int i = 1; i <= 8; i++) {
            sleep(20);
            phone.pointerDragged(x0 + (x1 - x0) * i / 8, y0 + (y1 - y0) * i / 8);
        }
        sleep(20);
        phone.pointerReleased(x1, y1);
    }

    /** Plays with move until the level's end message, skips it by one tap and checks the result. */
    static void play(boolean win, Runnable move) {
        until("end of play", () -> GameScreen2.state.isStarted(), move);
        if (Feedback.peekTop() != 11) {
            tap(120, 160);
        }
        until("result", () -> Feedback.peekTop() == 11, () -> { });
        assertEquals("won" + state(), win ? 3 : 7, GameScreen2.state.phase);
        assertEquals("next or retry", win ? 567 : 564, bar(32));
        assertEquals("map", 566, bar(39));
    }

    /** Back on the map from a result or play, with every unit shown (the cheat Unlock All). */
    static void toMap() {
        if (Feedback.peekTop() == 11) {
            press(39, () -> Feedback.peekTop() == 20);
        } else if (Feedback.peekTop() != 20) {
            press(37, () -> Feedback.peekTop() == 26);
            press(0x1000000, () -> Feedback.peekTop() == 20);
        }
        until("map", () -> StageController.state == 70, () -> { });
        if (!unlocked) {
            press(64, () -> Feedback.peekTop() == 22);
            press(65544, () -> Feedback.peekTop() == 23);
            press(65538, () -> Feedback.peekTop() == 20);
            unlocked = true;
        }
    }

    /**
     * Opens the tier's first or second unit (its stages start at an even level), one standing
     * clear of the map's header, bars and right edge: scrolls the map until it shows, taps it, then
     * play.
     */
    static void openUnit(int tier) {
        toMap();
        int[] xy = new int[2], last = new int[2];
        int unit = tier << 8;
        GameView2.toPixels(xy, LevelLoader.findItemById(unit).card.position);
        if (xy[0] > 200 || xy[1] < 45 || xy[1] > 420) {
            unit++;
        }
        int code = 65536 | unit;
        until("unit " + unit, () -> StageController.state == 30, () -> {
            synchronized (phone.midlet()) {
                find((Widget) field(GameView2.class, "camera", null), ClickableWidget.class, code, 0, 0, xy);
            }
            if (xy[0] != last[0] || xy[1] != last[1]) {
                last[0] = xy[0];
                last[1] = xy[1];
            } else if (xy[1] > 20 && xy[1] < 260) {
                tap(xy[0], Math.max(xy[1], 38));
            } else {
                drag(120, 160, 120, 160 + Math.max(-100, Math.min(100, 150 - xy[1])));
            }
        });
        press(65, () -> StageController.state == 35);
        toPlay();
        assertEquals(tier, GameScreen2.state.id);
    }

    /** After a win, next starts the unit's following stage. */
    static void next() {
        AbstractLevelScreen won = GameScreen2.state;
        press(32, () -> GameScreen2.state != won && Feedback.peekTop() != 11);
        assertEquals(won.level + 1, GameScreen2.state.level);
        toPlay();
    }

    @Test
    public void a_hexTipsAndInfoThenWinNextLoseRetryMap() {
        // Level 0's two tips (state 30) and its info (12) come before play.
        assertTrue(firstPages, firstPages.contains("30") && firstPages.contains("12"));
        int[] cell = new int[2];
        play(true, () -> {
            for (int i = 0; i < 30; i++) {
                if ((Board.flags[i] & 2) != 0 && Board.cells[i] >= 5) {
                    Board.engine.toCoords(cell, i);
                    BoardRenderer.cellToScreen(cell, cell[0], cell[1]);
                    phone.tap(cell[1], cell[0]);
                    return;
                }
            }
        });
        next();
        // Level 1 fills its board at once.
        play(false, () -> { });
        AbstractLevelScreen lost = GameScreen2.state;
        press(32, () -> GameScreen2.state != lost && Feedback.peekTop() != 11);
        assertEquals(1, GameScreen2.state.level);
        // The tips were seen; the info shows again.
        String pages = toPlay();
        assertTrue(pages, !pages.contains("30") && pages.contains("12"));
        play(false, () -> { });
        press(39, () -> StageController.state == 70);
    }

    @Test
    public void b_antsCarryFoodHomeThenTimeRunsOut() {
        openUnit(1);
        play(true, () -> {
            float[] from = null, to = {WorldMap.nestCenter[0], WorldMap.nestCenter[1]};
            for (Mouse ant : WorldMap.ants) {
                if (ant != null && ant.targetBerry != -1) {
                    from = ant.position;
                }
            }
            for (int y = 0; from == null && y < WorldMap.levelHeight; y++) {
                for (int x = 0; x < WorldMap.levelWidth; x++) {
                    if (WorldMap.cellData[y][x][0] > 0 && WorldMap.cellData[y][x][3] > 0) {
                        from = to;
                        to = new float[] {x * 16 + 8, y * 16 + 8};
                    }
                }
            }
            if (from != null) {
                drag((int) from[0], (int) from[1], (int) to[0], (int) to[1]);
            }
        });
        next();
        // Level 1 wants three deliveries in five seconds.
        play(false, () -> { });
    }

    @Test
    public void c_stonesSolvedThenTimeRunsOut() {
        openUnit(2);
        play(true, () -> {
            for (LevelNode stone : Levels.stones) {
                place(stone);
            }
        });
        for (LevelNode stone : Levels.stones) {
            assertFalse("none flies off", stone.hidden);
        }
        next();
        // One stone placed; at the time-out the others fly off and are no longer drawn.
        play(false, () -> {
            if (!Levels.stones[0].placed) {
                place(Levels.stones[0]);
            }
        });
        assertTrue(Levels.stones[0].placed);
        for (LevelNode stone : Levels.stones) {
            assertEquals("flown", !stone.placed, stone.hidden);
        }
    }

    /** Drags a stone by its first cell onto its place on the board. */
    static void place(LevelNode stone) {
        int[] cell = new int[2];
        stone.translatePixel(cell, 0);
        int x = stone.getX() + cell[0], y = stone.getY() + cell[1];
        drag(x, y, x + FixedPoint.toInt(stone.homePos[0]) - stone.getX(), y + FixedPoint.toInt(stone.homePos[1]) - stone.getY());
        sleep(500);
    }

    @Test
    public void d_gardenSeedsFlungIntoThePenThenTheyDrop() {
        openUnit(3);
        // A touch after a long pause pulls at full strength, even where the last one ended.
        phone.pointerPressed(30, 100);
        phone.pointerReleased(30, 100);
        sleep(6000);
        phone.pointerPressed(30, 100);
        assertTrue("full pull", Phone.waitFor(1000, () -> Stage.tension > 0.5f));
        phone.pointerReleased(30, 100);
        // A quick pull up from the tree flings its seeds 140 pixels, into the pen above.
        play(true, () -> {
            Particle tree = Stage.findNearest(120, 200, 100, true);
            if (tree != null) {
                int x = (int) tree.position[0], y = (int) tree.position[1] - 33;
                phone.pointerPressed(x, y + 10);
                phone.pointerDragged(x, y);
                sleep(40);
                phone.pointerDragged(x, y - 155);
                phone.pointerReleased(x, y - 155);
                sleep(1500);
            }
        });
        next();
        play(false, () -> { });
    }

    @Test
    public void e_tiltHerdCollectedByDragThenTheCreatureHitsThePlayer() {
        openUnit(4);
        play(true, () -> {
            // The herd's parts hold world x, y and a sprite (0 once collected), three ints each.
            Herd herd = (Herd) field(Herd.class, "next", field(Herd.class, "activeHead", null));
            int[] parts = herd == null ? new int[0] : (int[]) field(Herd.class, "points", herd);
            for (int i = 0; i < parts.length; i += 3) {
                if (parts[i + 2] != 0) {
                    steer(parts[i], parts[i + 1]);
                    return;
                }
            }
        });
        next();
        play(false, () -> steer((int) Stage2.enemies[0].getPosition()[0], (int) Stage2.enemies[0].getPosition()[1]));
        press(39, () -> StageController.state == 70);
    }

    /** Drags from the player 60 pixels towards a world point (the drag turns the player). */
    static void steer(int x, int y) {
        float px = Stage2.player.pos[0], py = Stage2.player.pos[1], d = Math.max(1, (float) Math.hypot(x - px, y - py));
        int sx = GameScene.playerToScreen(0), sy = GameScene.playerToScreen(1);
        int tx = Math.max(0, Math.min(239, sx + (int) (60 * (x - px) / d)));
        int ty = Math.max(0, Math.min(319, sy + (int) (60 * (y - py) / d)));
        phone.pointerPressed(sx, sy);
        phone.pointerDragged(tx, ty);
        phone.pointerReleased(tx, ty);
    }
}
