// Bukkit stand-in.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

/**
 * Lacks Bukkit's heal amount and regain reason.
 */
public class EntityRegainHealthEvent extends Event {
	private final Entity entity;

	public EntityRegainHealthEvent(Entity entity) {
		this.entity = entity;
	}

	public Entity getEntity() { return entity; }
}
