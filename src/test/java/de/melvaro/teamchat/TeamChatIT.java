/*
 * Checks the TeamChat plugin jar against the BungeeCord proxy that runs in this JVM. The jar is
 * copied into plugins/ and its old config removed before the proxy is built, because the proxy's
 * constructor detects, loads and enables plugins at once. Every test then types lines such as
 * "join", "chat", "quit" or a bare console command and compares the messages those lines sent. The
 * plugin keeps its state for the whole class, so each test uses player names of its own, and the
 * names in online are quit after each test.
 */
package de.melvaro.teamchat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import proxy.StandInProxy;

/** Drives target/TeamChat.jar on the one stand-in proxy of this JVM; each test has players of its own. */
class TeamChatIT {

    /**
     * Built once for the class, so the plugin's state carries over from one test to the next.
     */
    private static StandInProxy proxy;
    /**
     * Names joined through type and not yet quit; quitPlayers reads this list after each test.
     */
    private final List<String> online = new ArrayList<>();

    @BeforeAll
    static void startProxy() throws IOException {
        Files.createDirectories(Path.of("plugins"));
        // Must happen before the proxy is constructed, since construction scans plugins/ only
        // once.
        Files.copy(Path.of("../TeamChat.jar"), Path.of("plugins/TeamChat.jar"), StandardCopyOption.REPLACE_EXISTING);
        // With the old file gone, the comparison in startWritesDefaultConfigAndRegistersCommand
        // can only pass on a file that exists after this start.
        Files.deleteIfExists(Path.of("plugins/TeamChat/config.yml"));
        proxy = new StandInProxy();
    }

    @AfterEach
    void quitPlayers() {
        // The names are copied into an array first because each quit line removes its name from
        // online while the loop in type runs.
        type(online.stream().map(name -> "quit " + name).toArray(String[]::new));
    }

    /**
     * Keeps online in step with join and quit lines, whose second word is the player name, then
     * joins the sent lines of all typed lines in order.
     */
    private List<String> type(String... lines) {
        final List<String> sent = new ArrayList<>();
        for (String line : lines) {
            final String[] words = line.split(" ");
            if (words[0].equals("join")) online.add(words[1]);
            if (words[0].equals("quit")) online.remove(words[1]);
            sent.addAll(proxy.type(line));
        }
        return sent;
    }

    @Test
    void startWritesDefaultConfigAndRegistersCommand() throws IOException {
        // Files.mismatch gives -1 only when both files have the same bytes.
        assertEquals(-1, Files.mismatch(Path.of("plugins/TeamChat/config.yml"), Path.of("../classes/config.yml")));
        assertTrue(proxy.getPluginManager().isExecutableCommand("teamchat", proxy.getConsole()));
    }

    @Test
    void teamListShowsOnlinePermissionHoldersWithServer() {
        // Udo has no teamchat.use, so the list counts 2 and leaves him out.
        type("join Tia lobby teamchat.use", "join Tom survival teamchat.use", "join Udo lobby");
        assertEquals(List.of("[Tia] [TeamChat] Online-Teammitglieder: 2", "[Tia] - Tia auf lobby", "[Tia] - Tom auf survival"),
                type("chat Tia /teamchat"));
    }

    @Test
    void loginBroadcastsToLoggedInMembersAndOnlyOnce() {
        type("join Lea lobby teamchat.use", "join Lou lobby teamchat.use");
        assertEquals(List.of("[Lea] [TeamChat] Du hast dich in den TeamChat eingeloggt!"), type("chat Lea /teamchat login"));
        assertEquals(List.of("[Lou] [TeamChat] Du hast dich in den TeamChat eingeloggt!", "[Lea] [TeamChat] Lou hat sich in den TeamChat eingeloggt."),
                type("chat Lou /teamchat login"));
        // The upper-case LOGIN is still read as login, which is why the answer is "bereits
        // eingeloggt" and not a chat message.
        assertEquals(List.of("[Lou] [TeamChat] Du bist bereits im TeamChat eingeloggt!"), type("chat Lou /teamchat LOGIN"));
    }

    @Test
    void logoutBroadcastsToThoseStillLoggedInAndOnlyOnce() {
        type("join Ole lobby teamchat.use", "join Oda lobby teamchat.use", "chat Ole /teamchat login", "chat Oda /teamchat login");
        assertEquals(List.of("[Ole] [TeamChat] Du hast dich aus dem TeamChat ausgeloggt!", "[Oda] [TeamChat] Ole hat sich aus dem TeamChat ausgeloggt."),
                type("chat Ole /teamchat logout"));
        assertEquals(List.of("[Ole] [TeamChat] Du bist bereits aus dem TeamChat ausgeloggt!"), type("chat Ole /teamchat logout"));
    }

    @Test
    void messageReachesOnlyLoggedInMembers() {
        type("join Max lobby teamchat.use", "join Mia survival teamchat.use", "join Moe lobby teamchat.use", "join Ned lobby",
                "chat Max /teamchat login", "chat Mia /teamchat login");
        // The expected text ends with a space after the last word, and Moe, who never logged in,
        // gets nothing.
        assertEquals(List.of("[Max] [TeamChat] Max: Hallo Team ", "[Mia] [TeamChat] Max: Hallo Team "), type("chat Max /teamchat Hallo Team"));
    }

    @Test
    void refusesConsoleOutsidersAndMembersNotLoggedIn() {
        type("join Rex lobby", "join Ria lobby teamchat.use");
        // A line without "chat" goes to the console, which the plugin refuses as a non-player.
        assertEquals(List.of("[CONSOLE] Diesen Befehl kannst du nur als Spieler ausführen!"), type("teamchat login"));
        assertEquals(List.of("[Rex] [TeamChat] Dazu hast du keine Rechte!"), type("chat Rex /teamchat login"));
        assertEquals(List.of("[Ria] [TeamChat] Du bist nicht im TeamChat eingeloggt! Nutze /teamchat login"), type("chat Ria /teamchat Hallo"));
    }

    @Test
    void disconnectLeavesTheTeamChat() {
        // Dan quits while logged in and joins again; the refusal below shows the disconnect
        // dropped his login.
        type("join Dan lobby teamchat.use", "join Dora lobby teamchat.use", "chat Dan /teamchat login", "chat Dora /teamchat login",
                "quit Dan", "join Dan lobby teamchat.use");
        assertEquals(List.of("[Dan] [TeamChat] Du bist nicht im TeamChat eingeloggt! Nutze /teamchat login"), type("chat Dan /teamchat Hallo"));
    }
}
