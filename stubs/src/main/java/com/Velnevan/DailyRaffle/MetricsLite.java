package com.Velnevan.DailyRaffle;

// Stand-in for MetricsLite, the client of a plug-in statistics service that can't be reached from
// here: it sends nothing.

import java.io.IOException;

import org.bukkit.plugin.java.JavaPlugin;

public class MetricsLite {
	public MetricsLite(JavaPlugin plugin) throws IOException {
	}

	public void start() {
	}
}
