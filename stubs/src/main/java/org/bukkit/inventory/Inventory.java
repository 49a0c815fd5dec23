package org.bukkit.inventory;

// Stand-in for Bukkit's Inventory: 36 slots of one stack each. What is put in is printed.

import org.bukkit.Bukkit;

public class Inventory {
	private final String owner;
	private final ItemStack[] slots = new ItemStack[36];

	public Inventory(String owner) {
		this.owner = owner;
	}

	/** The first free slot, or -1 when the inventory is full. */
	public int firstEmpty() {
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] == null) {
				return i;
			}
		}
		return -1;
	}

	public void addItem(ItemStack item) {
		int slot = firstEmpty();
		if (slot != -1) {
			slots[slot] = item;
			Bukkit.getServer().print("[Item] " + owner + " got " + item);
		}
	}
}
