/*
 * Plays mode 3 at difficulty 0 through the headless MIDlet, feeding keys one tick at a time, then
 * checks that the scene ends completed and that the EP total set before it drops from 100 to 70.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Mode 3, the count. */
public class CountTest {

    @Test
    public void countsToTheEndAndLosesEpForEachMiss() throws Exception {
        Game.start();
        Game.midlet.ep = 100;
        // Entry 9 is 3 * 3 + 0, so MODES[3], mode 3, at difficulty 0.
        final LevelScene scene = Game.pick(9);
        final int total = (Integer) Game.get(scene, "shotTotal");
        // two short on easy, 15 EP each; down takes one back
        for (int k = 0; k < total - 1; k++) {
            Game.press(k % 2 == 0 ? -1 : -5);
            Game.tick();
            // The canvas handles this queued release only on the next tick, so each press gets a
            // tick of its own.
            Game.release(k % 2 == 0 ? -1 : -5);
        }
        Game.press(-2);
        Game.tick();
        Game.release(-2);
        assertTrue(Game.play(5000, () -> { }));
        assertTrue(Game.result().startsWith("Completed!"));
        assertEquals(70, Game.midlet.ep);
    }
}
