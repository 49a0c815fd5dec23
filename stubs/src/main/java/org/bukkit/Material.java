package org.bukkit;

// Stand-in for Bukkit's Material: the items that the plug-ins and their shipped configs name, by
// their Minecraft ids.

public enum Material {
	WOOL(35), DIAMOND(264), IRON_INGOT(265), GOLD_INGOT(266);

	private final int id;

	Material(int id) {
		this.id = id;
	}

	/** The material with this id, or null. */
	public static Material getMaterial(int id) {
		for (Material material : values()) {
			if (material.id == id) {
				return material;
			}
		}
		return null;
	}
}
