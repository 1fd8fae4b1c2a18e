// Stand-in for the Bukkit API (see README): one object a name while the host runs.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;

public class Player extends OfflinePlayer {

    public boolean op;
    public boolean online;
    public Player killer; // set by the host before each death
    public String kickReason; // the last kick since joining

    public Player(String name) {
        super(name);
    }

    public Player getKiller() {
        return killer;
    }

    // Vanilla commands' permissions default to op.
    public boolean hasPermission(String permission) {
        // Here ops lack undefined non-command nodes, unlike Bukkit.
        return op && permission.startsWith("minecraft.command.");
    }

    // As on a server, the kick fires the quit event.
    public void kickPlayer(String reason) {
        if (!online) return;
        kickReason = reason;
        System.out.println(getName() + " was kicked: " + reason);
        server.Server.current.quit(getName());
    }
}
