package me.bellalio.serverlistplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 5: the server menu (right click on a row). */
class ServerMenuTest {

    @Test
    void menuPinsFilesIntoFoldersHidesAddsDividerAndShowsInfo(@TempDir Path dir) throws Exception {
        StandInClient client = new StandInClient(dir);
        client.servers("Alpha", "127.0.0.1:1", "Bravo", "127.0.0.1:2", "Gamma", "127.0.0.1:3");
        // The folder id is fixed as games so the folderIds assertion can name it.
        client.writeStore("{\"version\":4,\"folders\":[{\"id\":\"games\",\"name\":\"Games\"}]}");

        // Rows' names are drawn at y 63, 99 and 135; a menu opens where its row is clicked, with
        // Pin, Folders, Hide in All, Add divider above and Info and notes 50, 66, 82, 98 and 121
        // below that point, and the Folders submenu's Games and New folder to its right.
        List<String> script = new ArrayList<>(List.of("open multiplayer", "tick",
                // While a search is typed dividers are not shown, so "Add divider above" is disabled.
                "key F ctrl", "type lph", "click 206 66 right", "click 220 164", "key ESCAPE", "key ESCAPE",
                "click 206 66 right", "click 220 116",
                "click 206 66 right", "click 220 132", "click 360 132",
                "click 206 66 right", "click 220 132", "click 360 155"));
        // The new folder opens for renaming, prefilled with "New folder".
        script.addAll(Collections.nCopies(10, "key BACKSPACE"));
        // There are ten backspaces, one per character of "New folder". With the offsets above,
        // Gamma's menu at 138 puts Hide in All at 220, Bravo's at 102 puts Add divider above at
        // 200, and Alpha's at 66 puts Info and notes at 187.
        script.addAll(List.of("type Fresh", "key ENTER",
                // Gamma is last and Bravo below Alpha, so neither change moves the rows still to click.
                "click 206 138 right", "click 220 220",
                "click 206 102 right", "click 220 200", "type Mid", "key ENTER",
                "click 206 66 right", "click 220 187", "tick", "shot 1.png"));
        StandInClient.Output out = client.run(script.toArray(String[]::new));

        JsonObject store = client.store();
        JsonArray folderList = store.getAsJsonArray("folders");
        // The list holds Games from the store, then Fresh appended after it.
        assertEquals(2, folderList.size());
        assertEquals("Fresh", folderList.get(1).getAsJsonObject().get("name").getAsString());
        String fresh = folderList.get(1).getAsJsonObject().get("id").getAsString();
        JsonObject alphaMeta = store.getAsJsonObject("servers").getAsJsonObject("127.0.0.1:1#Alpha");
        assertEquals("[\"all\"]", alphaMeta.get("pinnedTabs").toString());
        // Folder ids keep the order the server was filed in: Games first, then the new folder.
        assertEquals("[\"games\",\"" + fresh + "\"]", alphaMeta.get("folderIds").toString());
        assertTrue(store.getAsJsonObject("servers").getAsJsonObject("127.0.0.1:3#Gamma").get("hiddenInAll").getAsBoolean());
        assertFalse(store.getAsJsonObject("servers").getAsJsonObject("127.0.0.1:1#Alpha").get("hiddenInAll").getAsBoolean());
        JsonArray dividers = store.getAsJsonArray("dividers");
        assertEquals(1, dividers.size());
        JsonObject mid = dividers.get(0).getAsJsonObject();
        // A divider is stored by tab and by the key of the row it sits above; the divider tried
        // during the search left nothing, since the list holds only one.
        assertEquals(List.of("all", "127.0.0.1:2#Bravo", "Mid"),
                List.of(mid.get("tab").getAsString(), mid.get("beforeKey").getAsString(), mid.get("label").getAsString()));

        // Drawn: the hidden count instead of Gamma, the divider, the folder tabs and Alpha's info card.
        assertTrue(out.has("Hidden (1)") && !out.has("Gamma"), out::toString);
        assertTrue(out.has("Mid") && out.has("Fresh"), out::toString);
        assertTrue(out.has("Playtime") && out.has("Show notes on join"), out::toString);
    }
}
