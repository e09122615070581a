package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * An image cut into frames of equal size, drawn one frame at a time.
 */
public final class FramedImage {

    /** The frame width. */
    public int frameWidth;

    /** The frame height. */
    public int frameHeight;

    private Image image;
    private final int cols;
    private int frame;
    private int x;
    private int y;

    public FramedImage(final Image image, final int cols, final int rows) {
        this.image = image;
        this.cols = cols;
        // Integer division: a 100-pixel-wide image in 3 columns gives 33-wide frames, and the last
        // pixel is never drawn.
        frameWidth = image.getWidth() / cols;
        frameHeight = image.getHeight() / rows;
    }

    /** Picks a frame, counted row by row. */
    public void setFrame(final int f) {
        frame = f;
    }

    /** Places the frame's top-left corner. */
    public void setPosition(final int x, final int y) {
        this.x = x;
        this.y = y;
    }

    public void draw(final Graphics g) {
        // With 3 columns, frame 5 is column 5 % 3 = 2 of row 5 / 3 = 1.
        g.drawRegion(image, frame % cols * frameWidth, frame / cols * frameHeight, frameWidth, frameHeight, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** Releases the image. */
    public void release() {
        image = null;
    }
}
