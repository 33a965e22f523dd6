// Bukkit stand-in: the server, the host.
package org.bukkit;

import java.util.*;

import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
	private final PluginManager pluginManager = new PluginManager(this);
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final Map<String,World> worlds = new HashMap<String,World>();

	public PluginManager getPluginManager() { return pluginManager; }
	public BukkitScheduler getScheduler() { return scheduler; }
	public World getWorld(String name) { return worlds.get(name); }

	/**
	 * Overwrites any world of the same name; Bukkit returns the loaded one.
	 */
	public World createWorld(String name) {
		World world = new World(name);
		worlds.put(name, world);
		return world;
	}
}
