// Stand-in for Paper's API: a scheduled task, run by the server's ticks.
package org.bukkit.scheduler;

public class BukkitTask {

    private final Runnable task;
    private final long period;
    private long next;
    private boolean cancelled;

    /** Runs first on tick next, then every period ticks; a period of 0 runs once. */
    public BukkitTask(Runnable task, long next, long period) {
        this.task = task;
        this.next = next;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void tick(long tick) {
        if (cancelled || tick < next) {
            return;
        }
        if (period > 0) {
            next = tick + period;
        } else {
            cancelled = true;
        }
        task.run();
    }
}
