// Bukkit stand-in.
package org.bukkit.entity;

import java.util.*;

import net.minecraft.server.PlayerConnection;
import org.bukkit.*;

public class Player extends Entity {
	public final Set<String> permissions = new HashSet<String>();
	public final List<String> messages = new ArrayList<String>();
	public final PlayerConnection playerConnection = new PlayerConnection();
	private float exp;
	private int level;
	private double health = 20;
	private boolean sneaking;

	public Player(Location location) {
		super(EntityType.PLAYER, location);
	}

	public Player getHandle() { return this; }
	public boolean hasPermission(String name) { return permissions.contains(name); }
	public void sendMessage(String message) { messages.add(message); }
	/**
	 * Empty body; Bukkit plays the sound to the player.
	 */
	public void playSound(Location location, Sound sound, float volume, float pitch) {}
	/**
	 * Returns the feet location; Bukkit adds the eye height.
	 */
	public Location getEyeLocation() { return getLocation(); }
	public float getExp() { return exp; }
	public void setExp(float exp) { this.exp = exp; }
	public int getLevel() { return level; }
	public void setLevel(int level) { this.level = level; }
	public double getHealth() { return health; }
	/**
	 * No range check; Bukkit throws for health below 0 or above the maximum.
	 */
	public void setHealth(double health) { this.health = health; }
	public double getMaxHealth() { return 20; }
	public boolean isSneaking() { return sneaking; }
	public void setSneaking(boolean sneaking) { this.sneaking = sneaking; }
}
