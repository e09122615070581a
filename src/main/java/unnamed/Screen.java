package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * The screen base class: a scene drawn on a canvas.
 */
public class Screen {

    /** The canvas that the scene draws on. */
    public Canvas canvas;

    public Screen(final Canvas canvas) {
        this.canvas = canvas;
    }
}
