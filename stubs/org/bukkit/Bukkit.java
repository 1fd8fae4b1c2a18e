// Stand-in for the Bukkit API (see README): the server's entry points.
package org.bukkit;

import org.bukkit.plugin.PluginManager;

import server.Server;

public final class Bukkit {

    private Bukkit() {
    }

    public static PluginManager getPluginManager() {
        return Server.current.pluginManager;
    }

    public static OfflinePlayer getOfflinePlayer(String name) {
        return Server.current.offlinePlayer(name);
    }
}
