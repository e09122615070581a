package unnamed;

/**
 * The screen base class: a scene drawn on a canvas.
 */
public class Screen {

    /** The canvas that the scene draws on. */
    public GameCanvas canvas;

    public Screen(final GameCanvas canvas) {
        // Scene passes owner.canvas, so the MIDlet's canvas must exist before any scene is made.
        this.canvas = canvas;
    }
}
