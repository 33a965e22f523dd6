// Bukkit stand-in.
package org.bukkit.event.entity;

import org.bukkit.entity.Player;

public class PlayerDeathEvent extends EntityDeathEvent {
	private int newExp, newLevel;
	private boolean keepLevel;

	public PlayerDeathEvent(Player player) {
		super(player);
	}

	public Player getEntity() { return (Player)super.getEntity(); }
	public int getNewExp() { return newExp; }
	public void setNewExp(int exp) { newExp = exp; }
	public int getNewLevel() { return newLevel; }
	public void setNewLevel(int level) { newLevel = level; }
	public boolean getKeepLevel() { return keepLevel; }
	public void setKeepLevel(boolean keep) { keepLevel = keep; }
}
