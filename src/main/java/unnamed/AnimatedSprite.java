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
public final class AnimatedSprite {

    /** Loaded sheets by name: the image, the data and whether clearCache() keeps it. */
    private static Hashtable sheets = new Hashtable();

    /** x of the top-left corner. */
    public int x;

    /** y of the top-left corner. */
    public int y;

    /** The animation. */
    public int animation;

    /** The step within the animation. */
    public int step;

    /** Set once the animation's last play is over. */
    public boolean finished;

    /** Visible. */
    public boolean visible = true;

    /** Drawn mirrored, where the sheet may be. */
    public boolean mirrored;

    /**
     * Null after release(); draw() then draws nothing.
     */
    private Image image;

    /** [0] the frame width and height; [1 + n] animation n as frame, ticks pairs. */
    private final int[][] data;

    /**
     * Whether this sheet may be mirrored; draw() mirrors only when both this and mirrored are set.
     */
    private final boolean mirror;
    private boolean playing = true;
    private int ticks;
    private int plays;
    private int played;

    public AnimatedSprite(final String sheet, final byte anim, final byte keep, final boolean mirror) {
        this(sheet, anim, keep, mirror, false);
    }

    public AnimatedSprite(final String sheet, final byte anim, final byte keep, final boolean mirror, final boolean shared) {
        // All sprites of one sheet name share one image and one data array.
        Object[] s = (Object[]) sheets.get(sheet);
        if (s == null) {
            // Only layer 0 of the data file is kept, so the size row and the animation rows must
            // have no blank line between them. A new entry starts as not shared.
            s = new Object[] { GameCanvas.image(sheet), GameCanvas.parseLevel(GameCanvas.resource(sheet + ".txt"))[0][0], Boolean.FALSE };
            sheets.put(sheet, s);
        }
        // Never set back to FALSE: once any sprite marks a sheet shared, clearCache() keeps it.
        if (shared) {
            s[2] = Boolean.TRUE;
        }
        image = (Image) s[0];
        data = (int[][]) s[1];
        this.mirror = mirror;
        // Starts at step 0 and loops, since plays is 0.
        startAnimation(anim, keep, (byte) 0);
    }

    /**
     * Starts an animation and plays it. keep 1 keeps the current step and its ticks (the last step
     * of a shorter animation), 0 starts at step 0; plays 0 loops, n plays it n times.
     */
    public void startAnimation(final byte anim, final byte keep, final byte plays) {
        // The number of frame, tick pairs less one: a row "3 2 4 2 5 1" has 3 steps, so last is 2.
        final int last = data[1 + anim].length / 2 - 1;
        if (keep == 0) {
            step = 0;
            ticks = 0;
        } else if (step > last) {
            step = last;
        }
        animation = anim;
        this.plays = plays;
        played = 0;
        finished = false;
        playing = true;
    }

    /** Jumps to a step. */
    public void setStep(final int step) {
        this.step = step;
        ticks = 0;
    }

    /** Plays. */
    public void play() {
        playing = true;
    }

    /** Stops; the step holds. */
    public void stop() {
        playing = false;
    }

    /** One tick: the step moves on once its ticks are spent; after the last play the last step holds. */
    public void tick() {
        if (!playing || finished) {
            return;
        }
        final int[] anim = data[1 + animation];
        // A step with a count of 2 shows for 2 ticks; a count of 0 or 1 moves on every tick.
        if (++ticks < anim[step * 2 + 1]) {
            return;
        }
        ticks = 0;
        if (step < anim.length / 2 - 1) {
            step++;
        } else if (plays == 0 || ++played < plays) {
            step = 0;
        } else {
            finished = true;
        }
    }

    public void draw(final Graphics g) {
        if (visible && image != null) {
            // The frames lie in one row, so the source x is the frame index times the width and y
            // is always 0.
            g.drawRegion(image, data[1 + animation][step * 2] * getWidth(), 0, getWidth(), getHeight(), mirror && mirrored ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
                    x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** Whether the frame overlaps the rectangle x, y, w, h. */
    public boolean overlaps(final int x, final int y, final int w, final int h) {
        // Edges are exclusive, so rectangles that only touch do not overlap.
        return this.x < x + w && x < this.x + getWidth() && this.y < y + h && y < this.y + getHeight();
    }

    /** The frame width. */
    public int getWidth() {
        return data[0][0];
    }

    /** The frame height. */
    public int getHeight() {
        return data[0][1];
    }

    /** Releases the sprite. */
    public void release() {
        image = null;
    }

    /** Clears the sheet cache but for the shared sheets. */
    public static void clearCache() {
        final Hashtable kept = new Hashtable();
        for (Enumeration names = sheets.keys(); names.hasMoreElements();) {
            final Object name = names.nextElement();
            final Object[] s = (Object[]) sheets.get(name);
            // An identity test is enough, since the slot only ever holds Boolean.TRUE or
            // Boolean.FALSE.
            if (s[2] == Boolean.TRUE) {
                kept.put(name, s);
            }
        }
        // Sprites already made keep their image and data. Only the lookup is dropped, so the next
        // sprite of a dropped sheet loads it again.
        sheets = kept;
    }
}
