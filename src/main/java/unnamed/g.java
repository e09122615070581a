package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * The screen base class: a scene drawn on a canvas.
 */
public class g {

    /** The canvas that the scene draws on. */
    public Canvas a;

    public g(final Canvas a) {
        this.a = a;
    }
}
