package unnamed;

/**
 * The level timer: counts down ticks from its limit while the scene plays.
 */
public final class LevelTimer {

    /** The ticks left. */
    private int ticks;

    /** Set once the timer is stopped; what is left stays. */
    private boolean stopped;

    public LevelTimer(final int ticks) {
        this.ticks = ticks;
    }

    /** One tick. */
    public void tick() {
        // Stops at 0; once stopped, the count holds.
        if (!stopped && ticks > 0) {
            ticks--;
        }
    }

    /** Adds ticks. */
    public void add(final int n) {
        // Works even when stopped, and a negative n can take the count below 0.
        ticks += n;
    }

    /** Whole seconds left, 0 only when the time is out. */
    public int secondsLeft() {
        // Rounds up: 21 ticks at 20 per second show 2, 1 tick shows 1, and only 0 shows 0.
        return (ticks + GameCanvas.ticksPerSecond - 1) / GameCanvas.ticksPerSecond;
    }

    /** Stops the timer, keeping what is left. */
    public void stop() {
        stopped = true;
    }
}
