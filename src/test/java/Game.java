import java.util.concurrent.Callable;
import javax.microedition.lcdui.Display;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the Dragon MIDlet in-process through MicroEmulator's headless launcher, as the README
 * does, and drives its canvas with key presses.
 */
final class Game {
    private Game() {
    }

    /** A fresh MIDlet (and a fresh in-memory record store) on the title screen, screen 2. */
    static GameCanvas start() throws Exception {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Dragon"});
        final GameCanvas[] canvas = new GameCanvas[1];
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                canvas[0] = (GameCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
                return canvas[0] != null && canvas[0].screen == 2;
            }
        });
        return canvas[0];
    }

    /** Presses and releases a key, giving the game loop time to see both. */
    static void press(GameCanvas canvas, int key) throws InterruptedException {
        canvas.keyPressed(key);
        Thread.sleep(150);
        canvas.keyReleased(key);
        Thread.sleep(150);
    }

    /** Waits up to 20 seconds for the condition and fails if it never holds. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
