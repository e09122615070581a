package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules the minigames rest on: a sprite's steps, plays and keep, the level data, the timer. */
public class RulesTest {

    /** Ticks a sprite n times. */
    private static void ticks(final i s, final int n) {
        for (int k = 0; k < n; k++) {
            s.a();
        }
    }

    @Test
    public void stepsMoveOnWhenTheirTicksAreSpentAndLoopsStartAgain() throws Exception {
        Game.start();
        // "0203" anim 0: 5 steps of 10 ticks
        final i s = new i("0203", (byte) 0, (byte) 0, false);
        ticks(s, 9);
        assertEquals(0, s.b_3);
        ticks(s, 1);
        assertEquals(1, s.b_3);
        s.c();
        ticks(s, 30);
        assertEquals(1, s.b_3);
        s.b();
        ticks(s, 40);
        assertEquals(0, s.b_3);
        assertFalse(s.a_8);
    }

    @Test
    public void playsEndOnTheLastStepAndSetFinished() throws Exception {
        Game.start();
        // "0203" anim 1: 3 steps of 4 ticks, played twice
        final i s = new i("0203", (byte) 0, (byte) 0, false);
        s.a((byte) 1, (byte) 0, (byte) 2);
        ticks(s, 12);
        assertEquals(0, s.b_3);
        assertFalse(s.a_8);
        ticks(s, 11);
        assertEquals(2, s.b_3);
        assertFalse(s.a_8);
        ticks(s, 1);
        assertTrue(s.a_8);
        ticks(s, 20);
        assertEquals(2, s.b_3);
        s.a((byte) 1, (byte) 0, (byte) 1);
        assertFalse(s.a_8);
        assertEquals(0, s.b_3);
    }

    @Test
    public void keepCarriesTheStepAndItsTicksOrTheLastStepOfAShorterAnimation() throws Exception {
        Game.start();
        final i s = new i("0203", (byte) 0, (byte) 0, false);
        ticks(s, 35);
        // anim 2 is 5 steps of 10 too: step 3, 5 ticks spent
        s.a((byte) 2, (byte) 1, (byte) 0);
        assertEquals(3, s.b_3);
        ticks(s, 5);
        assertEquals(4, s.b_3);
        // anim 1 has 3 steps
        s.a((byte) 1, (byte) 1, (byte) 1);
        assertEquals(2, s.b_3);
        s.a((byte) 0, (byte) 0, (byte) 1);
        assertEquals(0, s.b_3);
    }

    @Test
    public void levelDataIsLayersOfRowsSplitByBlankLines() {
        final int[][][][] data = e.a("1 2 30\r\n4 5 6\r\n\r\n7\n\n".getBytes());
        assertEquals(1, data.length);
        assertEquals(2, data[0].length);
        assertArrayEquals(new int[][] { { 1, 2, 30 }, { 4, 5, 6 } }, data[0][0]);
        assertArrayEquals(new int[][] { { 7 } }, data[0][1]);
    }

    @Test
    public void theTimerCountsWholeSecondsDownAndStops() {
        final k timer = new k(2 * e.a + 1);
        assertEquals(3, timer.a_3());
        timer.a();
        assertEquals(2, timer.a_3());
        timer.a(e.a);
        assertEquals(3, timer.a_3());
        timer.b();
        timer.a();
        assertEquals(3, timer.a_3());
        final k out = new k(1);
        out.a();
        out.a();
        assertEquals(0, out.a_3());
    }
}
