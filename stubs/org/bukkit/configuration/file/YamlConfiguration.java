// Bukkit stand-in.
package org.bukkit.configuration.file;

import java.io.*;
import java.nio.file.Files;
import java.util.*;

import org.yaml.snakeyaml.*;

@SuppressWarnings("unchecked")
public class YamlConfiguration {
	private Map<String,Object> root = new LinkedHashMap<String,Object>();

	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		try {
			Map<String,Object> map = new Yaml().load(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
			if(map != null) config.root = map;
		} catch(IOException e) {
			// A missing file gives an empty configuration.
		}
		return config;
	}

	public void save(File file) throws IOException {
		file.getParentFile().mkdirs();
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		Files.write(file.toPath(), new Yaml(options).dump(root).getBytes("UTF-8"));
	}

	public Object get(String path) {
		Object value = root;
		for(String key : path.split("\\.")) {
			value = value instanceof Map ? ((Map<?,?>)value).get(key) : null;
		}
		return value;
	}

	public void set(String path, Object value) {
		String[] keys = path.split("\\.");
		Map<String,Object> map = root;
		for(int i = 0; i < keys.length - 1; i++) {
			if(!(map.get(keys[i]) instanceof Map)) map.put(keys[i], new LinkedHashMap<String,Object>());
			map = (Map<String,Object>)map.get(keys[i]);
		}
		// A null value is stored under the key here, where Bukkit removes the key.
		map.put(keys[keys.length - 1], value);
	}

	public String getString(String path, String def) {
		Object value = get(path);
		return value == null ? def : value.toString();
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	public List<String> getStringList(String path) {
		Object value = get(path);
		// Casts the list unchanged, so non-string entries stay as they are; Bukkit converts them
		// to strings.
		return value instanceof List ? (List<String>)value : new ArrayList<String>();
	}
}
