/*
 * Proxy plugin entry point that owns one ConfigManager and one TeamChatManager and exposes them
 * through a static instance set in onLoad. onEnable loads the config, then registers the
 * disconnect listener and the command.
 */
package de.melvaro.teamchat;

import de.melvaro.teamchat.command.TeamChatCommand;
import de.melvaro.teamchat.config.ConfigManager;
import de.melvaro.teamchat.listeners.TeamChatListener;
import de.melvaro.teamchat.manager.TeamChatManager;

import net.md_5.bungee.api.plugin.Plugin;

public class TeamChat extends Plugin {

    //Instance declarations
    private static TeamChat instance;
    private final TeamChatManager teamChatManager = new TeamChatManager();
    private final ConfigManager configManager = new ConfigManager();

    @Override
    public void onLoad(){
        // Set in onLoad so getInstance already returns this plugin when onEnable builds the
        // command and listener.
        instance = this;
    }

    @Override
    public void onEnable(){
        System.out.println("Das TeamChat Plugin wird gestartet...");
        //----  Loading the configuration  ----\\
        this.configManager.init();
        //---  Registration  ---\\
        super.getProxy().getPluginManager().registerListener(this, new TeamChatListener());
        // Must follow init, since the command's constructor reads its name from the loaded config.
        super.getProxy().getPluginManager().registerCommand(this, new TeamChatCommand());
        //----  Startup message  ----\\
        System.out.println("Das TeamChat Plugin wurde gestartet!");
    }


    //---  Returning instances  ---\\
    public static TeamChat getInstance(){
        return instance;
    }
    public  ConfigManager getConfigManager() {return this.configManager;}
    public TeamChatManager getManager(){
        return this.teamChatManager;
    }
}
