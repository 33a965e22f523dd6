/*
 * Kinds of collectible drop, each fixing the data value that getItem puts on its ink-sack stack.
 */
package me.melrora.danmakubattleapi;

public enum ItemType {
	POWER((short)1),
	POINT((short)4),
	FULL_POWER((short)11),
	ONE_UP((short)5);
	
	private final short damage;
	
	private ItemType(short data) {
		damage = data;
	}
	
	public short getDamage() {
		return damage;
	}
}
