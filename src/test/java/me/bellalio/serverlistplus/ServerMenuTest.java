package me.bellalio.serverlistplus;

import static me.bellalio.serverlistplus.StandInClient.in;
import static me.bellalio.serverlistplus.StandInClient.offset;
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
        client.writeStore("{\"version\":4,\"folders\":[{\"id\":\"games\",\"name\":\"Games\"}]}");

        StandInClient.Output out = client.run("open multiplayer", "tick", "shot 1.png");
        int[] alpha = out.at("Alpha");
        int[] bravo = out.at("Bravo");
        int[] gamma = out.at("Gamma");
        // The menu opens where the row was clicked; its items are found relative to that point.
        out = client.run("open multiplayer", "tick", "click " + in(alpha, 0, 0) + " right", "shot 2.png");
        int[] pin = offset(out.at("Pin"), alpha);
        int[] folders = offset(out.at("Folders"), alpha);
        int[] hide = offset(out.at("Hide in All"), alpha);
        int[] divider = offset(out.at("Add divider above"), alpha);
        int[] info = offset(out.at("Info and notes"), alpha);
        // While a search is typed dividers are not shown, so "Add divider above" is disabled.
        out = client.run("open multiplayer", "tick", "key F ctrl", "type lph",
                "click " + in(alpha, 0, 0) + " right", "click " + in(alpha, divider[0], divider[1]),
                "key ESCAPE", "key ESCAPE", "click " + in(alpha, 0, 0) + " right",
                "click " + in(alpha, folders[0], folders[1]), "shot 3.png");
        JsonObject store = client.store();
        assertTrue(!store.has("dividers") || store.getAsJsonArray("dividers").isEmpty(), store::toString);
        int[] games = offset(out.at("Games"), alpha); // the submenu is drawn over the tab bar's "Games"
        int[] newFolder = offset(out.at("New folder"), alpha);

        List<String> script = new ArrayList<>(List.of("open multiplayer", "tick",
                "click " + in(alpha, 0, 0) + " right", "click " + in(alpha, pin[0], pin[1]),
                "click " + in(alpha, 0, 0) + " right", "click " + in(alpha, folders[0], folders[1]),
                "click " + in(alpha, games[0], games[1]),
                "click " + in(alpha, 0, 0) + " right", "click " + in(alpha, folders[0], folders[1]),
                "click " + in(alpha, newFolder[0], newFolder[1])));
        // The new folder opens for renaming, prefilled with "New folder".
        script.addAll(Collections.nCopies(10, "key BACKSPACE"));
        script.addAll(List.of("type Fresh", "key ENTER",
                // Gamma is last and Bravo below Alpha, so neither change moves the rows still to click.
                "click " + in(gamma, 0, 0) + " right", "click " + in(gamma, hide[0], hide[1]),
                "click " + in(bravo, 0, 0) + " right", "click " + in(bravo, divider[0], divider[1]),
                "type Mid", "key ENTER",
                "click " + in(alpha, 0, 0) + " right", "click " + in(alpha, info[0], info[1]),
                "tick", "shot 4.png"));
        out = client.run(script.toArray(String[]::new));

        store = client.store();
        JsonArray folderList = store.getAsJsonArray("folders");
        assertEquals(2, folderList.size());
        assertEquals("Fresh", folderList.get(1).getAsJsonObject().get("name").getAsString());
        String fresh = folderList.get(1).getAsJsonObject().get("id").getAsString();
        JsonObject alphaMeta = store.getAsJsonObject("servers").getAsJsonObject("127.0.0.1:1#Alpha");
        assertEquals("[\"all\"]", alphaMeta.get("pinnedTabs").toString());
        assertEquals("[\"games\",\"" + fresh + "\"]", alphaMeta.get("folderIds").toString());
        assertTrue(store.getAsJsonObject("servers").getAsJsonObject("127.0.0.1:3#Gamma").get("hiddenInAll").getAsBoolean());
        assertFalse(store.getAsJsonObject("servers").getAsJsonObject("127.0.0.1:1#Alpha").get("hiddenInAll").getAsBoolean());
        JsonArray dividers = store.getAsJsonArray("dividers");
        assertEquals(1, dividers.size());
        JsonObject mid = dividers.get(0).getAsJsonObject();
        assertEquals(List.of("all", "127.0.0.1:2#Bravo", "Mid"),
                List.of(mid.get("tab").getAsString(), mid.get("beforeKey").getAsString(), mid.get("label").getAsString()));

        // Drawn: the hidden count instead of Gamma, the divider, the folder tabs and Alpha's info card.
        assertTrue(out.has("Hidden (1)") && !out.has("Gamma"), out::toString);
        assertTrue(out.has("Mid") && out.has("Fresh"), out::toString);
        assertTrue(out.has("Playtime") && out.has("Show notes on join"), out::toString);
    }
}
