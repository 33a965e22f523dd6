/*
 * A named shot that the plugin fires on left click, with the player's power: onFocusLaunch while
 * sneaking, otherwise onLaunch.
 */
package me.melrora.danmakubattleapi;

import org.bukkit.entity.Player;

public interface ShotType {
	public String getName();
	public void onLaunch(Player player, int power);
	public void onFocusLaunch(Player player, int power);
}
