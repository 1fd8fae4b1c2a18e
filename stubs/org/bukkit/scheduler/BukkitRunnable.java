// Stand-in for the Bukkit API (see README).
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

import server.Server;

public abstract class BukkitRunnable implements Runnable {

    public void runTaskLater(JavaPlugin plugin, long delayTicks) {
        // Scheduling twice is allowed here, while Bukkit throws.
        Server.current.schedule(this, delayTicks);
    }
}
