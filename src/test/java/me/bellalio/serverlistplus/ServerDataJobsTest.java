/*
 * Runs a scripted client in a temporary game directory, then reads the saved server list and the
 * mod's store JSON to see what joining, adding a server and duplicate rows leave behind. Each test
 * writes the server list, and sometimes a store, before the run. The script goes through
 * StandInClient.run, which returns only after the client exits with status 0, so the assertions
 * read files the client has finished writing. Per-server data is keyed as address#name, while
 * activity is keyed by the address alone.
 */
package me.bellalio.serverlistplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 14, 15 and 18: what joining, adding and duplicates leave in the store. */
class ServerDataJobsTest {

    @Test
    void joinAndDisconnectRecordPlaytimeAndShowNotesToast(@TempDir Path dir) throws Exception {
        StandInClient client = new StandInClient(dir);
        client.servers("Alpha", "127.0.0.1:1", "Beta", "127.0.0.1:2");
        // Only Alpha has notes, with notesOnJoin set, so Beta has nothing to show and is never
        // joined.
        client.writeStore("{\"version\":4,\"servers\":{\"127.0.0.1:1#Alpha\":{\"notes\":\"Bring wood\",\"notesOnJoin\":true}}}");
        // Together with end, this brackets the whole run, so lastPlayed, a millisecond timestamp,
        // must fall inside the run.
        long start = System.currentTimeMillis();
        // Joining shows the notes as a toast for 6 s plus 0.8 s a line: 136 ticks.
        StandInClient.Output out = client.run("open multiplayer", "tick", "dclick 220 66", "tick", "shot 1.png",
                "wait 300", "tick 130", "shot 2.png", "tick 10", "shot 3.png", "disconnect", "tick");
        long end = System.currentTimeMillis();
        // In the first two shots after joining, not in the last.
        assertEquals(2, out.texts().stream().filter("Bring wood"::equals).count(), out::toString);
        JsonObject activity = client.store().getAsJsonObject("activity");
        JsonObject alpha = activity.getAsJsonObject("127.0.0.1:1");
        // The script waits 300 between joining and disconnecting, so the recorded playtime has at
        // least that much.
        assertTrue(alpha.get("playtimeMs").getAsLong() >= 300, alpha::toString);
        long lastPlayed = alpha.get("lastPlayed").getAsLong();
        assertTrue(lastPlayed >= start && lastPlayed <= end, alpha::toString);
        // Beta was listed but never joined, so it gets no activity entry.
        assertFalse(activity.has("127.0.0.1:2"), activity::toString);
    }

    @Test
    void addingGamesSlashAlphaFilesAlphaIntoGames(@TempDir Path dir) throws Exception {
        StandInClient client = new StandInClient(dir);
        client.servers("Beta", "127.0.0.1:2");
        // One BACKSPACE per character of "Minecraft Server" (16), after END puts the caret at the
        // end of the name field.
        StringBuilder clear = new StringBuilder();
        for (int i = 0; i < "Minecraft Server".length(); i++) {
            clear.append("key BACKSPACE\n");
        }
        client.run("open multiplayer", "tick", "click 420 318", "tick",
                "click 300 76", "key END", clear.toString().strip(), "type Games/Alpha",
                "click 300 116", "type 127.0.0.1:1", "click 320 214", "tick");
        // The new server is appended after Beta at index 1, and its saved name is "Alpha", without
        // the "Games/" part.
        JsonArray list = JsonParser.parseString(Files.readString(dir.resolve("servers.json"))).getAsJsonArray();
        assertEquals("Alpha", list.get(1).getAsJsonObject().get("name").getAsString(), list::toString);
        JsonObject store = client.store();
        String games = null;
        // Folder ids are generated, so the id of "Games" is found by its name; if several match,
        // the last one wins.
        for (JsonElement folder : store.getAsJsonArray("folders")) {
            if (folder.getAsJsonObject().get("name").getAsString().equals("Games")) {
                games = folder.getAsJsonObject().get("id").getAsString();
            }
        }
        assertTrue(games != null, store::toString);
        JsonArray folders = store.getAsJsonObject("servers").getAsJsonObject("127.0.0.1:1#Alpha").getAsJsonArray("folderIds");
        // Exactly one folder id, so the typed prefix filed the server into Games alone.
        assertEquals("[\"" + games + "\"]", folders.toString());
    }

    @Test
    void duplicatesKeepTheirOwnData(@TempDir Path dir) throws Exception {
        StandInClient client = new StandInClient(dir);
        client.servers("Alpha", "127.0.0.1:1", "Alpha", "127.0.0.1:1");
        // The seeded notes belong to the second row, whose key is the first key followed by U+001F
        // and 2.
        client.writeStore("{\"version\":4,\"servers\":{\"127.0.0.1:1#Alpha\\u001F2\":{\"notes\":\"second\"}}}");
        // Pins the first of the two rows only.
        client.run("open multiplayer", "tick", "click 220 66 right", "tick", "click 240 116", "tick");
        JsonObject servers = client.store().getAsJsonObject("servers");
        JsonObject first = servers.getAsJsonObject("127.0.0.1:1#Alpha");
        JsonObject second = servers.getAsJsonObject("127.0.0.1:1#Alpha\u001F2");
        assertEquals("[\"all\"]", first.get("pinnedTabs").toString());
        // The first row's entry is written out in full, with empty notes, although only its pin
        // changed.
        assertEquals("", first.get("notes").getAsString());
        assertEquals("[]", second.get("pinnedTabs").toString());
        assertEquals("second", second.get("notes").getAsString());
        // Without orphanedSince, the suffixed entry was matched to the second row rather than
        // being left without an owner.
        assertFalse(second.has("orphanedSince"), "the second row owns its data: " + servers);
    }
}
