package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: the menu of minigames and difficulties, the scene it starts, the result it shows and
 * the EP total it keeps across minigames.
 */
public final class c extends MIDlet implements CommandListener {

    /** The minigames, as LevelScene's modes; the menu holds each at difficulties 0, 1 and 2. */
    private static final byte[] MODES = { 0, 1, 2, 3, 6, 10 };

    /** The canvas that plays the scenes. */
    public GameCanvas canvas;

    /** The player's EP total. */
    public int ep;

    private List menu;
    private Command exit;

    protected void startApp() {
        // startApp() runs again after a pause; the menu is built only the first time.
        if (menu == null) {
            canvas = new GameCanvas(this);
            menu = new List(canvas.text("TITLE"), List.IMPLICIT);
            for (int m = 0; m < MODES.length; m++) {
                for (int d = 0; d < 3; d++) {
                    // Entry n is minigame n / 3 at difficulty n % 3, the order that
                    // commandAction() reads back.
                    menu.append(canvas.text("M" + MODES[m]) + " - " + canvas.text("D" + d), null);
                }
            }
            exit = new Command(canvas.text("EXIT"), Command.EXIT, 1);
            menu.addCommand(exit);
            menu.setCommandListener(this);
            Display.getDisplay(this).setCurrent(menu);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(final boolean unconditional) {
        if (canvas != null) {
            // play(null) ends the loop thread without starting another.
            canvas.play(null);
        }
    }

    /** Exit, or the picked minigame at the picked difficulty. */
    public void commandAction(final Command cmd, final Displayable s) {
        if (cmd == exit) {
            destroyApp(true);
            notifyDestroyed();
            return;
        }
        final int n = menu.getSelectedIndex();
        // The menu text becomes the scene's name, shown while it loads and as the title of its
        // result.
        canvas.play(new LevelScene(menu.getString(n), this, MODES[n / 3], (byte) (n % 3), MODES[n / 3], 0));
        Display.getDisplay(this).setCurrent(canvas);
    }

    /** Ends a scene: releases it, keeps its EP total, shows the result, then the menu. */
    void end(final Scene s, final byte result) {
        s.release();
        // Copied back, so the next minigame starts from this total.
        ep = s.ep;
        final Alert alert = new Alert(s.name, canvas.text(result > 0 ? "COMPLETED" : "FAILED") + "\n" + canvas.text("EP") + " " + ep, null, null);
        // Shows for 3000 ms, then the menu comes back.
        alert.setTimeout(3000);
        Display.getDisplay(this).setCurrent(alert, menu);
    }
}
