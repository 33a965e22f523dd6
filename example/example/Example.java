// Example: the built jar on the stand-in server, with a caller plugin's shot type.
package example;

import java.io.File;
import java.nio.file.*;

import me.melrora.danmakubattleapi.*;
import net.minecraft.server.Packet22Collect;
import org.bukkit.*;
import org.bukkit.entity.*;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.*;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginManager;

public class Example {
	public static void main(String[] args) throws Exception {
		File jar = new File("target/example/plugins/DanmakuBattleAPI.jar");
		// The data folder must exist before config.yml is written into it, and the config must be
		// in place before loading, because enabling reads and rewrites it.
		new File(jar.getParentFile(), "DanmakuBattleAPI").mkdirs();
		Files.copy(Paths.get("target/DanmakuBattleAPI.jar"), jar.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// update-type none leaves the plugin with no updater, and enabledworlds limits its arena
		// rules to the world created next.
		Files.write(Paths.get(jar.getParent(), "DanmakuBattleAPI/config.yml"), "update-type: none\nenabledworlds: [arena]\n".getBytes());
		Server server = new Server();
		World arena = server.createWorld("arena");
		PluginManager manager = server.getPluginManager();
		manager.enablePlugin(manager.loadPlugin(jar));

		// Registration is keyed by name, so a second type named Seal would be refused and this one
		// kept.
		DanmakuBattleAPI.registerShotType(new ShotType() {
			public String getName() { return "Seal"; }
			public void onLaunch(Player player, int power) { System.out.println("Shot fired, power " + power); }
			public void onFocusLaunch(Player player, int power) {}
		});
		Player player = new Player(new Location(arena, 0, 64, 0));
		// Without danmaku.shot.Seal, the click below fires nothing.
		player.permissions.add("danmaku.shot.Seal");
		// Joining gives the player a power level of 0.
		manager.callEvent(new PlayerJoinEvent(player));
		ItemStack wand = new ItemStack(Material.STICK, 1, (short)0);
		ItemMeta meta = wand.getItemMeta();
		meta.setDisplayName("Seal");
		wand.setItemMeta(meta);
		// A left click with a stick named after the type, while the player is not sneaking, calls
		// onLaunch with the player's power and prints power 0.
		manager.callEvent(new PlayerInteractEvent(player, Action.LEFT_CLICK_AIR, wand));

		// The POWER item lands 2 blocks off in x and 1 in z from the player at the origin, close
		// enough to be collected on the next tick.
		Item item = arena.dropItem(new Location(arena, 2, 64, 1), DanmakuBattleAPI.getItem(ItemType.POWER));
		server.getScheduler().tick();
		Packet22Collect packet = (Packet22Collect)player.playerConnection.packets.get(0);
		// This prints true, the two entity ids and exp 0.0078125, which is one power out of 128.
		System.out.println("Item picked up: " + !item.isValid() + ", collect packet: item " + packet.itemId + ", player " + packet.playerId + "; exp " + player.getExp());
	}
}
