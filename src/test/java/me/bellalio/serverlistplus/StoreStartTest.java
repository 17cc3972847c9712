package me.bellalio.serverlistplus;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonObject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 1 and 2: the store file as the mod finds it at start, under each loader. */
class StoreStartTest {

    /** Right-clicks the first row and picks Pin from its menu. */
    private static final String[] PIN_FIRST = {"open multiplayer", "tick", "click 220 66 right", "tick", "click 240 116", "tick"};

    private static StandInClient client(Path dir, String store) throws Exception {
        StandInClient client = new StandInClient(dir);
        client.servers("Alpha", "127.0.0.1:1", "Beta", "127.0.0.1:2");
        client.writeStore(store);
        return client;
    }

    @Test
    void fabricStartRecoversCorruptKeepsNewerAndMigratesOld(@TempDir Path dir) throws Exception {
        // Not JSON: the original is kept as the backup, the list starts empty and saving works.
        StandInClient corrupt = client(dir.resolve("corrupt"), "not json {");
        corrupt.run(PIN_FIRST);
        assertTrue(corrupt.log().contains("is unreadable, a copy was saved as servers.json.bak"), corrupt::log);
        assertEquals("not json {", Files.readString(corrupt.storeFile().resolveSibling("servers.json.bak")));
        JsonObject saved = corrupt.store();
        assertEquals(4, saved.get("version").getAsInt());
        assertEquals("[\"all\"]", saved.getAsJsonObject("servers").getAsJsonObject("127.0.0.1:1#Alpha").get("pinnedTabs").toString());

        // Version 99: a pin, a join and a disconnect leave the file byte for byte as it was.
        String newer = "{\"version\":99,\"servers\":{\"127.0.0.1:2#Beta\":{\"notes\":\"n\"}},\"future\":[1]}";
        StandInClient later = client(dir.resolve("newer"), newer);
        byte[] before = Files.readAllBytes(later.storeFile());
        later.run(concat(PIN_FIRST, "dclick 220 66", "tick", "wait 20", "disconnect", "tick"));
        assertTrue(later.log().contains("written by a newer ServerListPlus version"), later::log);
        assertArrayEquals(before, Files.readAllBytes(later.storeFile()));

        // Version 1 (pinned, folderId, lastPlayed and playtimeMs on the server) arrives in the current shape.
        String old = "{\"version\":1,\"folders\":[{\"id\":\"g\",\"name\":\"Games\"}],\"servers\":{"
                + "\"127.0.0.1:1#Alpha\":{\"pinned\":true,\"folderId\":\"g\"},"
                + "\"127.0.0.1:2#Beta\":{\"notes\":\"b\",\"lastPlayed\":1000,\"playtimeMs\":5000}}}";
        StandInClient older = client(dir.resolve("old"), old);
        older.run("open multiplayer", "tick", "dclick 220 66", "tick", "disconnect", "tick");
        JsonObject migrated = older.store();
        assertEquals(4, migrated.get("version").getAsInt());
        JsonObject alpha = migrated.getAsJsonObject("servers").getAsJsonObject("127.0.0.1:1#Alpha");
        assertEquals("[\"all\",\"g\"]", alpha.get("pinnedTabs").toString());
        assertEquals("[\"g\"]", alpha.get("folderIds").toString());
        assertEquals("{\"lastPlayed\":1000,\"playtimeMs\":5000}", migrated.getAsJsonObject("activity").get("127.0.0.1:2").toString());
        JsonObject beta = migrated.getAsJsonObject("servers").getAsJsonObject("127.0.0.1:2#Beta");
        assertTrue(!beta.has("lastPlayed") && !beta.has("playtimeMs") && !alpha.has("pinned") && !alpha.has("folderId"), migrated::toString);
    }

    @Test
    void neoForgeStartLoadsAndSavesUnderItsGameDirectory(@TempDir Path dir) throws Exception {
        StandInClient client = new StandInClient(dir, "neoforge");
        client.servers("Alpha", "127.0.0.1:1");
        client.run("open multiplayer", "tick", "dclick 220 66", "tick", "wait 30", "disconnect", "tick");
        assertTrue(client.log().contains("initialized on NeoForge"), client::log);
        JsonObject activity = client.store().getAsJsonObject("activity").getAsJsonObject("127.0.0.1:1");
        assertTrue(activity.get("playtimeMs").getAsLong() >= 30, activity::toString);
    }

    private static String[] concat(String[] first, String... more) {
        String[] all = java.util.Arrays.copyOf(first, first.length + more.length);
        System.arraycopy(more, 0, all, first.length, more.length);
        return all;
    }
}
