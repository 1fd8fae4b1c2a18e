// Stand-in for the Bukkit API (see README).
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class OfflinePlayer {

    private final String name;
    private final UUID uniqueId;

    public OfflinePlayer(String name) {
        this.name = name;
        // The id an offline-mode server derives from the name.
        uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }
}
