/*
 * Holds material, amount and data; toString prints "amount type:data" (":data" only when nonzero),
 * unlike Bukkit's "ItemStack{TYPE x amount}" text.
 */
package org.bukkit.inventory;

// Stand-in for Bukkit's ItemStack: a material, an amount and a data (durability) value.

import org.bukkit.Material;
import org.bukkit.material.MaterialData;

public class ItemStack {
	private final Material type;
	private final int amount;
	private short data;

	public ItemStack(int id, int amount) {
		this(Material.getMaterial(id), amount);
	}

	public ItemStack(Material type, int amount) {
		this.type = type;
		this.amount = amount;
	}

	public void setDurability(short durability) {
		data = durability;
	}

	public void setData(MaterialData materialData) {
		data = materialData.getData();
	}

	public Material getType() {
		return type;
	}

	public int getAmount() {
		return amount;
	}

	@Override
	public String toString() {
		return amount + " " + type + (data == 0 ? "" : ":" + data);
	}
}
