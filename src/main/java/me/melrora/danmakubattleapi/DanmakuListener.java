/*
 * Applies the battle rules in enabled worlds through Bukkit event handlers and feeds the shared
 * power map in DanmakuBattleAPI. Left clicks with an item named after a registered shot type
 * launch it with the player's current power, and damage, egg spawns, regeneration and ender pearls
 * are limited by the plugin's flags. Deaths replace normal drops with marked items from getItem,
 * scaled for players by their power. Power entries are reset on join and death and removed on quit
 * or on leaving enabled worlds. Joining players with danmaku.update see the updater result.
 */
package me.melrora.danmakubattleapi;

import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

public class DanmakuListener implements Listener {
	private final DanmakuBattleAPI plugin;
	private static Random rand = new Random();

    protected DanmakuListener(DanmakuBattleAPI api) {
    	plugin = api;
    }
	
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent evt) {
    	// Most handlers first check the event's world against the configured names, so worlds not
    	// listed are left alone.
    	if(!plugin.enabledWorlds.contains(evt.getPlayer().getWorld().getName())) return;
    	
    	// Only left clicks with a held item that has a display name can fire; the name is the key
    	// into shotTypes.
    	if((evt.getAction() == Action.LEFT_CLICK_AIR || evt.getAction() == Action.LEFT_CLICK_BLOCK) && evt.getItem() != null && evt.getItem().getItemMeta().hasDisplayName()) {
    		ShotType shotType = DanmakuBattleAPI.shotTypes.get(evt.getItem().getItemMeta().getDisplayName());
    		// Permission is per type, as danmaku.shot. followed by the type name.
    		if(shotType != null && evt.getPlayer().hasPermission("danmaku.shot." + shotType.getName())) {
    			if(!DanmakuBattleAPI.powerLevels.containsKey(evt.getPlayer())) DanmakuBattleAPI.powerLevels.put(evt.getPlayer(),0);    			
    			int power = DanmakuBattleAPI.powerLevels.get(evt.getPlayer());
    			
    			// Sneaking picks the focused variant. Both receive power as it stands, and this
    			// handler deducts nothing itself.
    			if(evt.getPlayer().isSneaking())
    				shotType.onFocusLaunch(evt.getPlayer(),power);
    			else
    				shotType.onLaunch(evt.getPlayer(),power);
    		}
    	}
    }
    
    @EventHandler
    public void onEntityDamageByEntity(EntityDamageByEntityEvent evt) {
    	if(!plugin.enabledWorlds.contains(evt.getEntity().getWorld().getName())) return;

    	// A projectile hitting anyone but its shooter deals exactly 1 damage, whatever the flag.
    	// All other entity damage, including a projectile hitting its own shooter, is cancelled
    	// unless enableDamage is set.
    	if(evt.getDamager() instanceof Projectile && ((Projectile)evt.getDamager()).getShooter() != evt.getEntity()) {
    		evt.setDamage(1.0d);
    	} else if(!plugin.enableDamage) {
    		evt.setCancelled(true);
    	}
    }
    
    @EventHandler
    public void onCreatureSpawn(CreatureSpawnEvent evt) {
		if(!plugin.enabledWorlds.contains(evt.getEntity().getWorld().getName())) return;

		// Only spawns from eggs are blocked; other spawn reasons pass.
		if(!plugin.enableEgg && evt.getSpawnReason() == CreatureSpawnEvent.SpawnReason.EGG) {
    		evt.setCancelled(true);
    	}
    }
    
    @EventHandler
	public void onEntityRegainHealth(EntityRegainHealthEvent evt) {
		if(!plugin.enabledWorlds.contains(evt.getEntity().getWorld().getName())) return;

    	// With regen off, every kind of health regain is cancelled in these worlds. The heals in
    	// collectItem call setHealth directly, so they are not affected.
    	if(!plugin.enableRegen) {
    		evt.setCancelled(true);
    	}
    }
    
    @EventHandler
    public void onPlayerTeleport(PlayerTeleportEvent evt) {
		// The check uses the destination world. Pearls into an enabled world are blocked when the
		// flag is off, while any teleport into an unlisted world drops the player's power entry.
		if(plugin.enabledWorlds.contains(evt.getTo().getWorld().getName())) {
	    	if(evt.getCause() == PlayerTeleportEvent.TeleportCause.ENDER_PEARL) {
	    		if(!plugin.enableEnderpearl) {
	    			evt.setCancelled(true);
	    		}
	    	}
		} else {
			DanmakuBattleAPI.powerLevels.remove(evt.getPlayer());
		}
    }
    
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent evt) {
    	// Removing the entry on quit keeps the map from holding Player objects after they leave.
    	DanmakuBattleAPI.powerLevels.remove(evt.getPlayer());
    }
    
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent evt) {
    	if(plugin.enabledWorlds.contains(evt.getPlayer().getWorld().getName())) {
    		// Joining in an enabled world starts at 0 power, replacing any stale entry.
    		DanmakuBattleAPI.powerLevels.put(evt.getPlayer(),0);
    	}

    	// The result is reported only to holders of danmaku.update and only when an updater was
    	// created; results not listed send nothing.
    	if(plugin.updater != null && evt.getPlayer().hasPermission("danmaku.update")) {
	        switch(plugin.updater.getResult()) {
	        case SUCCESS:
	            evt.getPlayer().sendMessage(ChatColor.GREEN + DanmakuBattleAPI.class.getSimpleName() + " update successfully downloaded. Reload the server to comeplete the update.");
	            break;
	        case FAIL_DOWNLOAD:
	            evt.getPlayer().sendMessage(ChatColor.RED + "[ERROR] Could not download " + DanmakuBattleAPI.class.getSimpleName() + " update.");
	            break;
	        case FAIL_DBO:
	            evt.getPlayer().sendMessage(ChatColor.RED + "[ERROR] Could not connect to dev.bukkit.org in order to install the update for " + DanmakuBattleAPI.class.getSimpleName() + ".");
	            break;
	        case FAIL_NOVERSION:
	        	evt.getPlayer().sendMessage(ChatColor.RED + "[ERROR] The author of " + DanmakuBattleAPI.class.getSimpleName() + " has misconfigured their Auto Update system. Please report this to the " + DanmakuBattleAPI.class.getSimpleName() + " author.");
	            break;
	        case FAIL_BADID:
	        	evt.getPlayer().sendMessage(ChatColor.RED + "[ERROR] Could not find a plugin with the id given. Please report this to the " + DanmakuBattleAPI.class.getSimpleName() + " author.");
	            break;
	        case FAIL_APIKEY:
	        	evt.getPlayer().sendMessage(ChatColor.RED + "[ERROR] dev.bukkit.org rejected the API key provided in plugins/Updater/config.yml");
	            break;
	        case UPDATE_AVAILABLE:
	            evt.getPlayer().sendMessage(ChatColor.GREEN + "An update for " + DanmakuBattleAPI.class.getSimpleName() + " is available: " + plugin.updater.getLatestName());
	            evt.getPlayer().sendMessage(ChatColor.GREEN + "Download at " + plugin.updater.getLatestFileLink());
	            break;
	        default:
	            break;
	        }
    	}
    }
    
    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent evt) {
		if(!plugin.enabledWorlds.contains(evt.getEntity().getWorld().getName())) return; 

		// The bar shows power and the level shows points, so experience is neither dropped nor
		// kept: the player respawns at level 0 with an empty bar.
		evt.setDroppedExp(0);
		evt.setKeepLevel(false);
		evt.setNewExp(0);
		evt.setNewLevel(0);
		
		// Normal drops are replaced by a fixed set of two points, two power and one one-up.
		evt.getDrops().clear();
		evt.getDrops().add(DanmakuBattleAPI.getItem(ItemType.POINT));
		evt.getDrops().add(DanmakuBattleAPI.getItem(ItemType.POINT));
		evt.getDrops().add(DanmakuBattleAPI.getItem(ItemType.POWER));
		evt.getDrops().add(DanmakuBattleAPI.getItem(ItemType.POWER));
		evt.getDrops().add(DanmakuBattleAPI.getItem(ItemType.ONE_UP));

		// Each unit of power rolls 0 to 9: 0 adds a power item, 1 to 7 add a point, and 8 and 9
		// add nothing. With power 20 that averages 2 power and 14 points on top of the fixed set.
		if(!DanmakuBattleAPI.powerLevels.containsKey(evt.getEntity())) DanmakuBattleAPI.powerLevels.put(evt.getEntity(), 0);
		for(int i = 0; i < DanmakuBattleAPI.powerLevels.get(evt.getEntity()); i++) {
			switch(rand.nextInt(10)) {
			case 0:
				evt.getDrops().add(DanmakuBattleAPI.getItem(ItemType.POWER));
				break;
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
					evt.getDrops().add(DanmakuBattleAPI.getItem(ItemType.POINT));
				break;
			}
		}
		// Power is set to 0 only after the drops are built, since the loop reads it as its bound.
		DanmakuBattleAPI.powerLevels.put(evt.getEntity(),0);
	}
	
	@EventHandler
	public void onEntityDeath(EntityDeathEvent evt) {
		if(!plugin.enabledWorlds.contains(evt.getEntity().getWorld().getName())) return;
		// A PlayerDeathEvent is also an EntityDeathEvent, so this return leaves player deaths to
		// onPlayerDeath.
		if(evt instanceof PlayerDeathEvent) return;
		
		// Every other death in an enabled world drops two points and two power items, plus an extra
		// point one time in ten.
		evt.setDroppedExp(0);
		
		evt.getDrops().clear();
		evt.getDrops().add(DanmakuBattleAPI.getItem(ItemType.POINT));
		evt.getDrops().add(DanmakuBattleAPI.getItem(ItemType.POINT));
		evt.getDrops().add(DanmakuBattleAPI.getItem(ItemType.POWER));
		evt.getDrops().add(DanmakuBattleAPI.getItem(ItemType.POWER));

		switch(rand.nextInt(10)) {
		case 0:
				evt.getDrops().add(DanmakuBattleAPI.getItem(ItemType.POINT));
			break;
		}
		
		if(evt.getEntityType() == EntityType.PLAYER) {
			if(!DanmakuBattleAPI.powerLevels.containsKey(evt.getEntity())) DanmakuBattleAPI.powerLevels.put((Player)evt.getEntity(), 0);
			for(int i = 0; i < DanmakuBattleAPI.powerLevels.get(evt.getEntity()); i++) {
				switch(rand.nextInt(10)) {
				case 0:
					evt.getDrops().add(DanmakuBattleAPI.getItem(ItemType.POWER));
					break;
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
					evt.getDrops().add(DanmakuBattleAPI.getItem(ItemType.POINT));
				break;
				}
			}
			DanmakuBattleAPI.powerLevels.put((Player)evt.getEntity(),0);
		}
	}
}
