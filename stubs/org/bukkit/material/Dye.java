// Bukkit stand-in.
package org.bukkit.material;

import org.bukkit.DyeColor;

/**
 * Data outside the dye range throws here, while Bukkit's lookup gives null.
 */
public class Dye {
	private final short data;

	public Dye(short data) {
		this.data = data;
	}

	public DyeColor getColor() {
		return DyeColor.values()[15 - data];
	}
}
