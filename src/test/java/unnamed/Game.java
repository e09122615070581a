package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The MIDlet started once, headless and in-process, its loop ticked by hand: the menu, the keys
 * and the ticks as a player and the loop give them.
 */
final class Game {

    static c midlet;
    private static List menu;
    private static Graphics screen;

    /** Starts the MIDlet, once. */
    static void start() throws Exception {
        if (midlet == null) {
            // Must be false before any play(), or a loop thread would tick alongside the test.
            GameCanvas.loop = false;
            Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320", "unnamed.c" });
            midlet = (c) MIDletBridge.getCurrentMIDlet();
            // the display shows the menu on its own thread
            for (int wait = 0; wait < 100 && Display.getDisplay(midlet).getCurrent() == null; wait++) {
                Thread.sleep(50);
            }
            menu = (List) Display.getDisplay(midlet).getCurrent();
            // An off-screen graphics of the device's 240 x 320, for paint() calls.
            screen = Image.createImage(240, 320).getGraphics();
        }
    }

    /** Picks a menu entry, the minigame's place in the menu times 3 plus the difficulty, and loads it. */
    static LevelScene pick(final int entry) throws Exception {
        start();
        // from the menu, as a player picks, so the canvas is shown anew
        final Display display = Display.getDisplay(midlet);
        display.setCurrent(menu);
        // Waits until the menu shows and the canvas is hidden, so showing the canvas again sends
        // showNotify() and the scene resumes.
        for (int wait = 0; wait < 100 && (display.getCurrent() != menu || midlet.canvas.isShown()); wait++) {
            Thread.sleep(20);
        }
        menu.setSelectedIndex(entry, true);
        midlet.commandAction(List.SELECT_COMMAND, menu);
        final LevelScene scene = (LevelScene) get(midlet.canvas, "scene");
        // The first tick loads and starts the scene. isRunning() then waits only on the canvas
        // being shown.
        tick();
        // the display shows the canvas on its own thread: hideNotify pauses, showNotify resumes
        for (int wait = 0; wait < 100 && !scene.isRunning(); wait++) {
            Thread.sleep(20);
        }
        return scene;
    }

    /** One tick of the loop, then a paint. */
    static void tick() {
        midlet.canvas.tick();
        midlet.canvas.paint(screen);
    }

    static void ticks(final int n) {
        for (int k = 0; k < n; k++) {
            tick();
        }
    }

    static void press(final int key) {
        midlet.canvas.keyPressed(key);
    }

    static void release(final int key) {
        midlet.canvas.keyReleased(key);
    }

    /** What a test does each tick before the tick. */
    interface Player {
        void play() throws Exception;
    }

    /** A try at a minigame: true when it went as wanted. */
    interface Try {
        boolean go() throws Exception;
    }

    /** Whether one of n tries goes as wanted, where random turns can beat a try. */
    static boolean tries(final int n, final Try t) throws Exception {
        for (int k = 0; k < n; k++) {
            if (t.go()) {
                return true;
            }
        }
        return false;
    }

    /** Ticks the scene until it ends, at most n ticks; the player plays before each. */
    static boolean play(final int n, final Player player) throws Exception {
        // The player acts before each tick, so its keys are queued for that tick.
        for (int k = 0; k < n && !over(); k++) {
            player.play();
            tick();
        }
        return over();
    }

    /** Holds the key given, releasing the one held before; 0 holds none. */
    static int hold(final int held, final int key) {
        // The same key twice is not pressed again, so it stays held.
        if (held != key) {
            if (held != 0) {
                release(held);
            }
            if (key != 0) {
                press(key);
            }
        }
        return key;
    }

    /** Whether the scene has ended. */
    static boolean over() throws Exception {
        // tick() sets the scene to null once it has a result.
        return get(midlet.canvas, "scene") == null;
    }

    /** The result shown once a scene has ended. */
    static String result() {
        // end() has made the alert current; the cast fails if the display shows anything else.
        return ((Alert) Display.getDisplay(midlet).getCurrent()).getString();
    }

    /** A field of an object, private ones too. */
    static Object get(final Object o, final String name) throws Exception {
        Class<?> type = o.getClass();
        // Walks up the superclasses. A name found nowhere ends in a NullPointerException past
        // Object.
        while (true) {
            try {
                final Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException ex) {
                type = type.getSuperclass();
            }
        }
    }

    static int[] ints(final Object o, final String name) throws Exception {
        return (int[]) get(o, name);
    }
}
