// Bukkit stand-in.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.material.Dye;

public class ItemStack {
	private final Material type;
	private final short damage;
	private ItemMeta meta;

	/**
	 * The amount is ignored.
	 */
	public ItemStack(Material type, int amount, short damage) {
		this.type = type;
		this.damage = damage;
	}

	public Material getType() { return type; }
	public Dye getData() { return new Dye(damage); }
	public boolean hasItemMeta() { return meta != null; }
	/**
	 * Returns the stored meta itself, where Bukkit returns a copy.
	 */
	public ItemMeta getItemMeta() { return meta == null ? new ItemMeta() : meta; }
	public void setItemMeta(ItemMeta meta) { this.meta = meta; }
}
