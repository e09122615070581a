package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Mode 10, the dodge. */
public class DodgeTest {

    @Test
    public void losesToHitsDownLow() throws Exception {
        Game.pick(15);
        Game.press(-2);
        // 6000 ticks are 300 seconds at 20 ticks per second.
        assertTrue(Game.play(6000, () -> { }));
        assertTrue(Game.result().startsWith("Failed"));
    }

    /** One try: climbs back up, and when a shot is fired switches to the lane farther from where it goes. */
    private static boolean tryToWin() throws Exception {
        final LevelScene scene = Game.pick(15);
        // Read once. The lambda sees later values only if the scene writes into these same arrays.
        final int[] ship = Game.ints(scene, "shipPos");
        final int[][] bullet = (int[][]) Game.get(scene, "bulletData");
        final int[] held = { 0 };
        final boolean[] dodged = { false };
        Game.play(6000, () -> {
            final boolean shot = (Boolean) Game.get(scene, "bulletActive");
            final int lane = (Integer) Game.get(scene, "laneIndex");
            int key = 0;
            if (shot && !dodged[0]) {
                // where the shot crosses the ship's height, against the ship's middle
                final int at = bullet[0][0] + bullet[0][3] * (bullet[0][1] - ship[1]) / Math.max(1, -bullet[0][4]);
                // Lane 2 always takes -3 and lane 0 always -4. Lane 1 picks by whether the shot
                // crosses right of the ship's x + 24.
                key = lane == 2 || lane == 1 && at > ship[0] + 24 ? -3 : -4;
                // One switch per shot; it is cleared once no shot is out.
                dodged[0] = true;
            } else if (!shot && ship[1] > 10 && !(Boolean) Game.get(scene, "switchingLane")) {
                key = -1;
            }
            if (!shot) {
                dodged[0] = false;
            }

            // Key 0 releases the held key.
            held[0] = Game.hold(held[0], key);
        });
        // Needs both the end and the won text, so a loss or a try that runs out of ticks counts as
        // a miss.
        return Game.over() && Game.result().startsWith("Completed!");
    }

    @Test
    public void winsByDodgingUntilTheTimeIsOut() throws Exception {
        // Up to 5 tries, since the shots come at random.
        assertTrue(Game.tries(5, DodgeTest::tryToWin));
    }
}
