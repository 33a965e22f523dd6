// Bukkit stand-in.
package org.bukkit;

import java.util.*;

import org.bukkit.entity.*;
import org.bukkit.inventory.ItemStack;

public class World {
	private final String name;
	private final List<Entity> entities = new ArrayList<Entity>();

	public World(String name) {
		this.name = name;
	}

	public String getName() { return name; }
	/**
	 * Returns the live list that Entity adds to and removes from; Bukkit returns a new list.
	 */
	public List<Entity> getEntities() { return entities; }

	public List<Player> getPlayers() {
		List<Player> players = new ArrayList<Player>();
		for(Entity entity : entities) {
			if(entity instanceof Player) players.add((Player)entity);
		}
		return players;
	}

	public Item dropItem(Location location, ItemStack stack) {
		return new Item(location, stack);
	}
}
