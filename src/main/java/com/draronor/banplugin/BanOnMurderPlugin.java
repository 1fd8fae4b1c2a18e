/*
 * Temporarily bans a player who is killed by another player, and separately bans anyone who quits
 * soon after taking part in such a kill (combat logging). onEnable turns the config into
 * millisecond durations before registering the event handlers, so every handler sees loaded
 * values. A death tags both players and schedules banPlayer, and quit checks the tag. Join kicks
 * players whose ban has not expired, and a pardon command clears the entry. All ban and tag state
 * lives in three in-memory maps keyed by player UUID, so nothing survives a plugin restart.
 */
package com.draronor.banplugin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class BanOnMurderPlugin extends JavaPlugin implements Listener {

    private FileConfiguration config;

    /**
     * Maps a UUID to the absolute wall-clock time in milliseconds when the ban ends, and
     * banReasons holds the kick message shown on rejoin. The handlers and the scheduled tasks all
     * run on the server thread, so a plain HashMap is used.
     */
    private final Map<UUID, Long> banTimestamps = new HashMap<>();
    private final Map<UUID, String> banReasons = new HashMap<>();
    /**
     * Holds the time of the last kill each player took part in, used by onPlayerQuit to detect
     * combat logging.
     */
    private final Map<UUID, Long> combatTagged = new HashMap<>();

    /**
     * Computed once in onEnable, so config edits take effect only after the plugin is enabled
     * again.
     */
    private long banDurationMillis;
    private long combatBanDurationMillis;
    private boolean combatLogEnabled;
    private int combatTagSeconds;

    @Override
    public void onEnable() {
        saveDefaultConfigWithComments();
        config = getConfig();

        // Load ban time unit toggles (only one should be true)
        boolean days = config.getBoolean("BanTimeDays", true);
        boolean hours = config.getBoolean("BanTimeHours", false);
        boolean minutes = config.getBoolean("BanTimeMinutes", false);

        // Validation: only one must be true
        if ((days && hours) || (days && minutes) || (hours && minutes) || (!days && !hours && !minutes)) {
            getLogger().warning("Invalid ban time config. Defaulting to days.");
            days = true;
            hours = false;
            minutes = false;
        }

        // With BanTimeHours and BanDuration 2, the ban lasts 2 × 3,600,000 = 7,200,000 ms.
        int duration = config.getInt("BanDuration", 1);
        if (days) {
            // Cast before multiplying, as 30 days in ms would not fit in an int.
            banDurationMillis = (long) duration * 24 * 60 * 60 * 1000;
        } else if (hours) {
            banDurationMillis = (long) duration * 60 * 60 * 1000;
        } else { // minutes
            banDurationMillis = (long) duration * 60 * 1000;
        }

        // Load combat log settings
        combatLogEnabled = config.getBoolean("CombatLog.Enabled", true);
        combatTagSeconds = config.getInt("CombatLog.TagDurationSeconds", 15);

        // Load combat-specific ban duration and unit
        int combatDuration = config.getInt("CombatLog.BanDuration", 1);
        boolean cDays = config.getBoolean("CombatLog.BanTimeDays", true);
        boolean cHours = config.getBoolean("CombatLog.BanTimeHours", false);
        boolean cMinutes = config.getBoolean("CombatLog.BanTimeMinutes", false);

        if ((cDays && cHours) || (cDays && cMinutes) || (cHours && cMinutes) || (!cDays && !cHours && !cMinutes)) {
            getLogger().warning("Invalid combat log ban time config. Defaulting to days.");
            cDays = true;
            cHours = false;
            cMinutes = false;
        }

        if (cDays) {
            combatBanDurationMillis = (long) combatDuration * 24 * 60 * 60 * 1000;
        } else if (cHours) {
            combatBanDurationMillis = (long) combatDuration * 60 * 60 * 1000;
        } else { // minutes
            combatBanDurationMillis = (long) combatDuration * 60 * 1000;
        }

        // Registered last so that no event reaches a handler before the durations are set.
        Bukkit.getPluginManager().registerEvents(this, this);

        getLogger().info("BanOnMurder loaded successfully!");
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player victim = event.getEntity();
        Player killer = victim.getKiller();

        // getKiller is null for deaths not caused by a player, and suicides are ignored too, so
        // only player-versus-player kills lead to a ban.
        if (killer == null || killer == victim) return;

        if (combatLogEnabled) {
            // The victim is tagged too, so leaving on the death screen counts as combat logging
            // unless the death ban has already kicked them.
            combatTagged.put(victim.getUniqueId(), System.currentTimeMillis());
            combatTagged.put(killer.getUniqueId(), System.currentTimeMillis());
        }

        // The ban runs two ticks later, outside the death event, using the victim reference
        // captured here.
        new BukkitRunnable() {
            @Override
            public void run() {
                banPlayer(victim, banDurationMillis, "You have been banned because you were killed by another player.");
            }
        }.runTaskLater(this, 2L);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        if (!combatLogEnabled) return;
        Player p = event.getPlayer();
        UUID id = p.getUniqueId();
        if (combatTagged.containsKey(id)) {
            long lastCombat = combatTagged.get(id);
            // Quitting within the tag window of the last kill is combat logging.
            if (System.currentTimeMillis() - lastCombat < combatTagSeconds * 1000L) {
                banPlayer(p, combatBanDurationMillis, "You have been banned for combat logging.");
            }
        }
        // The tag is cleared on every quit, so a later session starts untagged.
        combatTagged.remove(id);
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        UUID id = player.getUniqueId();

        // An expired entry is pruned here as well as by the scheduled task. The join check uses
        // the wall clock, so it still lets the player in on time if the tick-based task runs late.
        if (banTimestamps.containsKey(id)) {
            long expiry = banTimestamps.get(id);
            if (System.currentTimeMillis() < expiry) {
                String reason = banReasons.getOrDefault(id, "Banned.");
                player.kickPlayer(reason);
            } else {
                banTimestamps.remove(id);
                banReasons.remove(id);
            }
        }
    }

    @EventHandler
    public void onCommand(PlayerCommandPreprocessEvent event) {
        // The whole message is lowercased, so the target name is looked up in lowercase. The event
        // is not cancelled, so the server's own pardon command still runs.
        String msg = event.getMessage().toLowerCase(Locale.ROOT);
        if (msg.startsWith("/pardon ")) {
            if (!event.getPlayer().hasPermission("minecraft.command.pardon")) return;
            String[] args = msg.split(" ");
            if (args.length >= 2) {
                String targetName = args[1];
                // Resolves the name to a UUID without the player being online, so entries for
                // offline players can be cleared.
                OfflinePlayer target = Bukkit.getOfflinePlayer(targetName);
                UUID id = target.getUniqueId();
                boolean removedTimestamp = banTimestamps.remove(id) != null;
                boolean removedReason = banReasons.remove(id) != null;
                // The log line appears only if this plugin actually held a ban for that player.
                if (removedTimestamp || removedReason) {
                    getLogger().info("Player " + targetName + " has been manually pardoned and unbanned.");
                }
            }
        }
    }

    // Internal method to ban player with reason, apply timestamps and kick
    private void banPlayer(Player player, long durationMillis, String reason) {
        UUID id = player.getUniqueId();
        // Expiry is an absolute wall-clock time.
        long expiry = System.currentTimeMillis() + durationMillis;
        banTimestamps.put(id, expiry);
        banReasons.put(id, reason);
        // Else the kick's quit would count as combat logging.
        combatTagged.remove(id);
        // Kicked after the maps are filled and the tag is cleared, so the resulting quit finds no
        // tag.
        player.kickPlayer(reason);
        getLogger().info("Banned " + player.getName() + " for " + durationMillis / 1000 + " seconds. Reason: " + reason);

        // Auto-unban after duration
        new BukkitRunnable() {
            @Override
            public void run() {
                // A later ban is left to its own task.
                if (banTimestamps.remove(id, expiry)) banReasons.remove(id);
            }
        }.runTaskLater(this, durationMillis / 50);
    }

    // Save default config with descriptive comments for users' first load
    private void saveDefaultConfigWithComments() {
        // Writes the file only when it is missing, so a user's edits are never overwritten.
        // getConfig then reads whatever is on disk.
        File configFile = new File(getDataFolder(), "config.yml");
        if (!configFile.exists()) {
            getDataFolder().mkdirs();
            try {
                configFile.createNewFile();
                // The keys and defaults here match the fallback values passed to getBoolean and
                // getInt in onEnable.
                List<String> lines = Arrays.asList(
                        "# ============================================",
                        "# BanOnMurder Configuration",
                        "# ============================================",
                        "# Choose ONE ban duration unit (true):",
                        "# If multiple are set to true or all are false, it defaults to days.",
                        "",
                        "BanTimeDays: true",
                        "BanTimeHours: false",
                        "BanTimeMinutes: false",
                        "",
                        "# Duration of player ban after being killed (in chosen unit)",
                        "BanDuration: 1",
                        "",
                        "# ============================================",
                        "# Combat Log Settings",
                        "# ============================================",
                        "CombatLog:",
                        "  Enabled: true",
                        "  TagDurationSeconds: 15",
                        "  BanDuration: 1",
                        "  BanTimeDays: true",
                        "  BanTimeHours: false",
                        "  BanTimeMinutes: false"
                );
                Files.write(configFile.toPath(), lines);
            } catch (IOException e) {
                // On failure only a message is logged, and onEnable then runs on those fallback
                // values.
                getLogger().severe("Failed to create config.yml: " + e.getMessage());
            }
        }
    }
}
