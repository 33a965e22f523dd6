/*
 * Keeps a per-player power level from 0 to 128 and a registry of shot types, and turns marked
 * ink-sack drops near players into power, points, health or full power. onEnable normalizes and
 * saves the config, starts the updater and metrics, registers DanmakuListener and schedules a task
 * that runs every tick over the players of each enabled world. Items made by getItem carry lore
 * starting with "Touhou", and the task collects only stacks with that lore. For each one it
 * removes the entity, sends a pickup animation by reflection and hands the kind to collectItem.
 * The power map is static and shared with the listener, which adds, resets and removes entries,
 * and the experience bar shows power divided by 128.
 */
package me.melrora.danmakubattleapi;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.DyeColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.material.Dye;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class DanmakuBattleAPI extends JavaPlugin {
	/**
	 * Stays null when update-type is none; the listener checks for null before reporting results.
	 */
	protected Updater updater;
	protected boolean enableDamage;
	protected boolean enableEgg;
	protected boolean enableRegen;
	protected boolean enableEnderpearl;
	protected List<String> enabledWorlds;

	/**
	 * Power per player, keyed by the Player object. Entries are created at 0 on first use by
	 * deduct, collectItem and the listener, and removed on quit, on teleport out of enabled worlds
	 * and by clearPower.
	 */
	protected static Map<Player,Integer> powerLevels = new HashMap<Player,Integer>();
	/**
	 * Shot types keyed by name. The listener looks up the held item's display name here, so a shot
	 * fires only from an item named exactly like a registered type.
	 */
	protected static Map<String,ShotType> shotTypes = new HashMap<String,ShotType>();
	
	private static Random rand = new Random();
	
	/**
	 * Reflection handles resolved on the first pickup and reused for every later one.
	 */
	private static Method getHandle;
	private static Field playerConnection;
	private static Constructor<?> packet22;
	private static Method sendPacket;
	
	public void onEnable() {
		// Any value other than none or auto, including a missing key, falls back to notify, and
		// the chosen value is written back in lower case.
		String updateType = getConfig().getString("update-type","notify");
		if(updateType.equalsIgnoreCase("none")) {
			getConfig().set("update-type","none");
		} else {
			if(updateType.equalsIgnoreCase("auto")) {
				getConfig().set("update-type","auto");
				updater = new Updater(this,67523,getFile(),Updater.UpdateType.DEFAULT,true);
			} else {
				getConfig().set("update-type", "notify");
				updater = new Updater(this,67523,getFile(),Updater.UpdateType.NO_DOWNLOAD,true);
			}
		}
			
		// Missing keys read as false, and writing them back puts every flag into the saved config.
		enableDamage = getConfig().getBoolean("enable.other-damage");
		enableEgg = getConfig().getBoolean("enable.egg-hatch");
		enableRegen = getConfig().getBoolean("enable.regen");
		enableEnderpearl = getConfig().getBoolean("enable.enderpearl");
			
		getConfig().set("enable.other-damage", enableDamage);
		getConfig().set("enable.egg-hatch", enableEgg);
		getConfig().set("enable.regen", enableRegen);
		getConfig().set("enable.enderpearl", enableEnderpearl);
		
		saveConfig();
		
		try {
		    Metrics metrics = new Metrics(this);
		    metrics.start();
		} catch (IOException e) {
		    e.printStackTrace();
		}
		
		getServer().getPluginManager().registerEvents(new DanmakuListener(this), this);
		
		enabledWorlds = getConfig().getStringList("enabledworlds");
		getConfig().set("enabledworlds", enabledWorlds);
		saveConfig();
		
		// Starts at once and repeats every tick, so pickups are checked twenty times a second on
		// the main thread.
		getServer().getScheduler().scheduleSyncRepeatingTask(this, new BukkitRunnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				for(String worldName : enabledWorlds) {
					World world = getServer().getWorld(worldName);
					if(world != null) {
						for(Player player : world.getPlayers()) {
							// Skips players that are dead or otherwise no longer valid so they
							// cannot collect.
							if(!player.isValid()) continue;
							for(Entity entity : player.getNearbyEntities(10,10,10)) {
								if(entity.getType() == EntityType.DROPPED_ITEM) {
									ItemStack stack = ((Item)entity).getItemStack();
									// Only marked stacks are taken, and only within a squared
									// distance of 25 when sneaking (5 blocks) or 15 otherwise
									// (about 3.87 blocks). The box of 10 around the player only
									// bounds the search.
									if(!(stack.hasItemMeta() && stack.getItemMeta().hasLore() && stack.getItemMeta().getLore().get(0).startsWith("Touhou")) || entity.getLocation().distanceSquared(player.getLocation()) >= (player.isSneaking() ? 25 : 15)) continue;
									if(stack.getType() == Material.INK_SACK) {
										// The stack's data value selects the kind; ink sacks of
										// any other color are left on the ground.
										DyeColor color = ((Dye)stack.getData()).getColor();
										if(color == DyeColor.RED) {
											// Removing the entity keeps the next tick from finding
											// and counting it again.
											entity.remove();
											sendItemPickup(player,(Item)entity);
											collectItem(player,ItemType.POWER);
										} else if(color == DyeColor.BLUE) {
											entity.remove();
											sendItemPickup(player,(Item)entity);
											collectItem(player,ItemType.POINT);
										} else if(color == DyeColor.PURPLE) {
											entity.remove();
											sendItemPickup(player,(Item)entity);
											collectItem(player,ItemType.ONE_UP);
										} else if(color == DyeColor.YELLOW) {
											entity.remove();
											sendItemPickup(player,(Item)entity);
											collectItem(player,ItemType.FULL_POWER);											
										}
									}
								}
							}
						}
					}
				}
			}
		}, 0L, 1L);
	}
	
	/**
	 * Spends power: with power 10 and amount 4 it stores 6, sets the bar to 6/128 and returns
	 * true. With amount 11 it returns false and leaves the level as it was. A player with no entry
	 * is given 0 first.
	 */
	public static boolean deduct(Player player, int amount) {
		if(!powerLevels.containsKey(player)) powerLevels.put(player,0);
		int power = powerLevels.get(player);
		if(power - amount < 0) return false;
		powerLevels.put(player,power - amount);
		player.setExp((power - amount) / 128.0f);
		return true;
	}
	
	/**
	 * Names are unique: a second type with an already registered name is rejected and the first
	 * one kept.
	 */
	public static boolean registerShotType(ShotType type) {
		if(shotTypes.containsKey(type.getName())) return false;
		shotTypes.put(type.getName(), type);
		return true;
	}
	
	/**
	 * Removes the entry only; the next lookup recreates it at 0, and the experience bar is not
	 * touched here.
	 */
	public static void clearPower(Player player) {
		powerLevels.remove(player);
	}
	
	/**
	 * Builds a one-item ink sack whose data value comes from the kind, with lore of Touhou
	 * followed by a random long. The lore marks it for the pickup task, and the random part makes
	 * two drops usually differ in meta.
	 */
	public static ItemStack getItem(ItemType type) {
		ItemStack stack = new ItemStack(Material.INK_SACK,1,type.getDamage());
		ItemMeta meta = stack.getItemMeta();
		meta.setLore(Arrays.asList("Touhou" + rand.nextLong()));
		stack.setItemMeta(meta);
		return stack;
	}
	
	// Sends the server's collect packet through reflection so the pickup animation is shown
	private static void sendItemPickup(Player player, Item item) {
		try {
			// Each handle is looked up from the runtime classes of the live objects, so the
			// server's internal package is found without naming it. Failures are printed, and the
			// pickup still counts because collectItem runs afterwards regardless.
			if(getHandle == null) getHandle = player.getClass().getMethod("getHandle");
			Object nmsPlayer = getHandle.invoke(player);
			if(playerConnection == null) playerConnection = nmsPlayer.getClass().getField("playerConnection");
			Object connection = playerConnection.get(nmsPlayer);
			// The packet takes the collected entity's id first, then the collector's id.
			if(packet22 == null) packet22 = Class.forName(connection.getClass().getPackage().getName() +".Packet22Collect").getConstructor(int.class, int.class);
			if(sendPacket == null) sendPacket = connection.getClass().getMethod("sendPacket",Class.forName(connection.getClass().getPackage().getName() + ".Packet"));
			sendPacket.invoke(connection, packet22.newInstance(item.getEntityId(),player.getEntityId()));
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Applies one collected item. POWER adds 1 up to 128, and at 128 it counts as a POINT instead.
	 * POINT adds one experience level. FULL_POWER sets 128, or gives five points if power was
	 * already full. ONE_UP heals 3, capped at max health.
	 */
	public static void collectItem(Player player, ItemType type) {
		if(!powerLevels.containsKey(player)) powerLevels.put(player,0);
		int powerLevel = powerLevels.get(player);
		
		switch(type) {
		case POWER:
			if(!powerLevels.containsKey(player)) powerLevels.put(player, 0);
			player.playSound(player.getEyeLocation(), Sound.ORB_PICKUP, 1F, 1F);
			// At 127, one POWER stores 128, fills the bar and sends the message; the next one goes
			// to POINT.
			if(powerLevel >= 128) {
				collectItem(player,ItemType.POINT);
			} else {
				powerLevels.put(player,++powerLevel);
				player.setExp(powerLevel / 128f);
				if(powerLevel >= 128) {
					player.sendMessage(ChatColor.RED + "Full power mode");
				}
			}
		break;
		case POINT:
			player.playSound(player.getEyeLocation(), Sound.ORB_PICKUP, 1F, 1F);
			player.setLevel(player.getLevel() + 1);
			// Going from level 99 to 100 triggers the bonus, as do 200, 300 and so on; the heal is
			// capped at max health.
			if(player.getLevel() % 100 == 0) {
				player.playSound(player.getEyeLocation(), Sound.LEVEL_UP, 1F, 1F);
				player.setHealth((player.getHealth() + 3) > player.getMaxHealth() ? player.getMaxHealth() : (player.getHealth() + 3));
			}
		break;
		case FULL_POWER:
			player.playSound(player.getEyeLocation(), Sound.ORB_PICKUP, 1F, 1F);
			powerLevels.put(player,128);
			player.setExp(1f);
			// powerLevel holds the value read before the map was set to 128, so this tests the old
			// level.
			if(powerLevel >= 128) {
				for(int count = 0; count < 5; count++) {
					collectItem(player,ItemType.POINT);
				}
			} else {
				powerLevels.put(player, 128);
				player.sendMessage(ChatColor.RED + "Full power mode");
			}
		break;
		case ONE_UP:
			player.playSound(player.getEyeLocation(), Sound.LEVEL_UP, 1F, 1F);
			player.setHealth((player.getHealth() + 3) < player.getMaxHealth() ? (player.getHealth() + 3) : player.getMaxHealth());
		break;
		default:
		break;
	
		}
	}
}
