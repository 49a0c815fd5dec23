package org.bukkit.command;

// Stand-in for Bukkit's CommandSender: the console, or a player (see Player). What it is sent is
// printed with its name.

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;

public class CommandSender {
	/** Nodes given or taken from this sender alone, as a permissions plug-in would. */
	public final Map<String, Boolean> permissions = new HashMap<>();
	private final String name;
	private boolean op;

	public CommandSender(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isOp() {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	public void sendMessage(String message) {
		Bukkit.getServer().print("[" + name + "] " + message);
	}

	public boolean hasPermission(String node) {
		return permissions.getOrDefault(node, Bukkit.getServer().permissionDefault(node, op));
	}
}
