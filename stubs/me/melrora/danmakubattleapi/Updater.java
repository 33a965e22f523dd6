// Working replacement for the third-party update checker.
package me.melrora.danmakubattleapi;

import java.io.*;
import java.net.*;
import java.nio.file.*;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

import com.google.gson.*;

public class Updater implements Runnable {
	public enum UpdateType { DEFAULT, NO_DOWNLOAD }
	public enum UpdateResult { SUCCESS, NO_UPDATE, DISABLED, FAIL_DOWNLOAD, FAIL_DBO, FAIL_NOVERSION, FAIL_BADID, FAIL_APIKEY, UPDATE_AVAILABLE }

	private final JavaPlugin plugin;
	private final String query;
	private final File update;
	private final boolean announce;
	private final YamlConfiguration config;
	private final Thread thread = new Thread(this);
	private UpdateResult result;
	private String latestName;
	private String latestFileLink;

	public Updater(JavaPlugin plugin, int id, File file, UpdateType type, boolean announce) {
		this.plugin = plugin;
		this.announce = announce;
		File folder = plugin.getDataFolder().getParentFile(), configFile = new File(folder, "Updater/config.yml");
		config = YamlConfiguration.loadConfiguration(configFile);
		if(!configFile.exists()) {
			config.set("api-key", "");
			config.set("disable", false);
			config.set("host", "https://api.curseforge.com");
			try {
				config.save(configFile);
			} catch(IOException e) {
				plugin.getLogger().warning("Could not write " + configFile);
			}
		}
		// Unlike the published updater, which queries a fixed host, this one reads the host key of
		// Updater/config.yml.
		query = config.getString("host", "") + "/servermods/files?projectIds=" + id;
		update = type == UpdateType.DEFAULT ? new File(folder, "update/" + file.getName()) : null;
		thread.start();
	}

	public void run() {
		result = config.getBoolean("disable") ? UpdateResult.DISABLED : check();
		if(announce) plugin.getLogger().info("Update check: " + result);
	}

	private UpdateResult check() {
		JsonArray files;
		try {
			HttpURLConnection connection = open(query);
			String key = config.getString("api-key", "");
			if(!key.isEmpty()) connection.addRequestProperty("X-API-Key", key);
			if(connection.getResponseCode() == 403) return UpdateResult.FAIL_APIKEY;
			files = JsonParser.parseReader(new InputStreamReader(connection.getInputStream(), "UTF-8")).getAsJsonArray();
		} catch(Exception e) {
			return UpdateResult.FAIL_DBO;
		}
		if(files.size() == 0) return UpdateResult.FAIL_BADID;
		JsonObject latest = files.get(files.size() - 1).getAsJsonObject();
		latestName = latest.get("name").getAsString();
		latestFileLink = latest.get("downloadUrl").getAsString();
		int at = latestName.lastIndexOf(" v");
		if(at < 0) return UpdateResult.FAIL_NOVERSION;
		try {
			// The published updater reports an update whenever the version strings differ; this
			// one compares the numbers, so 1.0.1 against 1.0 is newer.
			if(!isNewer(latestName.substring(at + 2).split("\\."), plugin.getDescription().getVersion().split("\\."))) return UpdateResult.NO_UPDATE;
		} catch(NumberFormatException e) {
			return UpdateResult.FAIL_NOVERSION;
		}
		if(update == null) return UpdateResult.UPDATE_AVAILABLE;
		update.getParentFile().mkdirs();
		try(InputStream in = open(latestFileLink).getInputStream()) {
			Files.copy(in, update.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return UpdateResult.SUCCESS;
		} catch(IOException e) {
			return UpdateResult.FAIL_DOWNLOAD;
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(5000);
		return connection;
	}

	// Compares the versions number by number; a missing number counts as 0.
	private static boolean isNewer(String[] latest, String[] current) {
		for(int i = 0; i < latest.length || i < current.length; i++) {
			int diff = Integer.compare(i < latest.length ? Integer.parseInt(latest[i]) : 0, i < current.length ? Integer.parseInt(current[i]) : 0);
			if(diff != 0) return diff > 0;
		}
		return false;
	}

	public UpdateResult getResult() {
		try {
			thread.join();
		} catch(InterruptedException e) {
		}
		return result;
	}

	public String getLatestName() { return latestName; }
	public String getLatestFileLink() { return latestFileLink; }
}
