package de.melvaro.teamchat.command;

import de.melvaro.teamchat.TeamChat;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class TeamChatCommand extends Command {

    public TeamChatCommand() {
        // The command name comes from the "TeamChatCommand" config key, so it gets the same & and
        // %PREFIX% replacement as messages.
        super(TeamChat.getInstance().getConfigManager().getMessageFromConfig("TeamChatCommand"));
    }

    @Override
    public void execute(CommandSender commandSender, String[] strings) {
        //Checking if the sender is a player
        if (!(commandSender instanceof ProxiedPlayer)) {
            commandSender.sendMessage(TextComponent.fromLegacyText("Diesen Befehl kannst du nur als Spieler ausführen!"));
            return;
        }
        final ProxiedPlayer player = (ProxiedPlayer) commandSender;
        //Checking if the player has the correct permission
        final String neededPermission = TeamChat.getInstance().getConfigManager().getMessageFromConfig("Permission");
        // The permission gates every subcommand, including login and logout.
        if (!player.hasPermission(neededPermission)) {
            //No permission send
            player.sendMessage(TextComponent.fromLegacyText(TeamChat.getInstance().getConfigManager().getMessageFromConfig("NoPermission")));
            return;
        }
        //Checking if the correct usage is used
        if (strings.length < 1) {
            //No complete usage, sends default command message back
            final var stringBuilder = new StringBuilder();
            final List<ProxiedPlayer> team = new CopyOnWriteArrayList<>();
            //Searching for players with correct permission
            ProxyServer.getInstance().getPlayers().forEach(e -> {
                // The header count covers every online holder of the permission, logged in to the
                // team chat or not.
                if (e.hasPermission(neededPermission)) team.add(e);
            });
            //Displaying the team list
            stringBuilder.append(TeamChat.getInstance().getConfigManager().getMessageFromConfig("DefaultCommand.Header")
                    .replace("%TEAM%", String.valueOf(team.size())));
            final String loop = TeamChat.getInstance().getConfigManager().getMessageFromConfig("DefaultCommand.Loop");
            // Each member goes on its own line, so a header plus two members gives three lines.
            team.forEach(teamMember -> stringBuilder.append("\n").append(loop.replace("%NAME%", teamMember.getDisplayName()).replace("%SERVER%", teamMember.getServer().getInfo().getName())));
            //Sending the message
            player.sendMessage(TextComponent.fromLegacyText(stringBuilder.toString()));
            //Exiting the command
            return;
        }
        //Checks if the argument is "login"
        if(strings[0].equalsIgnoreCase("login")){
            TeamChat.getInstance().getManager().loginPlayer(player);
            return;
        }
        //Check if the argument is "logout"
        if(strings[0].equalsIgnoreCase("logout")){
            TeamChat.getInstance().getManager().logoutPlayer(player);
            return;
        }
        //Checking if the player is logged in
        if(!TeamChat.getInstance().getManager().isLoggedIn(player.getUniqueId())){
            //Displaying that the player is not logged in
            player.sendMessage(TextComponent.fromLegacyText(TeamChat.getInstance().getConfigManager().getMessageFromConfig("NotLoggedIn")));
            return;
        }
        //Generating the String message
        final var message = new StringBuilder();
        //Compresses the argument to a string
        Arrays.stream(strings).forEach(arguments -> message.append(arguments).append(" "));
        //Sending the chat message to the team
        TeamChat.getInstance().getManager().sendInTeamChat(player.getDisplayName(), message.toString());
    }
}
