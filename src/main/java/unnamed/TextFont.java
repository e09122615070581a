package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The text font, over the system font.
 */
public final class TextFont {

    /**
     * One font for all text, made with each TextFont.
     */
    private final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    /** The width of a text. */
    public int stringWidth(final String s) {
        return font.stringWidth(s);
    }

    /** The height of a line. */
    public int getHeight() {
        return font.getHeight();
    }

    /** Draws a text with its top-left corner at x, y. */
    public void draw(final Graphics g, final String s, final int x, final int y) {
        g.setFont(font);
        // Always black: it overrides the colour set by earlier drawing, so a caller drawing in
        // colour afterwards must set its colour again.
        g.setColor(0x000000);
        g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
