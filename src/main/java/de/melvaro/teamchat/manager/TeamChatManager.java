package de.melvaro.teamchat.manager;

import de.melvaro.teamchat.TeamChat;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

import org.jetbrains.annotations.NotNull;

/**
 * Login broadcasts before adding the player and logout removes before broadcasting, so the player
 * concerned never receives their own login or logout notice.
 */
public class TeamChatManager {
    /**
     * UUIDs of logged-in players; in the shown code only loginPlayer adds to it, and its
     * isLoggedIn check keeps an entry from appearing twice.
     */
    public final List<UUID> TEAM_CHAT = new CopyOnWriteArrayList<>();

    /**
     * Logging the player in the teamchat.
     * Sending some messages to the player.
     * @param player the player that logs in.
     */
    public void loginPlayer(final @NotNull ProxiedPlayer player) {
        //Check if the player is already logged in
        if (this.isLoggedIn(player.getUniqueId())) {
            //Logging failed, player is already logged in
            player.sendMessage(TextComponent.fromLegacyText(TeamChat.getInstance().getConfigManager().getMessageFromConfig("LoginCommand.AlreadyLoggedIn")));
            return;
        }
        //Login  success, sending login success message
        player.sendMessage(TextComponent.fromLegacyText(TeamChat.getInstance().getConfigManager().getMessageFromConfig("LoginCommand.Login")));
        //Broadcasting team update message to tell the team that a new teamler just logged in
        this.broadcastTeamUpdate(TeamChat.getInstance().getConfigManager().getMessageFromConfig("LoginCommand.LoginBroadcast").replace("%NAME%", player.getDisplayName()));
        //Adding the player to the team chat
        TEAM_CHAT.add(player.getUniqueId());
    }

    /**
     * Removal happens before the broadcast, so the leaving player is not among its recipients.
     */
    public void logoutPlayer(final @NotNull ProxiedPlayer player) {
        //Check if the player is already logged out
        if (!this.isLoggedIn(player.getUniqueId())) {
            //Logging out failed, player is already logged out
            player.sendMessage(TextComponent.fromLegacyText(TeamChat.getInstance().getConfigManager().getMessageFromConfig("LogoutCommand.AlreadyLoggedOut")));
            return;
        }
        //Removing the player from the teamchat
        TEAM_CHAT.remove(player.getUniqueId());
        //Send logout success message
        player.sendMessage(TextComponent.fromLegacyText(TeamChat.getInstance().getConfigManager().getMessageFromConfig("LogoutCommand.Logout")));
        //Send the message that a player has logged out to the team
        this.broadcastTeamUpdate(TeamChat.getInstance().getConfigManager().getMessageFromConfig("LogoutCommand.LogoutBroadcast").replace("%NAME%", player.getDisplayName()));
    }

    /**
     * Linear scan of TEAM_CHAT, run once per online player in each broadcast.
     */
    public boolean isLoggedIn(final @NotNull UUID playerUuid) {
        return TEAM_CHAT.contains(playerUuid);
    }

    /**
     * Reaches only players who both hold the configured permission and are logged in; a logged-in
     * player without the permission gets nothing.
     */
    public void broadcastTeamUpdate(final String message) {
        final String permission = TeamChat.getInstance().getConfigManager().getMessageFromConfig("Permission");
        //ProxyServer instance is needed to loop through every player on the server
        ProxyServer.getInstance().getPlayers().forEach(player -> {
            //Check if the player has the right permission
            if (player.hasPermission(permission)) {
                //Check if the player is logged in
                if(this.isLoggedIn(player.getUniqueId())) {
                    //The player meets all requirements, sending the message
                    player.sendMessage(TextComponent.fromLegacyText(message));
                }
            }
        });
    }

    /**
     * Same recipients as broadcastTeamUpdate; %PLAYER% and %MESSAGE% are filled in after
     * getMessageFromConfig's & conversion, so & in the name or message stays as typed.
     */
    public void sendInTeamChat(final @NotNull String playerName, final @NotNull String message) {
        final String permission = TeamChat.getInstance().getConfigManager().getMessageFromConfig("Permission");
        //Formatting the chat info message
        final String chatFormat = TeamChat.getInstance().getConfigManager().getMessageFromConfig("TeamChatFormat").replace("%PLAYER%", playerName).replace("%MESSAGE%", message);
        //ProxyServer instance is needed to loop through every player on the server
        ProxyServer.getInstance().getPlayers().forEach(player -> {
            //Check if the player has the right permission
            if (player.hasPermission(permission)) {
                //Check if the player is logged in
                if(this.isLoggedIn(player.getUniqueId())) {
                    //The player meets all requirements, sending the message
                    player.sendMessage(TextComponent.fromLegacyText(chatFormat));
                }
            }
        });
    }
}
