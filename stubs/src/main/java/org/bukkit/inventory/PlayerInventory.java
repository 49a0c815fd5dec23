package org.bukkit.inventory;

// Stand-in for Bukkit's PlayerInventory: a player's Inventory.

public class PlayerInventory extends Inventory {
	public PlayerInventory(String owner) {
		super(owner);
	}
}
