package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;
import javax.microedition.midlet.MIDlet;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import phone.Phone;

/**
 * Progress outlives the MIDlet: the emulator destroys it and starts it again on the same record
 * stores, and the new run reads the home spot and the sound setting back.
 */
public class SaveTest {
    private DisplayAccess display;

    private static void await(String what, BooleanSupplier condition) {
        assertTrue(what, Phone.waitFor(5000, condition));
    }

    private void tapUntil(int x, int y, BooleanSupplier done) {
        for (int i = 0; i < 10 && !Phone.holds(done); i++) {
            display.pointerPressed(x, y);
            display.pointerReleased(x, y);
            Phone.waitFor(400, done);
        }
        assertTrue(Phone.holds(done));
    }

    private static boolean map(int step) {
        return Feedback.peekTop() == 20 && StageController.state == step;
    }

    @Test
    public void progressIsLoadedBackAfterARestart() throws Exception {
        Phone phone = Phone.start("unnamed.GameMidlet", 240, 320, "game.jad");
        display = MIDletBridge.getMIDletAccess(phone.midlet()).getDisplayAccess();
        await("intro", () -> Feedback.peekTop() == 4);
        tapUntil(120, 160, () -> map(11));
        tapUntil(120, 200, LevelLoader::hasPointer);
        tapUntil(22, 295, () -> map(31));
        tapUntil(120, 160, () -> Feedback.peekTop() == 35 && GameScreen2.state.isDone());
        tapUntil(22, 295, () -> Feedback.peekTop() == 26);
        tapUntil(120, 157, () -> !GameData.musicOn);
        float homeY = GameData.viewOffset[1];
        phone.stop();

        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        MIDlet again = MIDletBridge.getCurrentMIDlet();
        assertNotSame(phone.midlet(), again);
        display = MIDletBridge.getMIDletAccess(again).getDisplayAccess();
        await("intro", () -> Feedback.peekTop() == 4);
        assertEquals(homeY, GameData.viewOffset[1], 0f);
        assertFalse(GameData.musicOn);
        // With the home spot known the map opens on its units, not on the first-run welcome.
        tapUntil(120, 160, () -> map(70));
    }
}
