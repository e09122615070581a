package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game canvas: runs the loop of the scene it plays, hands it the keys, paints it, and loads
 * the resources, texts and level data.
 */
public final class GameCanvas extends Canvas implements Runnable {

    /** Ticks per second. */
    public static int ticksPerSecond = 20;

    /** Whether a thread of its own runs the loop; tests tick it by hand. */
    static boolean loop = true;

    /**
     * The MIDlet; end() and vibrate() go through it.
     */
    private final c owner;
    private Scene scene;
    private boolean loaded;

    /** Key events since the last tick: the key code, then 1 pressed or 0 released. */
    private final Vector keys = new Vector();

    /** The key held, 0 for none. */
    private int held;

    /**
     * Loaded on the first text() call.
     */
    private Hashtable texts;

    public GameCanvas(final c owner) {
        this.owner = owner;
        setFullScreenMode(true);
    }

    /** Plays a scene: the next tick loads it, those after run it. */
    public synchronized void play(final Scene s) {
        // The next tick loads the scene. Keys still queued or held from the scene before are
        // dropped.
        scene = s;
        loaded = false;
        held = 0;
        keys.removeAllElements();
        // Each play starts a new loop thread; the old one ends once it sees the scene replaced.
        // play(null) only stops the loop.
        if (loop && s != null) {
            new Thread(this).start();
        }
    }

    public void run() {
        final Scene s = scene;
        // An identity test: the thread ends once the scene is replaced, or set to null when it
        // ends.
        while (scene == s) {
            final long start = System.currentTimeMillis();
            tick();
            try {
                // Pads each tick out to 1000 / ticksPerSecond ms: at 20 that is 50 ms, so a 30 ms
                // tick sleeps 20. A late tick still sleeps 1 ms.
                Thread.sleep(Math.max(1, 1000 / ticksPerSecond - (System.currentTimeMillis() - start)));
            } catch (InterruptedException ex) {
                return;
            }
        }
    }

    /** One tick: keys, the scene's tick, its timer, a repaint, then its result. */
    public void tick() {
        // Runs under the canvas lock, so key events, play() and paint() never run in the middle of
        // a tick.
        final Scene s;
        final byte result;
        synchronized (this) {
            s = scene;
            if (s == null) {
                return;
            }
            // The load tick handles no keys and does not tick the scene. Keys pressed meanwhile
            // stay queued for the next tick.
            if (!loaded) {
                s.load();
                loaded = true;
                s.start();
                repaint();
                return;
            }
            // Events are handled in their order. held is the last key pressed; releasing some
            // other key leaves it.
            while (!keys.isEmpty()) {
                final int[] key = (int[]) keys.elementAt(0);
                keys.removeElementAt(0);
                if (key[1] == 1) {
                    held = key[0];
                    s.keyPressed(new int[] { key[0] });
                } else {
                    if (held == key[0]) {
                        held = 0;
                    }
                    s.keyReleased(new int[] { key[0] });
                }
            }
            // keyHeld comes every tick while a key is down, the tick of its press too.
            if (held != 0) {
                s.keyHeld(new int[] { held });
            }
            s.tick();
            // The scene still ticks while paused, but its time only runs while isRunning() holds.
            if (s.isRunning()) {
                s.timer.tick();
            }
            repaint();
            result = s.result();
            if (result == 0) {
                return;
            }
            // Cleared under the lock, so later ticks return at once and the run loop ends. end()
            // is called after the lock is let go.
            scene = null;
        }
        owner.end(s, result);
    }

    protected synchronized void keyPressed(final int code) {
        keys.addElement(new int[] { code, 1 });
    }

    protected synchronized void keyReleased(final int code) {
        keys.addElement(new int[] { code, 0 });
    }

    protected synchronized void hideNotify() {
        if (scene != null) {
            scene.pause();
        }
    }

    protected synchronized void showNotify() {
        if (scene != null) {
            scene.resume();
        }
    }

    /** Paints the scene, or while it loads its name and a bar of its progress. */
    protected synchronized void paint(final Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (scene == null) {
            return;
        }
        if (loaded) {
            scene.paint(g);
            return;
        }
        g.setColor(0xFFFFFF);
        g.drawString(scene.name, getWidth() / 2, getHeight() / 2 - 24, Graphics.TOP | Graphics.HCENTER);
        g.drawRect(20, getHeight() / 2, getWidth() - 40, 8);
        // loadProgress is a percent: at 50 on a 240-wide screen the bar is 100 of its 200 pixels.
        g.fillRect(20, getHeight() / 2, (getWidth() - 40) * scene.loadProgress / 100, 8);
    }

    /** The bytes of resource "/" + name. */
    public static byte[] resource(final String name) {
        // The leading "/" looks the name up from the root of the class path.
        final InputStream in = GameCanvas.class.getResourceAsStream("/" + name);
        if (in == null) {
            throw new RuntimeException("no resource " + name);
        }
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buf = new byte[1024];
            // read() gives -1 at the end; a 0 also ends the loop.
            for (int n = in.read(buf); n > 0; n = in.read(buf)) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException ex) {
            throw new RuntimeException(ex.toString());
        }
    }

    /**
     * Parses level data: text of rows of whole numbers, a blank line between layers. The file is
     * one level, [0]; [0][n] is its layer n, [row][col]. The end counts as two line ends.
     */
    public static int[][][][] parseLevel(final byte[] data) {
        final Vector layers = new Vector();
        Vector rows = new Vector();
        final Vector row = new Vector();
        int num = -1;
        // Runs two places past the end and reads them as line ends, so the last row and the last
        // layer are closed even without a final newline.
        for (int p = 0; p <= data.length + 1; p++) {
            // Any byte but a digit or a line end just ends a number, so spaces, commas, '\r' and
            // '-' all separate values and no value is negative.
            final int ch = p < data.length ? data[p] : '\n';
            if (ch >= '0' && ch <= '9') {
                // num is -1 while no digit is pending; "12" reads as 1, then 12.
                num = (num < 0 ? 0 : num * 10) + ch - '0';
                continue;
            }
            if (num >= 0) {
                row.addElement(new Integer(num));
                num = -1;
            }
            if (ch != '\n') {
                continue;
            }
            // A line with no numbers ends a layer only when rows are pending, so several blank
            // lines give one break and leading blank lines none.
            if (!row.isEmpty()) {
                final int[] values = new int[row.size()];
                for (int n = 0; n < values.length; n++) {
                    values[n] = ((Integer) row.elementAt(n)).intValue();
                }
                rows.addElement(values);
                row.removeAllElements();
            } else if (!rows.isEmpty()) {
                final int[][] layer = new int[rows.size()][];
                rows.copyInto(layer);
                layers.addElement(layer);
                rows = new Vector();
            }
        }
        // Always one level: the text has no level separator.
        final int[][][] level = new int[layers.size()][][];
        layers.copyInto(level);
        return new int[][][][] { level };
    }

    /** The text for a key, from the resource "text" of KEY=text lines. */
    public String text(final String key) {
        if (texts == null) {
            texts = new Hashtable();
            String all;
            try {
                all = new String(resource("text"), "UTF-8");
            } catch (IOException ex) {
                throw new RuntimeException(ex.toString());
            }
            while (all.length() > 0) {
                int end = all.indexOf('\n');
                if (end < 0) {
                    end = all.length();
                }
                // trim() drops a '\r' and outer spaces. Spaces around '=' stay, so "A = b" gives
                // the key "A " and the text " b".
                final String line = all.substring(0, end).trim();
                final int eq = line.indexOf('=');
                // Lines without '=' or starting with it are skipped; a key given twice keeps its
                // last text.
                if (eq > 0) {
                    texts.put(line.substring(0, eq), line.substring(eq + 1));
                }
                // min() covers a last line with no newline.
                all = all.substring(Math.min(end + 1, all.length()));
            }
        }
        final String text = (String) texts.get(key);
        // A key with no text shows the key itself.
        return text == null ? key : text;
    }

    /** An image of one frame, "/" + name + ".png". */
    public FramedImage framedImage(final String name) {
        return framedImage(name, 1, 1);
    }

    /** An image cut into cols x rows frames. */
    public FramedImage framedImage(final String name, final int cols, final int rows) {
        return new FramedImage(image(name), cols, rows);
    }

    /** The image "/" + name + ".png". */
    static Image image(final String name) {
        try {
            // createImage throws IOException for a missing image; it is rethrown unchecked.
            return Image.createImage("/" + name + ".png");
        } catch (IOException ex) {
            throw new RuntimeException(ex.toString());
        }
    }

    /** Vibrates for ms milliseconds. */
    public void vibrate(final int ms) {
        Display.getDisplay(owner).vibrate(ms);
    }
}
