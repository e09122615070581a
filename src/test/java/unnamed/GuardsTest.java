package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Mode 2, the guards. */
public class GuardsTest {

    private LevelScene scene;
    private int held;

    /** Holds a key until the hero's top-left cell has the value wanted on the axis; false if caught. */
    private boolean walk(final int key, final int axis, final int cell) throws Exception {
        held = Game.hold(held, key);
        for (int k = 0; k < 200 && !(Boolean) Game.get(scene, "caught") && ((int[][]) Game.get(scene, "gridCells"))[0][axis] != cell; k++) {
            Game.tick();
        }
        held = Game.hold(held, 0);
        Game.tick();
        return !(Boolean) Game.get(scene, "caught");
    }

    /** Whether guard 0 or 1 is near the hero. */
    private boolean near() throws Exception {
        final int[][] guards = (int[][]) Game.get(scene, "enemyGrid");
        final int[] hero = Game.ints(scene, "heroGridPos");
        return Math.abs(guards[0][0] - hero[0]) + Math.abs(guards[0][1] - hero[1]) < 130
                || Math.abs(guards[1][0] - hero[0]) + Math.abs(guards[1][1] - hero[1]) < 130;
    }

    /**
     * One try: up to guard 2's row, wait for it ahead and walking away with no other guard near,
     * take it down, hide where no guard looks, hold fire.
     */
    private boolean tryToWin() throws Exception {
        scene = Game.pick(6);
        held = 0;
        walk(-1, 1, 36);
        walk(-4, 0, 1);
        final AnimatedSprite hint = (AnimatedSprite) Game.get(scene, "hint");
        for (int k = 0; k < 6000 && (hint.animation != 37 || near()); k++) {
            Game.tick();
        }
        Game.press(-5);
        Game.tick();
        Game.release(-5);
        Game.ticks(20);
        if ((Integer) Game.get(scene, "subState") != 1) {
            return false;
        }
        // a cell that no guard's view reaches
        if (!walk(-2, 1, 48) || !walk(-4, 0, 10)) {
            return false;
        }
        Game.press(-5);
        Game.play(1000, () -> { });
        return Game.over() && Game.result().startsWith("Completed!");
    }

    @Test
    public void winsByTakingGuard2DownThenHoldingFire() throws Exception {
        assertTrue(Game.tries(8, this::tryToWin));
    }

    @Test
    public void losesByPressingFireInAGuardsView() throws Exception {
        scene = Game.pick(6);
        final int[] ticks = { 0 };
        assertTrue(Game.play(6000, () -> {
            if (!(Boolean) Game.get(scene, "caught") && ticks[0]++ % 10 == 0) {
                Game.press(-5);
                Game.tick();
                Game.release(-5);
            }
        }));
        assertTrue(Game.result().startsWith("Failed"));
    }
}
