// Bukkit stand-in.
package org.bukkit.scheduler;

import java.util.*;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	private final Map<Runnable,long[]> tasks = new LinkedHashMap<Runnable,long[]>();
	private long ticks;

	public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
		tasks.put(task, new long[] {delay, period});
		// The id is the map size, so re-adding a task repeats an id, unlike Bukkit's unique task
		// ids.
		return tasks.size();
	}

	public void tick() {
		for(Map.Entry<Runnable,long[]> task : tasks.entrySet()) {
			long[] time = task.getValue();
			if(ticks >= time[0] && (ticks - time[0]) % time[1] == 0) task.getKey().run();
		}
		ticks++;
	}
}
