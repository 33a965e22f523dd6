// Bukkit stand-in.
package org.bukkit.plugin;

import java.io.*;
import java.lang.reflect.Method;
import java.net.*;
import java.util.*;

import org.bukkit.Server;
import org.bukkit.event.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class PluginManager {
	private final Server server;
	private final List<Listener> listeners = new ArrayList<Listener>();

	public PluginManager(Server server) {
		this.server = server;
	}

	public JavaPlugin loadPlugin(File jar) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
		try(InputStream in = loader.findResource("plugin.yml").openStream()) {
			Map<String,Object> yml = new Yaml().load(in);
			JavaPlugin plugin = (JavaPlugin)loader.loadClass((String)yml.get("main")).newInstance();
			plugin.init(server, jar, new PluginDescriptionFile(yml));
			return plugin;
		}
	}

	public void enablePlugin(JavaPlugin plugin) {
		plugin.onEnable();
	}

	/**
	 * The plugin argument is ignored, while Bukkit groups listeners by owning plugin.
	 */
	public void registerEvents(Listener listener, JavaPlugin plugin) {
		listeners.add(listener);
	}

	public void callEvent(Event event) {
		for(Listener listener : listeners) {
			for(Method method : listener.getClass().getMethods()) {
				if(!method.isAnnotationPresent(EventHandler.class) || !method.getParameterTypes()[0].isInstance(event)) continue;
				try {
					method.invoke(listener, event);
				} catch(Exception e) {
					// A handler failure stops dispatch here, while Bukkit logs it and continues
					// with other handlers.
					throw new RuntimeException(e);
				}
			}
		}
	}
}
