package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Mode 0, the pump. */
public class PumpTest {

    /** Plays mode 0: keeps just left of the walker, then holds fire while it stops; lets go at "!" unless told to hold on. */
    private static void play(final int entry, final boolean holdOn) throws Exception {
        final LevelScene scene = Game.pick(entry);
        final int[] held = { 0 };
        assertTrue(Game.play(6000, () -> {
            final int player = Game.ints(scene, "playerPos")[0];
            final int walker = Game.ints(scene, "walkerPos")[0];
            final boolean still = (Integer) Game.get(scene, "sideSpeedIndex") == 3;
            final boolean inPlace = player > walker - 15 && player < walker;
            int key = 0;
            if ((Boolean) Game.get(scene, "walkerEngaged") && inPlace && (still || held[0] == -5)) {
                key = scene.alertShown && !holdOn ? 0 : -5;
            } else if (player < walker - 20 + (still ? 10 : 0)) {
                key = -4;
            } else if (player > walker - 5 - (still ? 5 : 0)) {
                key = -3;
            }
            held[0] = Game.hold(held[0], key);
        }));
    }

    @Test
    public void winsByPumping() throws Exception {
        play(0, false);
        assertTrue(Game.result().startsWith("Completed!"));
    }

    @Test
    public void keepsThePipesOnTheSideTheyComeFromAndTheEnemyOnTheScrolledMap() throws Exception {
        final LevelScene scene = Game.pick(0);
        final TileMap map = (TileMap) Game.get(scene, "tileMap");
        for (int k = 0; k < 300; k++) {
            // the map starts scrolled: the walker's screen x at the tick decides, as when pumping
            final int walker = Game.ints(scene, "walkerPos")[0] + map.getX();
            Game.tick();
            if (walker <= 120) {
                assertEquals(256, Game.ints(scene, "pipeB")[0]);
            }
            // the enemy turns at the map's left edge, one 3 px step past it at most
            assertTrue(Game.ints(scene, "enemyPos")[0] > -3);
        }
    }

    @Test
    public void losesByHoldingFireThroughTheTurn() throws Exception {
        play(2, true);
        assertTrue(Game.result().startsWith("Failed"));
    }
}
