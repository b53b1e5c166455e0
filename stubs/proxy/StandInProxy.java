// Stand-in for the BungeeCord proxy, which no registry serves. It loads the jars in plugins/ through the
// API's real PluginManager and lets typed lines act as players and console. Members that TeamChat and
// PluginManager do not call return nothing.
package proxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class StandInProxy extends ProxyServer {

    private final Logger logger = Logger.getLogger("Proxy");
    private final File pluginsFolder = new File("plugins");
    private final Map<String, ProxiedPlayer> players = new LinkedHashMap<>();
    private final List<String> sent = new ArrayList<>();
    private final CommandSender console = sender(CommandSender.class, "CONSOLE", permission -> true, Map.of());
    private final PluginManager pluginManager;

    public StandInProxy() {
        ProxyServer.setInstance(this);
        pluginManager = new PluginManager(this);
        pluginsFolder.mkdirs();
        pluginManager.detectPlugins(pluginsFolder);
        pluginManager.loadPlugins();
        pluginManager.enablePlugins();
    }

    public static void main(String[] args) throws Exception {
        final StandInProxy proxy = new StandInProxy();
        final BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) proxy.type(line);
    }

    /** Acts out one typed line and returns the lines that it sent to players and console. */
    public List<String> type(String line) {
        sent.clear();
        final String[] words = line.trim().split(" +", 3);
        switch (words[0]) {
            case "join" -> {
                final String[] all = line.trim().split(" +");
                players.put(all[1], player(all[1], all[2], Set.of(Arrays.copyOfRange(all, 3, all.length))));
            }
            case "chat" -> {
                // Text without a leading slash is dropped here and fires no chat event, whereas
                // BungeeCord fires a ChatEvent for every chat line.
                if (words[2].startsWith("/")) pluginManager.dispatchCommand(players.get(words[1]), words[2].substring(1));
            }
            case "quit" -> {
                pluginManager.callEvent(new PlayerDisconnectEvent(players.get(words[1])));
                players.remove(words[1]);
            }
            default -> {
                if (!pluginManager.dispatchCommand(console, line.trim())) System.out.println("Unknown command: " + line);
            }
        }
        return new ArrayList<>(sent);
    }

    private ProxiedPlayer player(String name, String server, Set<String> permissions) {
        final ServerInfo info = answering(ServerInfo.class, Map.of("getName", args -> server));
        final Server connection = answering(Server.class, Map.of("getInfo", args -> info));
        final UUID uuid = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
        return sender(ProxiedPlayer.class, name, permissions::contains, Map.of("getDisplayName", args -> name,
                "getUniqueId", args -> uuid, "getServer", args -> connection));
    }

    private <T extends CommandSender> T sender(Class<T> type, String name, Function<String, Boolean> permitted, Map<String, Function<Object[], Object>> more) {
        final Map<String, Function<Object[], Object>> answers = new LinkedHashMap<>(more);
        answers.put("getName", args -> name);
        answers.put("hasPermission", args -> permitted.apply((String) args[0]));
        answers.put("sendMessage", args -> {
            for (String text : BaseComponent.toPlainText((BaseComponent[]) args[0]).split("\n")) {
                sent.add("[" + name + "] " + text);
                System.out.println("[" + name + "] " + text);
            }
            return null;
        });
        return answering(type, answers);
    }

    private static <T> T answering(Class<T> type, Map<String, Function<Object[], Object>> answers) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) ->
                answers.containsKey(method.getName()) ? answers.get(method.getName()).apply(args)
                        : method.getReturnType() == boolean.class ? false : null));
    }

    @Override public Logger getLogger() { return logger; }
    @Override public Collection<ProxiedPlayer> getPlayers() { return players.values(); }
    @Override public PluginManager getPluginManager() { return pluginManager; }
    @Override public CommandSender getConsole() { return console; }
    @Override public File getPluginsFolder() { return pluginsFolder; }
    @Override public Collection<String> getDisabledCommands() { return Collections.emptyList(); }
    /**
     * Each call builds a new config whose methods give only null, false or 0; BungeeCord's config
     * returns the values it has read.
     */
    @Override public ProxyConfig getConfig() { return answering(ProxyConfig.class, Map.of()); }

    @Override public String getName() { return null; }
    @Override public String getVersion() { return null; }
    @Override public String getTranslation(String name, Object... args) { return null; }
    /**
     * Always null here, unlike BungeeCord, which returns the connected player with that name.
     */
    @Override public ProxiedPlayer getPlayer(String name) { return null; }
    @Override public ProxiedPlayer getPlayer(UUID uuid) { return null; }
    /**
     * BungeeCord returns the map of configured servers; here it is null.
     */
    @Override public Map<String, ServerInfo> getServers() { return null; }
    @Override public ServerInfo getServerInfo(String name) { return null; }
    @Override public ConfigurationAdapter getConfigurationAdapter() { return null; }
    @Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { }
    @Override public ReconnectHandler getReconnectHandler() { return null; }
    @Override public void setReconnectHandler(ReconnectHandler handler) { }
    @Override public void stop() { }
    @Override public void stop(String reason) { }
    @Override public void registerChannel(String channel) { }
    @Override public void unregisterChannel(String channel) { }
    @Override public Collection<String> getChannels() { return null; }
    @Override public String getGameVersion() { return null; }
    @Override public int getProtocolVersion() { return 0; }
    @Override public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { return null; }
    @Override public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { return null; }
    /**
     * Null here, while BungeeCord supplies a working task scheduler.
     */
    @Override public TaskScheduler getScheduler() { return null; }
    /**
     * Always 0, while BungeeCord counts the connected players.
     */
    @Override public int getOnlineCount() { return 0; }
    /**
     * These broadcasts send nothing, whereas BungeeCord delivers the message to every connected
     * player.
     */
    @Override public void broadcast(String message) { }
    @Override public void broadcast(BaseComponent... message) { }
    @Override public void broadcast(BaseComponent message) { }
    @Override public Collection<ProxiedPlayer> matchPlayer(String match) { return null; }
    @Override public Title createTitle() { return null; }
    @Override public Unsafe unsafe() { return null; }
}
