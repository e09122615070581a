/*
 * Plays mode 1 through level entry 3 twice: once holding fire only while the watcher (sprites[1])
 * is not looking, expecting a win, and once holding fire from the start, expecting a loss. Once
 * the result state is set, each callback sleeps 5 ms so that real time passes before the result
 * shows.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Mode 1, the watcher. */
public class WatcherTest {

    @Test
    public void winsByMovingOnlyWhileTheWatcherLooksAway() throws Exception {
        final LevelScene scene = Game.pick(3);
        final AnimatedSprite watcher = ((AnimatedSprite[]) Game.get(scene, "sprites"))[1];
        final int[] held = { 0 };
        final long[] won = { 0 };
        assertTrue(Game.play(3000, () -> {
            if ((Integer) Game.get(scene, "resultState") == 1) {
                // Only the first callback that sees state 1 records the time.
                won[0] = won[0] == 0 ? System.currentTimeMillis() : won[0];
                Thread.sleep(5);
            }
            // The watcher counts as looking in anim 0 after its first step, in anim 2 during its
            // first two steps, and in all of anim 1.
            final boolean looking = watcher.animation == 0 && watcher.step > 0 || watcher.animation == 2 && watcher.step < 2 || watcher.animation == 1;
            held[0] = Game.hold(held[0], looking || scene.alertShown ? 0 : -5);
        }));
        // the win, like the loss, shows 3 s after the block gets out
        assertTrue(won[0] != 0 && System.currentTimeMillis() - won[0] >= 3000);
        assertTrue(Game.result().startsWith("Completed!"));
    }

    @Test
    public void losesByHoldingFireThroughout() throws Exception {
        final LevelScene scene = Game.pick(3);
        Game.tick();
        // Fire goes down after one tick and is never released.
        Game.press(-5);
        // the loss shows 3 s after the watcher's turn
        assertTrue(Game.play(3000, () -> {
            if ((Integer) Game.get(scene, "resultState") == 2) {
                Thread.sleep(5);
            }
        }));
        assertTrue(Game.result(), Game.result().startsWith("Failed"));
    }
}
