package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Mode 6, the stomp. */
public class StompTest {

    @Test
    public void losesByStandingStill() throws Exception {
        Game.pick(12);
        assertTrue(Game.play(3000, () -> { }));
        assertTrue(Game.result().startsWith("Failed"));
    }

    /**
     * One try: jump so as to land on each mob as it passes, or over it, then over the boss, moving
     * left in the air until past it.
     */
    private static boolean tryToWin() throws Exception {
        final LevelScene scene = Game.pick(12);
        final int[][] at = (int[][]) Game.get(scene, "positions");
        final int[][] mobs = (int[][]) Game.get(scene, "spawnTable");
        final int[] held = { 0 };
        Game.play(6000, () -> {
            final int x = at[0][0];
            final boolean ground = !(Boolean) Game.get(scene, "inAttack");
            boolean jump = false;
            for (int m = 0; m < mobs.length; m++) {
                final int mob = at[mobs[m][0]][0];
                // land on it 16 ticks on, at 5 px a tick, or leap over it before it comes too near
                jump |= mobs[m][2] == 0 && (mobs[m][1] == 0 ? mob > x - 135 && mob < x - 50 : mob > x - 3 && mob < x + 75);
            }
            final boolean boss = at[12][0] > x - 85 && at[12][0] < x;
            int key = 0;
            if (ground && (jump || boss)) {
                key = -1;
            } else if (!ground && at[12][0] > x - 120) {
                key = -3;
            } else if (ground && x < 110) {
                key = -4;
            }
            held[0] = Game.hold(held[0], key);
        });
        return Game.over() && Game.result().startsWith("Completed!");
    }

    @Test
    public void winsByStompingTheMobsAndPassingTheBoss() throws Exception {
        assertTrue(Game.tries(5, StompTest::tryToWin));
    }
}
