// Stand-in for the Bukkit API (see README): a plug-in's main class.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.configuration.file.FileConfiguration;

public abstract class JavaPlugin {

    private File dataFolder;
    private Logger logger;
    private FileConfiguration config;

    // Called by the host before onEnable.
    public final void init(String name, File dataFolder) {
        this.dataFolder = dataFolder;
        logger = Logger.getLogger(name);
    }

    public void onEnable() {
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return logger;
    }

    // Read at the first call, after onEnable may have written the default.
    public FileConfiguration getConfig() {
        // Unlike Bukkit, the jar's config.yml never becomes defaults.
        if (config == null) config = new FileConfiguration(new File(dataFolder, "config.yml"));
        return config;
    }
}
