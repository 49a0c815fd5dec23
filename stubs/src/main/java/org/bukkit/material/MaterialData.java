package org.bukkit.material;

// Stand-in for Bukkit's MaterialData: the data value that an item carries.

public class MaterialData {
	private final byte data;

	public MaterialData(int data) {
		this.data = (byte) data;
	}

	public byte getData() {
		return data;
	}
}
