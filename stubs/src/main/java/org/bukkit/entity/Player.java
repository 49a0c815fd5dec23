package org.bukkit.entity;

// Stand-in for Bukkit's Player: a command sender with a display name and an inventory.

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player extends CommandSender {
	private final PlayerInventory inventory;

	public Player(String name) {
		super(name);
		inventory = new PlayerInventory(name);
	}

	public String getDisplayName() {
		return getName();
	}

	public PlayerInventory getInventory() {
		return inventory;
	}
}
