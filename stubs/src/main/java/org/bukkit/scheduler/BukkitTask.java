package org.bukkit.scheduler;

// Stand-in for Bukkit's BukkitTask: a scheduled task that can be cancelled.

import org.bukkit.Bukkit;

public class BukkitTask {
	private final Runnable runnable;
	private final long period;
	private long next;

	public BukkitTask(Runnable runnable, long next, long period) {
		this.runnable = runnable;
		this.next = next;
		this.period = period;
	}

	/** Runs the task if it is due at this tick. */
	public void tick(long now) {
		if (next <= now) {
			next += period;
			runnable.run();
		}
	}

	public void cancel() {
		Bukkit.getServer().tasks.remove(this);
	}
}
