import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import phone.Phone;

/**
 * Progress outlives the root MIDlet: quitting saves it (record store "asema"), a new start on the
 * same emulator loads it back, and a confirmed reset clears it for the start after.
 */
public class RootSaveTest {
    private static final int LEFT = RootJourneyTest.LEFT, RIGHT = RootJourneyTest.RIGHT;
    private DisplayAccess display;
    private Thread game;

    private static int top() {
        return ScriptRunner.topValue();
    }

    private static void await(String what, BooleanSupplier condition) {
        RootJourneyTest.await(what, condition);
    }

    private void tapUntil(int x, int y, BooleanSupplier done) {
        for (int i = 0; i < 20 && !Phone.holds(done); i++) {
            display.pointerPressed(x, y);
            display.pointerReleased(x, y);
            Phone.waitFor(400, done);
        }
        await("tap at " + x + "," + y, done);
    }

    private void keyUntil(int key, BooleanSupplier done) {
        for (int i = 0; i < 20 && !Phone.holds(done); i++) {
            display.keyPressed(key);
            display.keyReleased(key);
            Phone.waitFor(400, done);
        }
        await("key " + key, done);
    }

    /** Skips the intro and the title with the fire key: the map opens on the given step. */
    private void toTheMap(int step) {
        await("intro", () -> top() == 4);
        keyUntil(Phone.keyCode(Canvas.FIRE), () -> top() == 20 && GameFlow.state == step);
    }

    /**
     * Starts the MIDlet again on the same emulator and record stores. A phone starts a new VM for
     * it; in this one JVM the statics that outlive a run of the game thread are put back first.
     */
    private MIDlet restart(MIDlet before) throws Exception {
        await("the run before ended", () -> MIDletBridge.getCurrentMIDlet() != before);
        // The old game thread starts the emulator's launcher in notifyDestroyed: let it finish.
        game.join(8000);
        Platform.started = false;
        for (String name : new String[] {"gameThread", "eventThreadRunning"}) {
            field(name).set(null, name.equals("gameThread") ? null : (Object) false);
        }
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        game = (Thread) field("gameThread").get(null);
        MIDlet again = MIDletBridge.getCurrentMIDlet();
        display = MIDletBridge.getMIDletAccess(again).getDisplayAccess();
        return again;
    }

    private static Field field(String name) throws Exception {
        Field f = GameMidlet.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    @Test
    public void progressSavedOnQuitComesBackAndAConfirmedResetClearsIt() throws Exception {
        Phone phone = Phone.start("GameMidlet", 640, 360, "game.jad");
        display = MIDletBridge.getMIDletAccess(phone.midlet()).getDisplayAccess();
        game = (Thread) field("gameThread").get(null);
        await("language menu", () -> top() == 2);
        tapUntil(320, 208, () -> top() != 2);
        toTheMap(10);
        tapUntil(320, 180, () -> GameFlow.state == 11);
        tapUntil(300, 200, AudioPlayer::hasPlayer);
        float[] camp = GameState.position.clone();
        keyUntil(LEFT, () -> top() == 22);
        tapUntil(384, 299, () -> top() == 13);
        keyUntil(LEFT, () -> top() == 22);
        tapUntil(384, 299, () -> top() == 13);
        keyUntil(RIGHT, () -> Platform.started);

        MIDlet second = restart(phone.midlet());
        toTheMap(70);
        assertEquals(1, GameState.mode);
        assertArrayEquals(camp, GameState.position, 0f);

        keyUntil(LEFT, () -> top() == 22);
        tapUntil(384, 185, () -> top() == 24);
        tapUntil(320, 203, () -> top() == 14);
        keyUntil(LEFT, () -> top() == 24);
        assertArrayEquals(camp, GameState.position, 0f);
        tapUntil(320, 203, () -> top() == 14);
        keyUntil(RIGHT, () -> top() == 20 && GameFlow.state == 10);
        assertEquals(0f, GameState.position[0], 0f);
        keyUntil(LEFT, () -> top() == 22);
        tapUntil(384, 299, () -> top() == 13);
        keyUntil(RIGHT, () -> Platform.started);

        restart(second);
        toTheMap(10);
        assertEquals(1, GameState.mode);
    }
}
