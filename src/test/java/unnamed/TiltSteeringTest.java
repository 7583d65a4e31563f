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
 * Tilt steering through the sensor stand-in: AccelInput, NokiaSAPIAccelerometerSensor,
 * SensorManagerImpl/Accelerometer and the localmsg service reading the property sensor.tilt.
 * One boot; the methods run in name order on from one another.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TiltSteeringTest {
    /** Text ids of the tilt option: 240 "on", 239 "off" (glyph lines carry 0x1000000). */
    static final int TILT_ON = 0x1000000 | 240, TILT_OFF = 0x1000000 | 239;
    static Phone phone;

    @BeforeClass
    public static void boot() throws Exception {
        System.setProperty("sensor.tilt", "0,0.65,-0.76"); // flat: no heading
        phone = Phone.start("unnamed.GameMidlet", 240, 320, "game.jad", "cheats", "1");
        toMap(phone);
    }

    /** From boot through the first level to the map's free play (state 70). */
    static void toMap(Phone p) {
        await(() -> top() == 5);
        p.tap(120, 160); // title
        await(() -> StageController.state == 10);
        p.tap(120, 160); // welcome message
        await(() -> StageController.state == 11);
        p.tap(120, 160); // home
        p.tap(20, 300); // go
        await(() -> StageController.state == 31);
        untilPlaying(p);
        p.tap(20, 300); // pause
        await(() -> top() == 26);
        p.tap(120, 219); // map
        await(() -> StageController.state == 70 && top() == 20);
    }

    static void untilPlaying(Phone p) {
        await(() -> {
            if (top() == 35 && GameScreen2.state != null && GameScreen2.state.isDone()) {
                return true;
            }
            p.tap(120, 160); // pages and tips
            return false;
        });
    }

    static void await(BooleanSupplier condition) {
        assertTrue(Phone.waitFor(10000, () -> {
            try {
                return condition.getAsBoolean();
            } catch (RuntimeException e) { // the game's stacks may still be empty
                return false;
            }
        }));
    }

    static int top() {
        return Feedback.peekTop();
    }

    /** Whether the page on screen has an item with this click code. */
    static boolean shows(int code) {
        return has(PageBuilder.flushPage, code);
    }

    private static boolean has(Widget w, int code) {
        if (w instanceof ClickableWidget && ((ClickableWidget) w).clickCode == code) {
            return true;
        }
        for (int i = 0; i < w.childCount(); i++) {
            if (w.getChild(i) != null && has(w.getChild(i), code)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void a_probeOffersTiltInOptions() {
        assertTrue(GameScreen2.isAccelerometerOn());
        phone.tap(20, 300); // menu
        await(() -> top() == 22);
        phone.tap(120, 198); // options
        await(() -> top() == 24 && shows(TILT_ON));
        phone.tap(120, 219);
        await(() -> !GameData.hintsOn && shows(TILT_OFF));
        phone.tap(120, 219);
        await(() -> GameData.hintsOn && shows(TILT_ON));
        phone.tap(220, 300); // back
        await(() -> top() == 22);
    }

    @Test
    public void b_tiltTurnsAndMovesThePlayerInMode4() {
        phone.tap(120, 280); // debug
        await(() -> top() == 23);
        phone.tap(120, 262); // unlock all
        await(() -> StageController.state == 70 && top() == 20);
        phone.tap(20, 300); // menu
        await(() -> top() == 22);
        phone.tap(120, 75); // play
        await(() -> top() == 33);
        phone.tap(120, 260); // tilt
        await(() -> top() == 34);
        System.setProperty("sensor.tilt", "0,1.65,0"); // 1 g toward the bottom: 90 degrees
        phone.tap(80, 135); // level 1
        untilPlaying(phone);
        assertEquals(4, GameScreen2.state.id);
        Seeker player = Stage2.player;
        await(() -> Math.abs(player.targetAngle - 90) < 1);
        float y = player.pos[1];
        await(() -> player.pos[1] > y + 10);
        System.setProperty("sensor.tilt", "0.5,0.65,0"); // half a g to the left: 180 degrees
        await(() -> Math.abs(player.targetAngle - 180) < 1);
        float x = player.pos[0];
        await(() -> player.pos[0] < x - 10);
    }

    @Test
    public void c_tiltOffInPauseFallsBackToDrag() throws Exception {
        phone.tap(20, 300); // pause
        await(() -> top() == 26 && shows(TILT_ON));
        phone.tap(120, 157);
        await(() -> !GameData.hintsOn && shows(TILT_OFF));
        phone.tap(120, 75); // resume
        untilPlaying(phone);
        int px = GameScene.playerToScreen(0), py = GameScene.playerToScreen(1);
        phone.pointerPressed(px, py);
        phone.pointerDragged(px, py - 80); // straight up: 270 degrees, while the tilt says 180
        phone.pointerReleased(px, py - 80);
        await(() -> Math.abs(Stage2.player.targetAngle - 270) < 10);
        Thread.sleep(300);
        assertFalse(Math.abs(Stage2.player.targetAngle - 180) < 10);
    }
}
