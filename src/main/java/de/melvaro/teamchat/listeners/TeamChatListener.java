/*
 * Drops a disconnecting player's UUID from the manager's logged-in list, so after reconnecting the
 * player must log in to the team chat again.
 */
package de.melvaro.teamchat.listeners;

import de.melvaro.teamchat.TeamChat;

import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

import org.jetbrains.annotations.NotNull;

public class TeamChatListener implements Listener {

    @EventHandler
    public void handle(final @NotNull PlayerDisconnectEvent event) {
        TeamChat.getInstance().getManager().TEAM_CHAT.remove(event.getPlayer().getUniqueId());
    }
}
