package de.melvaro.teamchat.config;

import de.melvaro.teamchat.TeamChat;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

import org.jetbrains.annotations.NotNull;

public class ConfigManager {

    /**
     * Relative path, resolved against the proxy's working directory.
     */
    private final File configFile = new File("plugins/TeamChat/config.yml");
    private Configuration configuration;

    /**
     * Must run before anything calls getMessageFromConfig, which reads the loaded configuration.
     */
    public void init() {
        //Try to perform the following instructions
        try {
            //Checks if the main directory of the plugin exists
            if (!Files.exists(Paths.get("plugins/TeamChat"))) {
                //Directory does not exists, create it here
                Files.createDirectory(Paths.get("plugins/TeamChat"));
            }
            //Checks if the config file exists
            if (!configFile.exists()) {
                //Creates an input stream to the File Resource
                try (final InputStream inputStream = TeamChat.getInstance().getClass().getClassLoader().getResourceAsStream("config.yml")) {
                    //No bundled resource, the configuration is not loaded
                    if (inputStream == null) {
                        // Leaves configuration unset when the jar holds no config.yml.
                        return;
                    }
                    //Copying the inputStream result (File data) to the internal file
                    Files.copy(inputStream, Paths.get("plugins/TeamChat/config.yml"));
                    //inputStream automatically closes so no need to close it here
                }
            }
            //Loading the file with the configuration instance
            configuration = ConfigurationProvider.getProvider(YamlConfiguration.class).load(configFile);
        } catch (IOException ex) {
            //An error occurred, printing the stack trace
            ex.printStackTrace();
        }
    }

    /**
     * "&" becomes "§" in both the value and Prefix before %PREFIX% is filled in, e.g.
     * "%PREFIX%&7Hi" with Prefix "&8[T]" gives "§8[T]§7Hi".
     */
    public String getMessageFromConfig(@NotNull String name) {
        return this.configuration.getString(name).replace("&", "§").replace("%PREFIX%", this.configuration.getString("Prefix").replace("&", "§"));
    }
}
