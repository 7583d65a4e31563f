package phone;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * A phone for JUnit tests: runs one MIDlet in headless MicroEmulator inside this JVM, passes it
 * keys and pointer events through the emulator's event thread and reads back its screen.
 * The MIDlet's classes are loaded from the system class path (the test class path).
 */
public final class Phone {

    private final MIDlet midlet;
    private final DisplayAccess display;

    private Phone(MIDlet midlet) {
        this.midlet = midlet;
        Display.getDisplay(midlet); // makes the MIDlet's Display if startApp has not yet
        this.display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /**
     * Starts the MIDlet class midletClass on a width x height screen, its app properties read from
     * the JAD file jad with props (name, value, name, value...) added or put in place of the JAD's,
     * and waits until its first Displayable is current and painted.
     */
    public static Phone start(String midletClass, int width, int height, String jad, String... props)
            throws IOException {
        Map<String, String> jadProps = new LinkedHashMap<>();
        for (String line : Files.readAllLines(new File(jad).toPath())) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                jadProps.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
        }
        for (int i = 0; i + 1 < props.length; i += 2) {
            jadProps.put(props[i], props[i + 1]);
        }
        File tmp = File.createTempFile("phone", ".jad");
        tmp.deleteOnExit();
        Files.write(tmp.toPath(), jadProps.entrySet().stream().map(e -> e.getKey() + ": " + e.getValue())
                .collect(Collectors.toList()));
        Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice",
                String.valueOf(width), String.valueOf(height), midletClass, "--propertiesjad", tmp.getPath()});
        MIDlet started = MIDletBridge.getCurrentMIDlet(); // startApp has run (or failed, logged above)
        if (started == null || !started.getClass().getName().equals(midletClass)) {
            throw new AssertionError(midletClass + " did not start");
        }
        Phone phone = new Phone(started);
        if (!waitFor(20000, () -> phone.current() != null && screenImage() != null)) {
            throw new AssertionError(midletClass + " showed nothing within 20 s");
        }
        phone.sync();
        return phone;
    }

    public MIDlet midlet() {
        return midlet;
    }

    /** The Displayable now current. */
    public Displayable current() {
        return display.getCurrent();
    }

    /** The emulator's key code for a Canvas game action (Canvas.UP, Canvas.FIRE...). */
    public static int keyCode(int gameAction) {
        return DeviceFactory.getDevice().getInputMethod().getKeyCode(gameAction);
    }

    public void keyPressed(int keyCode) {
        display.keyPressed(keyCode);
        sync();
    }

    public void keyReleased(int keyCode) {
        display.keyReleased(keyCode);
        sync();
    }

    /** Presses and releases a key (a key code: a digit key is '0'..'9', a game action goes through keyCode). */
    public void key(int keyCode) {
        keyPressed(keyCode);
        keyReleased(keyCode);
    }

    /** Presses and releases the key of a game action. */
    public void action(int gameAction) {
        key(keyCode(gameAction));
    }

    public void pointerPressed(int x, int y) {
        display.pointerPressed(x, y);
        sync();
    }

    public void pointerDragged(int x, int y) {
        display.pointerDragged(x, y);
        sync();
    }

    public void pointerReleased(int x, int y) {
        display.pointerReleased(x, y);
        sync();
    }

    /** Presses and releases the pointer at x, y. */
    public void tap(int x, int y) {
        pointerPressed(x, y);
        pointerReleased(x, y);
    }

    /** Resizes the screen to width x height, as the emulator's resizable device does. */
    public void resize(int width, int height) {
        ((DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay()).setDisplayRectangle(new Rectangle(0, 0, width, height));
        display.sizeChanged();
        sync();
    }

    /** Waits until the emulator's event thread has handled every event posted so far. */
    public void sync() {
        onEventThread(() -> { });
    }

    private void onEventThread(Runnable task) {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(() -> {
            task.run();
            done.countDown();
        });
        try {
            done.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static J2SEMutableImage screenImage() {
        return (J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
    }

    /** A copy of the whole screen as it was last painted. */
    public BufferedImage screen() {
        BufferedImage shown = (BufferedImage) screenImage().getImage();
        BufferedImage copy = new BufferedImage(shown.getWidth(), shown.getHeight(), BufferedImage.TYPE_INT_ARGB);
        onEventThread(() -> copy.getGraphics().drawImage(shown, 0, 0, null));
        return copy;
    }

    /** The screen's pixels, ARGB, row after row. */
    public int[] pixels() {
        BufferedImage s = screen();
        return s.getRGB(0, 0, s.getWidth(), s.getHeight(), null, 0, s.getWidth());
    }

    /** Saves the screen as a PNG file, for a person to look at. */
    public File save(String path) throws IOException {
        File file = new File(path);
        file.getAbsoluteFile().getParentFile().mkdirs();
        ImageIO.write(screen(), "png", file);
        return file;
    }

    /**
     * Polls condition every 20 ms until it holds (true) or timeoutMillis pass (false). A condition
     * that throws, because the game thread has not yet set up what it reads, does not hold yet.
     */
    public static boolean waitFor(long timeoutMillis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!holds(condition)) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    public static boolean holds(BooleanSupplier condition) {
        try {
            return condition.getAsBoolean();
        } catch (RuntimeException notYet) {
            return false;
        }
    }

    /** Destroys the MIDlet as its notifyDestroyed would (destroyApp(true) first). */
    public void stop() {
        MIDletContext context = MIDletBridge.getMIDletContext(midlet);
        MIDletBridge.getMicroEmulator().notifyDestroyed(context);
        MIDletBridge.destroyMIDletContext(context);
    }
}
