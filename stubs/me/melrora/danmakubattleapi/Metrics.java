// Plain stand-in for the client of a gone statistics service.
package me.melrora.danmakubattleapi;

import java.io.IOException;

import org.bukkit.plugin.java.JavaPlugin;

public class Metrics {
	private final JavaPlugin plugin;

	public Metrics(JavaPlugin plugin) throws IOException {
		this.plugin = plugin;
	}

	public boolean start() {
		plugin.getLogger().info("Metrics started: no usage statistics are sent");
		return true;
	}
}
