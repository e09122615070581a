package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * An image cut into frames of equal size, drawn one frame at a time.
 */
public final class j {

    /** The frame width. */
    public int b;

    /** The frame height. */
    public int c;

    private Image image;
    private final int cols;
    private int frame;
    private int x;
    private int y;

    public j(final Image image, final int cols, final int rows) {
        this.image = image;
        this.cols = cols;
        b = image.getWidth() / cols;
        c = image.getHeight() / rows;
    }

    /** Picks a frame, counted row by row. */
    public void a(final int f) {
        frame = f;
    }

    /** Places the frame's top-left corner. */
    public void b(final int x, final int y) {
        this.x = x;
        this.y = y;
    }

    public void a(final Graphics g) {
        g.drawRegion(image, frame % cols * b, frame / cols * c, b, c, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** Releases the image. */
    public void a_3() {
        image = null;
    }
}
