package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The level scene base class: loading and the lifecycle, the level timer, the EP total, the
 * fire-key hint and the marks drawn over a level.
 */
public abstract class d extends g {

    /** The level timer. */
    public k a;

    /** The time limit in minutes. */
    public int b;

    /** Load progress in percent. */
    public int c_2;

    /** The stage; the level data is "GTA" + c_4. */
    public int c_4;

    /** The scene's type. */
    public int a_4;

    /** The EP total. */
    public int a_6;

    /** Whether the alert marker shows. */
    public boolean a_12;

    /** The text font. */
    public h a_8;

    /** The name, shown while loading. */
    public final String name;

    private boolean started;
    private boolean paused;

    /** The fire-key hint, its animation and its place. */
    private i hint;
    private byte hintAnim = 39;
    private int hintX;
    private int hintY;

    public d(final String n, final String x, final String y, final c owner, final int stage, final byte t, final byte d) {
        super(owner.canvas);
        name = n;
        c_4 = stage;
        a_4 = t;
        a_6 = owner.ep;
    }

    /** Loads: makes the font and the timer. */
    public void a_3() {
        a_8 = new h();
        a = new k(b * 60 * e.a);
    }

    /** Starts. */
    public void g() {
        started = true;
    }

    /** Releases. */
    public void b() {
        if (hint != null) {
            hint.d();
            hint = null;
        }
    }

    /** Pauses. */
    public void c() {
        paused = true;
    }

    /** Resumes. */
    public void d() {
        paused = false;
    }

    /** Whether the scene is started and not paused. */
    public boolean a_5() {
        return started && !paused;
    }

    /** One tick. */
    public abstract void e();

    public abstract void a(Graphics g);

    /** The result: 1 won, -1 lost, 0 going on. */
    public abstract byte a_4();

    /** A key pressed. */
    public void a(final int[] keys) {
    }

    /** A key released. */
    public void b(final int[] keys) {
    }

    /** A key held. */
    public void c(final int[] keys) {
    }

    public void a(final l listener) {
    }

    public void a(final int a, final String b) {
    }

    /** Loads the fire-key hint. */
    public void f() {
        hint = new i("0000", hintAnim, (byte) 0, false, true);
    }

    /** Places the hint. */
    public void a(final int x, final int y) {
        hintX = x;
        hintY = y;
    }

    /** Picks the hint's animation: 37 lit, 39 dim. */
    public void a(final byte anim) {
        hintAnim = anim;
        if (hint != null && hint.a_7 != anim) {
            hint.a(anim, (byte) 0, (byte) 0);
        }
    }

    /** Draws the hint and the time left above it. */
    public void b(final Graphics g) {
        if (hint != null) {
            hint.a_9 = hintX;
            hint.b_4 = hintY;
            hint.a(g);
            a(g, hintX, hintY - a_8.a());
        }
    }

    /** Draws the alert marker at x, y. */
    public void c(final Graphics g, final int x, final int y) {
        a_8.a(g, "!", x, y);
    }

    /** Draws the seconds left at x, y. */
    public void a(final Graphics g, final int x, final int y) {
        a_8.a(g, String.valueOf(a.a_3()), x, y);
    }

    /** Draws a number at x, centred in the height h from y. */
    public void a(final Graphics g, final int value, final int x, final int y, final int h) {
        a_8.a(g, String.valueOf(value), x, y + (h - a_8.a()) / 2);
    }

    /** Adds to the EP total; a negative value takes away. */
    public void a(final int ep) {
        a_6 += ep;
    }

    /** Adds ticks to the timer. */
    public void b(final int ticks) {
        a.a(ticks);
    }

    /** Releases an array: clears the elements of an Object[], recursively. */
    public void a(final Object array) {
        if (array instanceof Object[]) {
            final Object[] items = (Object[]) array;
            for (int n = 0; n < items.length; n++) {
                a(items[n]);
                items[n] = null;
            }
        }
    }
}
