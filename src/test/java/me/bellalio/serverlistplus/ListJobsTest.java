package me.bellalio.serverlistplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs of the server list driven as a user does (GUI 640 x 360): search, multi-selection, reordering
 * and the hidden section. Rows start at y 70 and are 36 apart; the settings button sits at 623, 43.
 */
class ListJobsTest {

    /**
     * Only these texts count as rows; other drawn texts are ignored.
     */
    private static final Set<String> NAMES = Set.of("Alpha", "Beta", "Gamma", "Delta");
    /** Four servers on closed loopback ports. */
    private static final String[] FOUR = {"Alpha", "127.0.0.1:1", "Beta", "127.0.0.1:2",
            "Gamma", "127.0.0.1:3", "Delta", "127.0.0.1:4"};

    /** The texts of each shot of the multiplayer screen, whose title is drawn last. */
    static List<List<String>> shots(StandInClient.Output out) {
        List<List<String>> shots = new ArrayList<>();
        List<String> current = new ArrayList<>();
        for (String text : out.texts()) {
            current.add(text);
            // A shot ends at the title, so texts after the last title belong to no shot and are
            // dropped.
            if (text.equals("Play Multiplayer")) {
                shots.add(current);
                current = new ArrayList<>();
            }
        }
        return shots;
    }

    /** The server names each shot drew, top to bottom. */
    static List<List<String>> rows(StandInClient.Output out, Set<String> names) {
        // Keeps each shot's names in the order drawn, which is top to bottom.
        return shots(out).stream().map(shot -> shot.stream().filter(names::contains).toList()).toList();
    }

    @Test
    void searchNarrowsByTextAndTerms(@TempDir Path dir) throws Exception {
        try (StandInServer beta = new StandInServer("--motd", "Lobby", "--online", "3")) {
            StandInClient client = new StandInClient(dir);
            client.servers("Alpha", "127.0.0.1:1", "Beta", beta.address(), "Gamma", "127.0.0.1:3");
            // checkUpdates false turns the update check off for the run.
            client.writeStore("{\"version\":4,\"checkUpdates\":false,"
                    + "\"servers\":{\"127.0.0.1:1#Alpha\":{\"pinnedTabs\":[\"all\"]}}}");
            // The 2000 ms wait lets Beta's ping answer, which players:>0 needs.
            StandInClient.Output out = client.run("open multiplayer", "tick", "wait 2000", "tick",
                    "key F ctrl", "type lph", "tick", "shot 1.png",
                    "key ESCAPE", "tick", "shot 2.png",
                    "type is:pinned", "tick", "shot 3.png",
                    "key ESCAPE", "type players:>0", "tick", "shot 4.png");
            List<List<String>> shots = rows(out, NAMES);
            // "lph" matches only Alpha; Escape clears the search to all three; is:pinned leaves
            // Alpha; only Beta, the live server, reports players above 0.
            assertEquals(List.of(List.of("Alpha"), List.of("Alpha", "Beta", "Gamma"), List.of("Alpha"),
                    List.of("Beta")), shots, out::toString);
        }
    }

    @Test
    void multiSelectionFilesAllIntoFolderAndEscapeClears(@TempDir Path dir) throws Exception {
        StandInClient client = new StandInClient(dir);
        client.servers(FOUR);
        client.writeStore("{\"version\":4,\"checkUpdates\":false,\"folders\":[{\"id\":\"g1\",\"name\":\"Games\"}]}");
        // Rows are at y 70, 106 and 142, so these clicks hit Alpha, Beta and Gamma.
        StandInClient.Output out = client.run("open multiplayer", "tick",
                "click 230 70", "click 230 140 shift", "click 230 105 ctrl", // Alpha..Gamma, then Beta off
                "tick", "click 230 140 right", "tick", "shot 1.png",
                "click 250 174", "tick", "click 380 174", "tick", // Folders › Games
                "click 230 70 right", "tick", "shot 2.png", "key ESCAPE", // closes that menu
                "key ESCAPE", "click 230 70 right", "tick", "shot 3.png");
        List<List<String>> shots = shots(out);
        // A menu for a selection of two servers is headed "2 servers".
        assertTrue(shots.get(0).contains("2 servers"), out::toString);
        assertTrue(shots.get(1).contains("2 servers"), "the selection lasts until Escape:\n" + out);
        // After Escape the menu is a single server's, offering Join.
        assertTrue(!shots.get(2).contains("2 servers") && shots.get(2).contains("Join"), out::toString);
        JsonObject servers = client.store().getAsJsonObject("servers");
        for (String key : List.of("127.0.0.1:1#Alpha", "127.0.0.1:3#Gamma")) {
            assertEquals("[\"g1\"]", servers.getAsJsonObject(key).get("folderIds").toString(), key);
        }
        // Beta may have no entry at all or one with empty folderIds; both mean it is in no folder.
        assertTrue(!servers.has("127.0.0.1:2#Beta")
                || servers.getAsJsonObject("127.0.0.1:2#Beta").get("folderIds").getAsJsonArray().isEmpty());
    }

    @Test
    void reorderByDragDropOnTabAndShiftDown(@TempDir Path dir) throws Exception {
        StandInClient client = new StandInClient(dir);
        client.servers(FOUR);
        // Gamma pinned keeps the list out of plain order, so Shift+Down is the mod's move, not the game's.
        client.writeStore("{\"version\":4,\"checkUpdates\":false,\"folders\":[{\"id\":\"g1\",\"name\":\"Games\"}],"
                + "\"servers\":{\"127.0.0.1:3#Gamma\":{\"pinnedTabs\":[\"all\"]}}}");
        // Pinned Gamma is drawn first, so y 105 is Alpha and y 176 is Delta.
        StandInClient.Output out = client.run("open multiplayer", "tick", "shot 0.png",
                // Shown Gamma Alpha Beta Delta; Alpha into the lower half of Beta: saved Beta Alpha Gamma Delta
                "press 230 105", "drag 230 115", "drag 230 130", "drag 230 160", "release 230 160", "tick",
                // Delta onto the "Games" tab
                "press 230 176", "drag 240 150", "drag 300 60", "drag 320 42", "release 320 42", "tick",
                // Alpha one down, past Delta in the saved list (the game would swap it with Gamma)
                "click 230 140", "key DOWN shift", "tick", "shot 1.png");
        // Index 1 is shot 1.png, taken after all three moves.
        assertEquals(List.of("Gamma", "Beta", "Delta", "Alpha"), rows(out, NAMES).get(1), out::toString);
        List<String> saved = new ArrayList<>();
        // The game's own servers.json must hold the new order, not only the mod's view.
        JsonParser.parseString(Files.readString(dir.resolve("servers.json"))).getAsJsonArray()
                .forEach(server -> saved.add(server.getAsJsonObject().get("name").getAsString()));
        assertEquals(List.of("Beta", "Delta", "Gamma", "Alpha"), saved);
        JsonObject servers = client.store().getAsJsonObject("servers");
        assertEquals("[\"g1\"]", servers.getAsJsonObject("127.0.0.1:4#Delta").get("folderIds").toString());
        assertEquals(2, servers.size(), servers::toString); // only the pinned and the dropped server
    }

    @Test
    void hiddenServersLeaveAllIntoExpandableSection(@TempDir Path dir) throws Exception {
        StandInClient client = new StandInClient(dir);
        client.servers(FOUR);
        client.writeStore("{\"version\":4,\"checkUpdates\":false,\"servers\":{"
                + "\"127.0.0.1:4#Delta\":{\"hiddenInAll\":true}}}");
        StandInClient.Output out = client.run("open multiplayer", "tick",
                "click 230 105 right", "tick", "click 250 187", "tick", "shot 1.png", // Beta: Hide in All
                "click 230 148", "tick", "shot 2.png"); // the section row
        List<List<String>> shots = rows(out, NAMES);
        assertEquals(List.of("Alpha", "Gamma"), shots.get(0), out::toString);
        // Expanded, the hidden servers follow the visible ones in list order.
        assertEquals(List.of("Alpha", "Gamma", "Beta", "Delta"), shots.get(1), out::toString);
        List<String> texts = out.texts();
        // ▸ marks the closed section and ▾ the open one; the count includes Delta, already hidden.
        assertTrue(texts.contains("▸ Hidden (2)") && texts.contains("▾ Hidden (2)"), out::toString);
        assertTrue(client.store().getAsJsonObject("servers").getAsJsonObject("127.0.0.1:2#Beta")
                .get("hiddenInAll").getAsBoolean());
    }
}
