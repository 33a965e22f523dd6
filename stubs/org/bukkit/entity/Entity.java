// Bukkit stand-in.
package org.bukkit.entity;

import java.util.*;

import org.bukkit.*;

public class Entity {
	private static int lastId;
	private final int id = ++lastId;
	private final EntityType type;
	private final Location location;

	public Entity(EntityType type, Location location) {
		this.type = type;
		this.location = location;
		getWorld().getEntities().add(this);
	}

	public int getEntityId() { return id; }
	public EntityType getType() { return type; }
	public Location getLocation() { return location; }
	public World getWorld() { return location.getWorld(); }
	public boolean isValid() { return getWorld().getEntities().contains(this); }
	public void remove() { getWorld().getEntities().remove(this); }

	public List<Entity> getNearbyEntities(double x, double y, double z) {
		List<Entity> nearby = new ArrayList<Entity>();
		for(Entity entity : getWorld().getEntities()) {
			Location at = entity.location;
			// Compares positions only; Bukkit widens bounding boxes, so the entity's size counts
			// there.
			if(entity != this && Math.abs(at.x - location.x) <= x && Math.abs(at.y - location.y) <= y && Math.abs(at.z - location.z) <= z) nearby.add(entity);
		}
		return nearby;
	}
}
