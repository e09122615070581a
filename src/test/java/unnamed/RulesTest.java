/*
 * Checks the engine rules the minigame tests rely on: how an AnimatedSprite moves through its
 * steps, how a counted play ends, how the keep option carries a step into another animation, how
 * GameCanvas.parseLevel splits level text, and how LevelTimer counts seconds. Each sprite test
 * calls Game.start() before building its sprite.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules the minigames rest on: a sprite's steps, plays and keep, the level data, the timer. */
public class RulesTest {

    /** Ticks a sprite n times. */
    private static void ticks(final AnimatedSprite s, final int n) {
        for (int k = 0; k < n; k++) {
            s.tick();
        }
    }

    @Test
    public void stepsMoveOnWhenTheirTicksAreSpentAndLoopsStartAgain() throws Exception {
        Game.start();
        // "0203" anim 0: 5 steps of 10 ticks
        final AnimatedSprite s = new AnimatedSprite("0203", (byte) 0, (byte) 0, false);
        ticks(s, 9);
        assertEquals(0, s.step);
        // The tenth tick uses up step 0's 10 ticks.
        ticks(s, 1);
        assertEquals(1, s.step);
        s.stop();
        // Stopped, the sprite stays on step 1 through 30 ticks.
        ticks(s, 30);
        assertEquals(1, s.step);
        s.play();
        // Steps 1 to 4 take 40 ticks, then the loop wraps to step 0 and finished stays false.
        ticks(s, 40);
        assertEquals(0, s.step);
        assertFalse(s.finished);
    }

    @Test
    public void playsEndOnTheLastStepAndSetFinished() throws Exception {
        Game.start();
        // "0203" anim 1: 3 steps of 4 ticks, played twice
        final AnimatedSprite s = new AnimatedSprite("0203", (byte) 0, (byte) 0, false);
        s.startAnimation((byte) 1, (byte) 0, (byte) 2);
        // One play is 3 steps of 4 ticks, so 12 ticks start the second play at step 0.
        ticks(s, 12);
        assertEquals(0, s.step);
        assertFalse(s.finished);
        ticks(s, 11);
        assertEquals(2, s.step);
        assertFalse(s.finished);
        // Tick 24 ends the last step of the last play.
        ticks(s, 1);
        assertTrue(s.finished);
        // Once finished, the sprite holds its last step.
        ticks(s, 20);
        assertEquals(2, s.step);
        // Starting again clears finished and, with keep 0, restarts at step 0.
        s.startAnimation((byte) 1, (byte) 0, (byte) 1);
        assertFalse(s.finished);
        assertEquals(0, s.step);
    }

    @Test
    public void keepCarriesTheStepAndItsTicksOrTheLastStepOfAShorterAnimation() throws Exception {
        Game.start();
        final AnimatedSprite s = new AnimatedSprite("0203", (byte) 0, (byte) 0, false);
        ticks(s, 35);
        // anim 2 is 5 steps of 10 too: step 3, 5 ticks spent
        s.startAnimation((byte) 2, (byte) 1, (byte) 0);
        assertEquals(3, s.step);
        // The 5 ticks left on step 3 were carried over, so 5 more reach step 4.
        ticks(s, 5);
        assertEquals(4, s.step);
        // anim 1 has 3 steps
        s.startAnimation((byte) 1, (byte) 1, (byte) 1);
        // Step 4 is past anim 1's end, so the last step, 2, is used.
        assertEquals(2, s.step);
        s.startAnimation((byte) 0, (byte) 0, (byte) 1);
        assertEquals(0, s.step);
    }

    @Test
    public void levelDataIsLayersOfRowsSplitByBlankLines() {
        // Lines end in both CRLF and LF, and numbers can have several digits; a blank line ends a
        // layer, and the trailing blank line adds no empty layer.
        final int[][][][] data = GameCanvas.parseLevel("1 2 30\r\n4 5 6\r\n\r\n7\n\n".getBytes());
        assertEquals(1, data.length);
        assertEquals(2, data[0].length);
        assertArrayEquals(new int[][] { { 1, 2, 30 }, { 4, 5, 6 } }, data[0][0]);
        assertArrayEquals(new int[][] { { 7 } }, data[0][1]);
    }

    @Test
    public void theTimerCountsWholeSecondsDownAndStops() {
        final LevelTimer timer = new LevelTimer(2 * GameCanvas.ticksPerSecond + 1);
        // Two seconds plus one tick counts as 3: a part second is rounded up.
        assertEquals(3, timer.secondsLeft());
        timer.tick();
        assertEquals(2, timer.secondsLeft());
        timer.add(GameCanvas.ticksPerSecond);
        assertEquals(3, timer.secondsLeft());
        timer.stop();
        timer.tick();
        assertEquals(3, timer.secondsLeft());
        final LevelTimer out = new LevelTimer(1);
        // The second tick does not push the count below 0.
        out.tick();
        out.tick();
        assertEquals(0, out.secondsLeft());
    }
}
