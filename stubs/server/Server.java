// The Bukkit API stand-in's host part (see README): loads the plug-in, sends it events and ticks its
// scheduler, from typed lines in main.
package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Unlike a real server, it keeps one Player object per name for its whole run, so a rejoin reuses
 * that object with its op flag and last killer rather than creating a new player.
 */
public class Server {

    public static Server current;

    public final PluginManager pluginManager = new PluginManager();
    private final Map<String, Player> players = new HashMap<>(); // everyone seen, by lowercase name
    private final List<Task> tasks = new ArrayList<>();
    private long tick;

    private record Task(long due, Runnable run) {
    }

    // Loads the plug-in into root/plugins/<name from plugin.yml>.
    public Server(File root) throws ReflectiveOperationException {
        current = this;
        Map<String, String> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
        String name = description.get("name");
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(name, new File(root, "plugins/" + name));
        plugin.onEnable();
    }

    // A player seen before is found whatever the case of the name.
    public OfflinePlayer offlinePlayer(String name) {
        Player player = players.get(name.toLowerCase(Locale.ROOT));
        return player != null ? player : new OfflinePlayer(name);
    }

    public void schedule(Runnable task, long delayTicks) {
        // As on a server, no task runs before the next tick.
        tasks.add(new Task(tick + Math.max(delayTicks, 1), task));
    }

    public void tick(long count) {
        for (long end = tick + count; tick < end; ) {
            tick++;
            for (int i = 0; i < tasks.size(); i++) {
                if (tasks.get(i).due() <= tick) tasks.remove(i--).run().run();
            }
        }
    }

    public void op(String name) {
        player(name).op = true;
    }

    public Player join(String name) {
        Player player = player(name);
        player.online = true;
        player.kickReason = null;
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    // Offline before the event, so a kick from its handlers finds no one.
    public void quit(String name) {
        Player player = online(name);
        player.online = false;
        pluginManager.callEvent(new PlayerQuitEvent(player));
    }

    // A null killer is a death with no player killer.
    public void die(String name, String killer) {
        Player player = online(name);
        player.killer = killer == null ? null : online(killer);
        pluginManager.callEvent(new PlayerDeathEvent(player));
    }

    public void cmd(String name, String text) {
        // This only fires the event; unlike a server, nothing runs the command afterwards, so
        // /pardon acts only through listeners.
        pluginManager.callEvent(new PlayerCommandPreprocessEvent(online(name), text));
    }

    private Player player(String name) {
        return players.computeIfAbsent(name.toLowerCase(Locale.ROOT), key -> new Player(name));
    }

    private Player online(String name) {
        Player player = players.get(name.toLowerCase(Locale.ROOT));
        if (player == null || !player.online) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%n");
        Server server = new Server(new File("."));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+", 3);
            try {
                switch (words[0]) {
                    case "op" -> server.op(words[1]);
                    case "join" -> server.join(words[1]);
                    case "quit" -> server.quit(words[1]);
                    case "kill" -> server.die(words[2], words[1]);
                    case "die" -> server.die(words[1], null);
                    case "cmd" -> server.cmd(words[1], words[2]);
                    case "tick" -> server.tick(Long.parseLong(words[1]));
                    case "" -> { }
                    default -> System.out.println("Unknown action: " + words[0]);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                System.out.println("Missing a name or number: " + line);
            } catch (IllegalArgumentException e) {
                System.out.println(e.getMessage());
            }
        }
    }
}
