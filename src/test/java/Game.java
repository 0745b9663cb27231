import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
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
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                "--device", "org/microemu/device/resizable/device.xml", "--resizableDevice", "240", "320", "Dragon"});
        final GameCanvas[] canvas = new GameCanvas[1];
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                canvas[0] = (GameCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
                return canvas[0] != null && canvas[0].screen == 2;
            }
        });
        return canvas[0];
    }

    /** From the title: intro, item 1 (new game), difficulty 0, story skipped. Returns in play. */
    static GameCanvas play() throws Exception {
        GameCanvas game = Game.start();
        playFromTitle(game);
        return game;
    }

    static void playFromTitle(final GameCanvas game) throws Exception {
        if (!game.introDone) {
            Game.press(game, GameCanvas.KEY_SOFT_LEFT);
        }
        Game.press(game, GameCanvas.FIRE_KEY); // item 1: new game (the cursor rests on it)
        Game.press(game, GameCanvas.FIRE_KEY); // difficulty 0
        Game.waitUntil(() -> game.screen == 3 && game.inScene);
        Game.press(game, GameCanvas.KEY_SOFT_LEFT);
        Game.waitUntil(() -> !game.inScene && game.stage > 1);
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

    /** Waits like waitUntil, and names what never happened. */
    static void eventually(String what, Callable<Boolean> condition) throws Exception {
        try { waitUntil(condition); } catch (AssertionError timedOut) { throw new AssertionError("never: " + what); }
    }

    /** Waits for the soft-key captions, which only paint sets. */
    static void captions(final GameCanvas game, final String left, final String right) throws Exception {
        eventually("captions " + left + " / " + right,
                () -> Objects.equals(left, game.leftLabel) && Objects.equals(right, game.bottomCaption));
    }

    /** What one paint of the current screen draws: each string with its y, and markers for shapes. */
    static Map<String, Integer> paint(GameCanvas game) {
        final Map<String, Integer> drawn = new LinkedHashMap<String, Integer>();
        game.paint(new Graphics() {
            public void drawString(String s, int x, int y, int anchor) { drawn.put(s, y); }
            public void drawImage(Image img, int x, int y, int anchor) { drawn.put("[image]", y); }
            public void fillRect(int x, int y, int w, int h) { drawn.put("[rect]", y); }
            public void drawRect(int x, int y, int w, int h) { drawn.put("[rect]", y); }
            public void drawLine(int x1, int y1, int x2, int y2) { drawn.put("[line]", y1); }
            public void setClip(int x, int y, int w, int h) { }
            public void setColor(int rgb) { }
            public void setFont(Font font) { }
        });
        return drawn;
    }
}
