package org.bukkit.scheduler;

// Stand-in for Bukkit's BukkitRunnable: a task that the stand-in server's scheduler runs.

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
	/** Runs this task after delay ticks, then every period ticks, until it is cancelled. */
	public BukkitTask runTaskTimer(JavaPlugin plugin, long delay, long period) {
		return plugin.getServer().runTaskTimer(this, delay, period);
	}
}
