package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The level scene base class: loading and the lifecycle, the level timer, the EP total, the
 * fire-key hint and the marks drawn over a level.
 */
public abstract class Scene extends Screen {

    /** The level timer. */
    public LevelTimer timer;

    /** The time limit in minutes. */
    public int limitMinutes;

    /** Load progress in percent. */
    public int loadProgress;

    /** The stage; the level data is "GTA" + levelNumber. */
    public int levelNumber;

    /** The scene's type. */
    public int sceneType;

    /** The EP total. */
    public int ep;

    /** Whether the alert marker shows. */
    public boolean alertShown;

    /** The text font. */
    public TextFont font;

    /** The name, shown while loading. */
    public final String name;

    private boolean started;
    private boolean paused;

    /** The fire-key hint, its animation and its place. */
    private AnimatedSprite hint;
    /**
     * 39, dim, until setHint() picks another; loadHint() uses whatever was picked.
     */
    private byte hintAnim = 39;
    private int hintX;
    private int hintY;

    /**
     * x, y and difficulty are not kept here. The EP total starts from the MIDlet's running total,
     * and c.end() copies it back.
     */
    public Scene(final String name, final String x, final String y, final c owner, final int stage, final byte type, final byte difficulty) {
        super(owner.canvas);
        this.name = name;
        levelNumber = stage;
        sceneType = type;
        ep = owner.ep;
    }

    /** Loads: makes the font and the timer. */
    public void load() {
        font = new TextFont();
        // limitMinutes must be set before load: 2 minutes at 20 ticks per second gives 2400 ticks,
        // while 0 leaves the time out from the start.
        timer = new LevelTimer(limitMinutes * 60 * GameCanvas.ticksPerSecond);
    }

    /** Starts. */
    public void start() {
        started = true;
    }

    /** Releases. */
    public void release() {
        // The hint's sheet is shared, so it stays cached after this.
        if (hint != null) {
            hint.release();
            hint = null;
        }
    }

    /** Pauses. */
    public void pause() {
        // Pausing only stops the timer through isRunning(); the canvas still calls tick().
        paused = true;
    }

    /** Resumes. */
    public void resume() {
        paused = false;
    }

    /** Whether the scene is started and not paused. */
    public boolean isRunning() {
        return started && !paused;
    }

    /** One tick. */
    public abstract void tick();

    public abstract void paint(Graphics g);

    /** The result: 1 won, -1 lost, 0 going on. */
    public abstract byte result();

    /** A key pressed. */
    public void keyPressed(final int[] keys) {
    }

    /** A key released. */
    public void keyReleased(final int[] keys) {
    }

    /** A key held. */
    public void keyHeld(final int[] keys) {
    }

    public void setListener(final SceneListener listener) {
    }

    public void a(final int a, final String b) {
    }

    /** Loads the fire-key hint. */
    public void loadHint() {
        // Shared, so clearCache() keeps the sheet. The hint loops from step 0.
        hint = new AnimatedSprite("0000", hintAnim, (byte) 0, false, true);
    }

    /** Places the hint. */
    public void placeHint(final int x, final int y) {
        hintX = x;
        hintY = y;
    }

    /** Picks the hint's animation: 37 lit, 39 dim. */
    public void setHint(final byte anim) {
        hintAnim = anim;
        // Restarts only on a change, so calling this each tick does not hold the hint at step 0.
        if (hint != null && hint.animation != anim) {
            hint.startAnimation(anim, (byte) 0, (byte) 0);
        }
    }

    /** Draws the hint and the time left above it. */
    public void drawHint(final Graphics g) {
        if (hint != null) {
            hint.x = hintX;
            hint.y = hintY;
            hint.draw(g);
            // The time goes one font line above the hint; the font and the timer exist only after
            // load().
            drawTimeLeft(g, hintX, hintY - font.getHeight());
        }
    }

    /** Draws the alert marker at x, y. */
    public void drawAlert(final Graphics g, final int x, final int y) {
        font.draw(g, "!", x, y);
    }

    /** Draws the seconds left at x, y. */
    public void drawTimeLeft(final Graphics g, final int x, final int y) {
        font.draw(g, String.valueOf(timer.secondsLeft()), x, y);
    }

    /** Draws a number at x, centred in the height h from y. */
    public void drawNumber(final Graphics g, final int value, final int x, final int y, final int h) {
        // Centring: h 20 and a 14-pixel font put the text 3 pixels below y.
        font.draw(g, String.valueOf(value), x, y + (h - font.getHeight()) / 2);
    }

    /** Adds to the EP total; a negative value takes away. */
    public void addEp(final int ep) {
        this.ep += ep;
    }

    /** Adds ticks to the timer. */
    public void addTicks(final int ticks) {
        timer.add(ticks);
    }

    /** Releases an array: clears the elements of an Object[], recursively. */
    public void releaseArray(final Object array) {
        // Inner arrays are cleared first. An int[] is not an Object[], so an int[][] only loses
        // its rows; the rows are not cleared.
        if (array instanceof Object[]) {
            final Object[] items = (Object[]) array;
            for (int n = 0; n < items.length; n++) {
                releaseArray(items[n]);
                items[n] = null;
            }
        }
    }
}
