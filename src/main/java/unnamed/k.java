package unnamed;

/**
 * The level timer: counts down ticks from its limit while the scene plays.
 */
public final class k {

    /** The ticks left. */
    private int ticks;

    /** Set once the timer is stopped; what is left stays. */
    private boolean stopped;

    public k(final int ticks) {
        this.ticks = ticks;
    }

    /** One tick. */
    public void a() {
        if (!stopped && ticks > 0) {
            ticks--;
        }
    }

    /** Adds ticks. */
    public void a(final int n) {
        ticks += n;
    }

    /** Whole seconds left, 0 only when the time is out. */
    public int a_3() {
        return (ticks + e.a - 1) / e.a;
    }

    /** Stops the timer, keeping what is left. */
    public void b() {
        stopped = true;
    }
}
