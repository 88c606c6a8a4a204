// Stand-in for Paper's API: a task that can cancel itself.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {

    private BukkitTask task;

    public BukkitTask runTaskTimer(JavaPlugin plugin, long delay, long period) {
        return task = plugin.getServer().getScheduler().runTaskTimer(plugin, this, delay, period);
    }

    public void cancel() {
        // Unscheduled, this throws NullPointerException; Paper throws IllegalStateException.
        task.cancel();
    }
}
