package me.melrora.danmakubattleapi;

import static me.melrora.danmakubattleapi.DanmakuBattleAPI.*;
import static org.junit.Assert.*;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;

import org.bukkit.*;
import org.bukkit.entity.*;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.*;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.*;

public class DanmakuBattleAPITest {
	static final String ARENA = "update-type: none\nenabledworlds: [arena]\n";
	@Rule public TemporaryFolder plugins = new TemporaryFolder();
	Server server = new Server();
	World arena = server.createWorld("arena"), lobby = server.createWorld("lobby");
	Player player = new Player(new Location(arena, 0, 64, 0));
	List<String> shots = new ArrayList<String>();
	DanmakuBattleAPI plugin;
	HttpServer http;

	// plugin.yml sits in a folder named as the jar; the classes come from the build.
	void load(String config) throws Exception {
		write("DanmakuBattleAPI/config.yml", config);
		write("DanmakuBattleAPI.jar/plugin.yml", new String(Files.readAllBytes(new File("target/classes/plugin.yml").toPath())));
		plugin = (DanmakuBattleAPI)server.getPluginManager().loadPlugin(file("DanmakuBattleAPI.jar"));
		server.getPluginManager().enablePlugin(plugin);
	}

	File file(String path) {
		return new File(plugins.getRoot(), path);
	}

	void write(String path, String text) throws IOException {
		file(path).getParentFile().mkdirs();
		Files.write(file(path).toPath(), text.getBytes());
	}

	void call(Event event) {
		server.getPluginManager().callEvent(event);
	}

	// Serves the file list, %s standing for this server's address, and the new build.
	void serve(final String files) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		final String address = "http://127.0.0.1:" + http.getAddress().getPort();
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = (exchange.getRequestURI().getPath().equals("/servermods/files") ? String.format(files, address) : "new build").getBytes();
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		http.start();
		write("Updater/config.yml", "host: " + address + "\n");
	}

	@After
	public void stop() {
		if(http != null) http.stop(0);
	}

	List<String> joinMessages() {
		player.permissions.add("danmaku.update");
		call(new PlayerJoinEvent(player));
		return player.messages;
	}

	@Test
	public void enableWritesConfig() throws Exception {
		load("update-type: NONE\nenable: {regen: true}\nenabledworlds: [arena, other]\n");
		assertEquals("{update-type=none, enable={regen=true, other-damage=false, egg-hatch=false, enderpearl=false}, enabledworlds=[arena, other]}",
				new org.yaml.snakeyaml.Yaml().load(new FileReader(file("DanmakuBattleAPI/config.yml"))).toString());
		assertNull(plugin.updater);
		assertEquals(0, joinMessages().size());
	}

	@Test
	public void joinTellsUpdateAvailable() throws Exception {
		serve("[{\"name\":\"DanmakuBattleAPI v1.0\",\"downloadUrl\":\"old\"},{\"name\":\"DanmakuBattleAPI v1.0.1\",\"downloadUrl\":\"%s/new\"}]");
		load("update-type: notify\n");
		assertEquals(Arrays.asList(ChatColor.GREEN + "An update for DanmakuBattleAPI is available: DanmakuBattleAPI v1.0.1",
				ChatColor.GREEN + "Download at http://127.0.0.1:" + http.getAddress().getPort() + "/new"), joinMessages());
	}

	@Test
	public void autoDownloadsUpdate() throws Exception {
		serve("[{\"name\":\"DanmakuBattleAPI v1.2\",\"downloadUrl\":\"%s/new\"}]");
		load("update-type: auto\n");
		assertEquals(Updater.UpdateResult.SUCCESS, plugin.updater.getResult());
		assertEquals("new build", new String(Files.readAllBytes(file("update/DanmakuBattleAPI.jar").toPath())));
	}

	@Test
	public void otherUpdateTypeNotifiesAndEmptyFileListGivesBadId() throws Exception {
		serve("[]");
		load("update-type: weekly\n");
		assertEquals("notify", plugin.getConfig().getString("update-type", null));
		assertTrue(joinMessages().get(0).contains("Could not find a plugin with the id given"));
	}

	@Test
	public void firstRegistrationOfNameWins() {
		ShotType first = shot("Register");
		assertTrue(registerShotType(first));
		assertFalse(registerShotType(shot("Register")));
		assertSame(first, shotTypes.get("Register"));
	}

	ShotType shot(final String name) {
		return new ShotType() {
			public String getName() { return name; }
			public void onLaunch(Player player, int power) { shots.add("launch " + power); }
			public void onFocusLaunch(Player player, int power) { shots.add("focus " + power); }
		};
	}

	@Test
	public void leftClickFiresShotWithPermissionInArena() throws Exception {
		load(ARENA);
		registerShotType(shot("Fire"));
		ItemStack item = new ItemStack(Material.STICK, 1, (short)0);
		ItemMeta meta = item.getItemMeta();
		meta.setDisplayName("Fire");
		item.setItemMeta(meta);
		Player outside = new Player(new Location(lobby, 0, 64, 0));
		outside.permissions.add("danmaku.shot.Fire");
		call(new PlayerInteractEvent(outside, Action.LEFT_CLICK_AIR, item));
		call(new PlayerInteractEvent(player, Action.LEFT_CLICK_AIR, item));
		player.permissions.add("danmaku.shot.Fire");
		call(new PlayerInteractEvent(player, Action.LEFT_CLICK_AIR, item));
		player.setSneaking(true);
		powerLevels.put(player, 7);
		call(new PlayerInteractEvent(player, Action.LEFT_CLICK_BLOCK, item));
		assertEquals(Arrays.asList("launch 0", "focus 7"), shots);
	}
}
