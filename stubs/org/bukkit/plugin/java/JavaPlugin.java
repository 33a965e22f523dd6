// Bukkit stand-in.
package org.bukkit.plugin.java;

import java.io.*;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin {
	private Server server;
	private File file;
	private PluginDescriptionFile description;
	private YamlConfiguration config;

	public void init(Server server, File file, PluginDescriptionFile description) {
		this.server = server;
		this.file = file;
		this.description = description;
	}

	public void onEnable() {
	}

	public Server getServer() { return server; }
	public File getFile() { return file; }
	public PluginDescriptionFile getDescription() { return description; }
	public File getDataFolder() { return new File(file.getParentFile(), description.getName()); }
	public Logger getLogger() { return Logger.getLogger(description.getName()); }

	public YamlConfiguration getConfig() {
		// Unlike Bukkit, defaults from the jar's own config.yml are not applied.
		if(config == null) config = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "config.yml"));
		return config;
	}

	public void saveConfig() {
		try {
			getConfig().save(new File(getDataFolder(), "config.yml"));
		} catch(IOException e) {
			getLogger().severe("Could not save config.yml: " + e);
		}
	}
}
