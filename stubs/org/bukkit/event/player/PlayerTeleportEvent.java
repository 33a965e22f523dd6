// Bukkit stand-in.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Lacks the from location Bukkit's event carries.
 */
public class PlayerTeleportEvent extends PlayerEvent {
	public enum TeleportCause { ENDER_PEARL, PLUGIN }

	private final Location to;
	private final TeleportCause cause;

	public PlayerTeleportEvent(Player player, Location to, TeleportCause cause) {
		super(player);
		this.to = to;
		this.cause = cause;
	}

	public Location getTo() { return to; }
	public TeleportCause getCause() { return cause; }
}
