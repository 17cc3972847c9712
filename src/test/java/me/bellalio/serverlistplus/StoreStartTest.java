/*
 * Starts the client under Fabric and under NeoForge and checks the store file the mod leaves
 * behind after joining and leaving a server. Under Fabric, a version 1 store is found and saved
 * back as version 4, with its single folderId turned into a folderIds list. Under NeoForge there
 * is no store at first, and the one found afterwards sits under that loader's game directory.
 */
package me.bellalio.serverlistplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import com.google.gson.JsonObject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 1 and 2: the store file as the mod finds it at start, under each loader. */
class StoreStartTest {

    @Test
    void fabricStartReadsAnOldStoreAndSavesItInTheCurrentShape(@TempDir Path dir) throws Exception {
        StandInClient client = new StandInClient(dir);
        client.servers("Alpha", "127.0.0.1:1", "Beta", "127.0.0.1:2");
        // Version 1: the folder is kept on the server as folderId.
        client.writeStore("{\"version\":1,\"folders\":[{\"id\":\"g\",\"name\":\"Games\"}],"
                + "\"servers\":{\"127.0.0.1:1#Alpha\":{\"folderId\":\"g\"}}}");
        // Besides opening the list, the script joins Alpha and disconnects before quitting.
        client.run("open multiplayer", "tick", "dclick 220 66", "tick", "disconnect", "tick");
        assertTrue(client.log().contains("initialized on Fabric"), client::log);
        JsonObject migrated = client.store();
        assertEquals(4, migrated.get("version").getAsInt());
        JsonObject alpha = migrated.getAsJsonObject("servers").getAsJsonObject("127.0.0.1:1#Alpha");
        // The one folderId "g" becomes a one-element list.
        assertEquals("[\"g\"]", alpha.get("folderIds").toString(), migrated::toString);
    }

    @Test
    void neoForgeStartLoadsAndSavesUnderItsGameDirectory(@TempDir Path dir) throws Exception {
        StandInClient client = new StandInClient(dir, "neoforge");
        client.servers("Alpha", "127.0.0.1:1");
        // The 30 waited between joining and disconnecting is the lower bound checked on
        // playtimeMs.
        client.run("open multiplayer", "tick", "dclick 220 66", "tick", "wait 30", "disconnect", "tick");
        assertTrue(client.log().contains("initialized on NeoForge"), client::log);
        // No store was written before this run, so reading it proves the mod created it under dir.
        JsonObject activity = client.store().getAsJsonObject("activity").getAsJsonObject("127.0.0.1:1");
        assertTrue(activity.get("playtimeMs").getAsLong() >= 30, activity::toString);
    }
}
