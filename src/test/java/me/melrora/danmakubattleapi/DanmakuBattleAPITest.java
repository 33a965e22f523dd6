/*
 * JUnit tests that load the built plugin into the stubbed server and drive it with events, direct
 * static calls and scheduler ticks. They check the config rewrite, the update checks, shot firing,
 * item pickup, power bookkeeping, death drops and the arena rules. load writes config.yml and
 * plugin.yml into a temporary plugins folder before it loads and enables the plugin. serve starts
 * a local HTTP server and points the updater's host at it, so it must run before load; stop shuts
 * that server after each test.
 */
package me.melrora.danmakubattleapi;

import static me.melrora.danmakubattleapi.DanmakuBattleAPI.*;
import static me.melrora.danmakubattleapi.ItemType.*;
import static org.junit.Assert.*;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;

import net.minecraft.server.Packet22Collect;
import org.bukkit.*;
import org.bukkit.entity.*;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.*;
import org.bukkit.event.player.*;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.*;

public class DanmakuBattleAPITest {
	/**
	 * A config with no update check and arena as the only enabled world.
	 */
	static final String ARENA = "update-type: none\nenabledworlds: [arena]\n";
	/**
	 * The temporary folder serves as the plugins folder: the plugin's data sits in
	 * DanmakuBattleAPI/ and the updater's config in Updater/.
	 */
	@Rule public TemporaryFolder plugins = new TemporaryFolder();
	Server server = new Server();
	/**
	 * lobby stays outside enabledworlds, so it is the control world for the arena rules.
	 */
	World arena = server.createWorld("arena"), lobby = server.createWorld("lobby");
	/**
	 * The Entity constructor adds the player to arena's entity list, which lets pickups find it.
	 */
	Player player = new Player(new Location(arena, 0, 64, 0));
	/**
	 * Filled by the shot types from shot(), as "launch N" or "focus N" in call order.
	 */
	List<String> shots = new ArrayList<String>();
	DanmakuBattleAPI plugin;
	/**
	 * Stays null unless serve runs, which is why stop checks it.
	 */
	HttpServer http;

	// plugin.yml sits in a folder named as the jar; the classes come from the build.
	void load(String config) throws Exception {
		write("DanmakuBattleAPI/config.yml", config);
		// This copies the plugin.yml produced by the build, so target/classes must exist before
		// the tests run.
		write("DanmakuBattleAPI.jar/plugin.yml", new String(Files.readAllBytes(new File("target/classes/plugin.yml").toPath())));
		plugin = (DanmakuBattleAPI)server.getPluginManager().loadPlugin(file("DanmakuBattleAPI.jar"));
		// Enabling rewrites config.yml and, for any update type other than none, starts the
		// updater.
		server.getPluginManager().enablePlugin(plugin);
	}

	File file(String path) {
		return new File(plugins.getRoot(), path);
	}

	void write(String path, String text) throws IOException {
		// Creates the parent folders first, so nested paths such as Updater/config.yml can be
		// written.
		file(path).getParentFile().mkdirs();
		Files.write(file(path).toPath(), text.getBytes());
	}

	void call(Event event) {
		server.getPluginManager().callEvent(event);
	}

	// Serves the file list, %s standing for this server's address, and the new build.
	void serve(final String files) throws IOException {
		// Port 0 lets the system pick a free port; the address is therefore read back only after
		// binding.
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
		// The updater reads its host when it is built, so this file must exist before load.
		write("Updater/config.yml", "host: " + address + "\n");
	}

	@After
	public void stop() {
		if(http != null) http.stop(0);
	}

	/**
	 * Grants danmaku.update before joining, and returns the player's live message list, so later
	 * messages show up in it as well.
	 */
	List<String> joinMessages() {
		player.permissions.add("danmaku.update");
		call(new PlayerJoinEvent(player));
		return player.messages;
	}

	/**
	 * Unboxes the stored level, so it fails if the player has no entry.
	 */
	int power() {
		return powerLevels.get(player);
	}

	/**
	 * Drops at (x, 64, 0) in arena, so x is the distance from the player at the origin.
	 */
	Item drop(double x, ItemType type) {
		return arena.dropItem(new Location(arena, x, 64, 0), getItem(type));
	}

	@Test
	public void enableWritesConfig() throws Exception {
		// Mixed-case NONE, a partial enable section and two worlds, to see what the rewrite keeps
		// and what it fills in.
		load("update-type: NONE\nenable: {regen: true}\nenabledworlds: [arena, other]\n");
		// The rewrite lowercases update-type, keeps regen true, adds the three missing flags as
		// false and keeps the world list.
		assertEquals("{update-type=none, enable={regen=true, other-damage=false, egg-hatch=false, enderpearl=false}, enabledworlds=[arena, other]}",
				new org.yaml.snakeyaml.Yaml().load(new FileReader(file("DanmakuBattleAPI/config.yml"))).toString());
		assertNull(plugin.updater);
		// With no updater there is nothing to report on join, even to a player holding
		// danmaku.update.
		assertEquals(0, joinMessages().size());
	}

	@Test
	public void joinTellsUpdateAvailable() throws Exception {
		// The updater takes the last entry as the latest, so v1.0.1 is compared and the "old"
		// entry is ignored.
		serve("[{\"name\":\"DanmakuBattleAPI v1.0\",\"downloadUrl\":\"old\"},{\"name\":\"DanmakuBattleAPI v1.0.1\",\"downloadUrl\":\"%s/new\"}]");
		load("update-type: notify\n");
		assertEquals(Arrays.asList(ChatColor.GREEN + "An update for DanmakuBattleAPI is available: DanmakuBattleAPI v1.0.1",
				ChatColor.GREEN + "Download at http://127.0.0.1:" + http.getAddress().getPort() + "/new"), joinMessages());
	}

	@Test
	public void autoDownloadsUpdate() throws Exception {
		serve("[{\"name\":\"DanmakuBattleAPI v1.2\",\"downloadUrl\":\"%s/new\"}]");
		// auto downloads the build into update/, under the jar's file name.
		load("update-type: auto\n");
		// getResult waits for the updater's thread, so the download has finished before the file
		// is read.
		assertEquals(Updater.UpdateResult.SUCCESS, plugin.updater.getResult());
		assertEquals("new build", new String(Files.readAllBytes(file("update/DanmakuBattleAPI.jar").toPath())));
	}

	@Test
	public void otherUpdateTypeNotifiesAndEmptyFileListGivesBadId() throws Exception {
		// An empty file list makes the check end as FAIL_BADID.
		serve("[]");
		// An unknown update-type such as weekly is rewritten as notify.
		load("update-type: weekly\n");
		assertEquals("notify", plugin.getConfig().getString("update-type", null));
		assertTrue(joinMessages().get(0).contains("Could not find a plugin with the id given"));
	}

	@Test
	public void firstRegistrationOfNameWins() {
		// The first registration returns true; a second type with the same name returns false, and
		// the map keeps the first.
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
		// Only the permitted player in arena reaches the shot, and since it is not sneaking,
		// onLaunch is called.
		call(new PlayerInteractEvent(player, Action.LEFT_CLICK_AIR, item));
		// While sneaking, LEFT_CLICK_BLOCK fires onFocusLaunch, passing the power set just before.
		player.setSneaking(true);
		powerLevels.put(player, 7);
		call(new PlayerInteractEvent(player, Action.LEFT_CLICK_BLOCK, item));
		// Exactly two entries, which proves the lobby player and the player without permission
		// fired nothing.
		assertEquals(Arrays.asList("launch 0", "focus 7"), shots);
	}

	@Test
	public void nearbyItemsArePickedUp() throws Exception {
		load(ARENA);
		// item at x 3 is within pickup range and far at 4.5 is not; plain is an ink sack without
		// the plugin's meta, lying at the player's feet, and is never collected.
		Item item = drop(3, POWER), far = drop(4.5, POWER), plain = arena.dropItem(player.getLocation(), new ItemStack(Material.INK_SACK, 1, (short)1));
		// A single tick runs the pickup, which removes the item and sends a collect packet.
		server.getScheduler().tick();
		Packet22Collect packet = (Packet22Collect)player.playerConnection.packets.get(0);
		assertEquals(item.getEntityId(), packet.itemId);
		assertEquals(player.getEntityId(), packet.playerId);
		// One POWER item raises power from 0 to 1, and exp shows it as 1/128.
		assertEquals(1 / 128f, player.getExp(), 0);
		assertEquals(Arrays.asList(false, true, true), Arrays.asList(item.isValid(), far.isValid(), plain.isValid()));
		// Sneaking widens the pickup range, so far at 4.5 is collected on the next tick.
		player.setSneaking(true);
		player.setHealth(10);
		drop(1, POINT);
		drop(1, ONE_UP);
		drop(1, FULL_POWER);
		server.getScheduler().tick();
		assertEquals(Arrays.asList(false, true), Arrays.asList(far.isValid(), plain.isValid()));
		assertEquals(1, player.getLevel());
		// Together the three items leave level 1, health 13 and power 128.
		assertEquals(13, player.getHealth(), 0);
		// 128 is full power, shown as exp 128/128 = 1.
		assertEquals(128, power());
	}

	@Test
	public void collectEffects() {
		// collectItem is static and is called without load, so no plugin needs to be enabled.
		player.setLevel(6);
		player.setHealth(10);
		collectItem(player, FULL_POWER);
		assertEquals(Arrays.asList(ChatColor.RED + "Full power mode"), player.messages);
		// Full power appears as exp 1, that is 128 of 128.
		assertEquals(1, player.getExp(), 0);
		collectItem(player, POWER);
		collectItem(player, FULL_POWER);
		assertEquals(128, power());
		assertEquals(12, player.getLevel());
		assertEquals(10, player.getHealth(), 0);
		player.setLevel(99);
		player.setHealth(19);
		collectItem(player, POINT);
		// Health rises from 19, and from 18 below, to exactly 20, the player's maximum.
		assertEquals(20, player.getHealth(), 0);
		player.setHealth(18);
		collectItem(player, ONE_UP);
		assertEquals(20, player.getHealth(), 0);
	}

	@Test
	public void deductOnlyWhatIsHeldAndClear() {
		powerLevels.put(player, 10);
		// deduct succeeds only when enough power is held: 10 - 4 leaves 6, then 7 > 6 is refused
		// and the 6 stays.
		assertTrue(deduct(player, 4));
		assertFalse(deduct(player, 7));
		assertEquals(6, power());
		// Exp mirrors the remaining power as 6/128.
		assertEquals(6 / 128f, player.getExp(), 0);
		clearPower(player);
		assertFalse(powerLevels.containsKey(player));
	}

	// The events each rule covers; the last is a projectile's hit on another.
	Event[] rules(World world) {
		Location where = new Location(world, 1, 64, 0);
		Entity zombie = new Entity(EntityType.ZOMBIE, where), victim = new Entity(EntityType.ZOMBIE, where);
		Projectile arrow = new Projectile(EntityType.ARROW, where, zombie);
		// The events, in order: a projectile hitting its own shooter, melee between mobs, an egg
		// spawn, a health regain, and an ender pearl teleport of the player.
		Event[] events = {new EntityDamageByEntityEvent(arrow, zombie, 5), new EntityDamageByEntityEvent(zombie, victim, 5), new CreatureSpawnEvent(victim, CreatureSpawnEvent.SpawnReason.EGG),
				new EntityRegainHealthEvent(victim), new PlayerTeleportEvent(player, where, PlayerTeleportEvent.TeleportCause.ENDER_PEARL), new EntityDamageByEntityEvent(arrow, victim, 5)};
		// Each event passes through the plugin before it is returned, so the caller reads the
		// outcome.
		for(Event event : events) call(event);
		return events;
	}

	@Test
	public void arenaCancelsWhatFlagsLeaveOff() throws Exception {
		load(ARENA);
		Event[] events = rules(arena), elsewhere = rules(lobby);
		for(int i = 0; i < 6; i++) {
			// In arena the first five are cancelled and the last is not; in lobby none are.
			assertEquals(i < 5, events[i].isCancelled());
			assertFalse(elsewhere[i].isCancelled());
		}
		// In arena the projectile hit on another entity goes through, but its damage drops from 5
		// to 1.
		assertEquals(1, ((EntityDamageByEntityEvent)events[5]).getDamage(), 0);
		assertEquals(5, ((EntityDamageByEntityEvent)elsewhere[5]).getDamage(), 0);
	}

	@Test
	public void flagsOnCancelNothing() throws Exception {
		load(ARENA + "enable: {other-damage: true, egg-hatch: true, regen: true, enderpearl: true}\n");
		for(Event event : rules(arena)) assertFalse(event.isCancelled());
	}

	@Test
	public void powerStartsOnJoinAndEndsOnQuitOrLeavingArena() throws Exception {
		load(ARENA);
		call(new PlayerJoinEvent(player));
		assertEquals(0, power());
		// Teleporting to lobby, a world outside enabledworlds, removes the power entry, just as
		// quitting does below.
		call(new PlayerTeleportEvent(player, new Location(lobby, 0, 64, 0), PlayerTeleportEvent.TeleportCause.PLUGIN));
		assertFalse(powerLevels.containsKey(player));
		call(new PlayerJoinEvent(player));
		call(new PlayerQuitEvent(player));
		assertFalse(powerLevels.containsKey(player));
	}

	void assertTouhou(List<ItemStack> drops, int least, int most) {
		assertTrue(drops.size() >= least && drops.size() <= most);
		// Every drop must carry lore that starts with Touhou; a drop without lore fails with a
		// null list.
		for(ItemStack drop : drops) assertTrue(drop.getItemMeta().getLore().get(0).startsWith("Touhou"));
	}

	@Test
	public void playerDeathWipesExpAndDropsTouhouItems() throws Exception {
		load(ARENA);
		powerLevels.put(player, 30);
		PlayerDeathEvent death = new PlayerDeathEvent(player);
		death.setDroppedExp(5);
		death.setNewExp(5);
		death.setNewLevel(5);
		death.setKeepLevel(true);
		death.getDrops().add(new ItemStack(Material.STICK, 1, (short)0));
		call(death);
		// The plugin zeroes dropped exp, new exp and new level, and turns off keepLevel.
		assertEquals(0, death.getDroppedExp() + death.getNewExp() + death.getNewLevel());
		assertFalse(death.getKeepLevel());
		// The plain stick must be gone, since every remaining drop has to be a Touhou item; with
		// power 30 there are 6 to 35 drops.
		assertTouhou(death.getDrops(), 6, 35);
		assertEquals(0, power());
	}

	@Test
	public void otherDeathsDropTouhouItemsAndScatterPower() throws Exception {
		load(ARENA);
		EntityDeathEvent mob = new EntityDeathEvent(new Entity(EntityType.ZOMBIE, player.getLocation()));
		call(mob);
		// A zombie's death drops 4 or 5 Touhou items.
		assertTouhou(mob.getDrops(), 4, 5);
		powerLevels.put(player, 30);
		// A player's death sent as a plain EntityDeathEvent also scatters the power and resets it
		// to 0.
		EntityDeathEvent death = new EntityDeathEvent(player);
		call(death);
		assertTouhou(death.getDrops(), 6, 35);
		assertEquals(0, power());
	}
}
