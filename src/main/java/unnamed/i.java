package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * An animated sprite. Its sheet is the image "/" + sheet + ".png", the frames in one row, and the
 * data "/" + sheet + ".txt": the frame width and height, then a line for each animation with a
 * frame and a tick count for each step.
 */
public final class i {

    /** Loaded sheets by name: the image, the data and whether i.f() keeps it. */
    private static Hashtable sheets = new Hashtable();

    /** x of the top-left corner. */
    public int a_9;

    /** y of the top-left corner. */
    public int b_4;

    /** The animation. */
    public int a_7;

    /** The step within the animation. */
    public int b_3;

    /** Set once the animation's last play is over. */
    public boolean a_8;

    /** Visible. */
    public boolean b_5 = true;

    /** Drawn mirrored, where the sheet may be. */
    public boolean c_3;

    private Image image;

    /** [0] the frame width and height; [1 + n] animation n as frame, ticks pairs. */
    private final int[][] data;

    private final boolean mirror;
    private boolean playing = true;
    private int ticks;
    private int plays;
    private int played;

    public i(final String sheet, final byte anim, final byte keep, final boolean mirror) {
        this(sheet, anim, keep, mirror, false);
    }

    public i(final String sheet, final byte anim, final byte keep, final boolean mirror, final boolean shared) {
        Object[] s = (Object[]) sheets.get(sheet);
        if (s == null) {
            s = new Object[] { e.image(sheet), e.a(e.a_8(sheet + ".txt"))[0][0], Boolean.FALSE };
            sheets.put(sheet, s);
        }
        if (shared) {
            s[2] = Boolean.TRUE;
        }
        image = (Image) s[0];
        data = (int[][]) s[1];
        this.mirror = mirror;
        a(anim, keep, (byte) 0);
    }

    /**
     * Starts an animation and plays it. keep 1 keeps the current step and its ticks (the last step
     * of a shorter animation), 0 starts at step 0; plays 0 loops, n plays it n times.
     */
    public void a(final byte anim, final byte keep, final byte plays) {
        final int last = data[1 + anim].length / 2 - 1;
        if (keep == 0) {
            b_3 = 0;
            ticks = 0;
        } else if (b_3 > last) {
            b_3 = last;
        }
        a_7 = anim;
        this.plays = plays;
        played = 0;
        a_8 = false;
        playing = true;
    }

    /** Jumps to a step. */
    public void a(final int step) {
        b_3 = step;
        ticks = 0;
    }

    /** Plays. */
    public void b() {
        playing = true;
    }

    /** Stops; the step holds. */
    public void c() {
        playing = false;
    }

    /** One tick: the step moves on once its ticks are spent; after the last play the last step holds. */
    public void a() {
        if (!playing || a_8) {
            return;
        }
        final int[] anim = data[1 + a_7];
        if (++ticks < anim[b_3 * 2 + 1]) {
            return;
        }
        ticks = 0;
        if (b_3 < anim.length / 2 - 1) {
            b_3++;
        } else if (plays == 0 || ++played < plays) {
            b_3 = 0;
        } else {
            a_8 = true;
        }
    }

    public void a(final Graphics g) {
        if (b_5 && image != null) {
            g.drawRegion(image, data[1 + a_7][b_3 * 2] * a_5(), 0, a_5(), b_2(), mirror && c_3 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
                    a_9, b_4, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** Whether the frame overlaps the rectangle x, y, w, h. */
    public boolean a(final int x, final int y, final int w, final int h) {
        return a_9 < x + w && x < a_9 + a_5() && b_4 < y + h && y < b_4 + b_2();
    }

    /** The frame width. */
    public int a_5() {
        return data[0][0];
    }

    /** The frame height. */
    public int b_2() {
        return data[0][1];
    }

    /** Releases the sprite. */
    public void d() {
        image = null;
    }

    /** Clears the sheet cache but for the shared sheets. */
    public static void f() {
        final Hashtable kept = new Hashtable();
        for (Enumeration names = sheets.keys(); names.hasMoreElements();) {
            final Object name = names.nextElement();
            final Object[] s = (Object[]) sheets.get(name);
            if (s[2] == Boolean.TRUE) {
                kept.put(name, s);
            }
        }
        sheets = kept;
    }
}
