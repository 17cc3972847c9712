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

/** Job 4: folders as tabs, walked through the tab bar, its menus and the settings menu. */
class FolderTabsTest {

    /** The settings glyph at the right end of the header row, on the default 640 x 360 GUI. */
    private static final String SETTINGS = "click 623 43";

    @Test
    void foldersAreMadeRenamedMovedDefaultedDeletedAndLaidOutAsSidebar(@TempDir Path dir) throws Exception {
        StandInClient client = new StandInClient(dir);
        client.servers("Alpha", "127.0.0.1:1", "Bravo", "127.0.0.1:2");

        StandInClient.Output out = client.run("open multiplayer", "tick", "shot 1.png");
        // "+" makes a folder and opens its name for editing, prefilled with "New folder".
        out = client.run(script("open multiplayer", "tick", "click " + in(out.at("+"), 0, 0),
                backspaces(10), "type Games", "key ENTER", "tick",
                SETTINGS, "shot 2.png", "key ESCAPE", "shot 3.png"));
        JsonArray folders = client.store().getAsJsonArray("folders");
        assertEquals(1, folders.size());
        assertEquals("Games", name(folders, 0));
        assertFalse(folders.get(0).getAsJsonObject().has("query"), "a folder made without a search is not smart");
        assertTrue(out.has("Games"), out::toString);
        int[] tabLayout = out.at("Tab layout");

        // With a search typed, "+" makes a smart folder of that query and clears the search.
        out = client.run(script("open multiplayer", "tick", "key F ctrl", "type Bravo",
                "click " + in(out.at("+"), 0, 0), "key ENTER", "tick",
                SETTINGS, "click " + in(tabLayout, 0, 0), "shot 4.png", "key ESCAPE", "shot 5.png"));
        folders = client.store().getAsJsonArray("folders");
        assertEquals("Bravo", name(folders, 1));
        assertEquals("Bravo", folders.get(1).getAsJsonObject().get("query").getAsString());
        int[] sidebar = out.at("Sidebar");
        int[] games = out.at("Games");
        int[] bravo = out.at("Bravo"); // the tab, drawn after the row of the same name

        // A double click renames: an emptied name keeps the old one, Escape drops the edit, Enter
        // applies it (same length, so nothing moves). Dragging the tab past "Bravo" puts it last.
        // The first folder slot then holds "Bravo": its menu is read off a shot.
        out = client.run(script("open multiplayer", "tick", "dclick " + in(games, 0, 0), backspaces(5), "key ENTER",
                "dclick " + in(games, 0, 0), "type X", "key ESCAPE",
                "dclick " + in(games, 0, 0), backspaces(5), "type Party", "key ENTER", "tick",
                "press " + in(games, 0, 0), "drag " + in(games, 8, 0), "drag " + in(bravo, 30, 0),
                "release " + in(bravo, 30, 0), "tick",
                "click " + in(games, 0, 0) + " right", "shot 6.png", "key ESCAPE", "shot 7.png"));
        folders = client.store().getAsJsonArray("folders");
        assertEquals(List.of("Bravo", "Party"), List.of(name(folders, 0), name(folders, 1)));
        int[] moveLeft = offset(out.at("Move left"), games);
        int[] makeDefault = offset(out.at("Start on this tab"), games);
        int[] delete = offset(out.at("Delete folder"), games);
        int[] party = out.at("Party");

        // "Move left" is disabled on the first folder; "Start on this tab" on Bravo. "Delete folder"
        // on Party asks first, and Escape (No) keeps it.
        out = client.run("open multiplayer", "tick",
                "click " + in(games, 0, 0) + " right", "click " + in(games, moveLeft[0], moveLeft[1]), "key ESCAPE",
                "click " + in(games, 0, 0) + " right", "click " + in(games, makeDefault[0], makeDefault[1]),
                "click " + in(party, 0, 0) + " right", "click " + in(party, delete[0], delete[1]),
                "tick", "shot 8.png", "key ESCAPE", "tick");
        JsonObject store = client.store();
        folders = store.getAsJsonArray("folders");
        assertEquals(List.of("Bravo", "Party"), List.of(name(folders, 0), name(folders, 1)), "moved or deleted unconfirmed");
        String bravoId = folders.get(0).getAsJsonObject().get("id").getAsString();
        assertEquals(bravoId, store.getAsJsonObject("view").get("defaultTab").getAsString());
        assertTrue(out.has("Delete the folder") && out.has("Party"), out::toString);

        // Confirming deletes; then the settings menu switches to the sidebar. The client starts on
        // the default tab, so only the smart folder's server is listed.
        out = client.run("open multiplayer", "tick",
                "click " + in(party, 0, 0) + " right", "click " + in(party, delete[0], delete[1]),
                "click " + in(out.at("Yes"), 0, 0), "tick",
                SETTINGS, "click " + in(tabLayout, 0, 0), "click " + in(sidebar, 0, 0), "tick", "shot 9.png");
        store = client.store();
        assertEquals(1, store.getAsJsonArray("folders").size());
        assertEquals("Bravo", name(store.getAsJsonArray("folders"), 0));
        assertEquals("SIDEBAR", store.getAsJsonObject("view").get("tabLayout").getAsString());
        assertEquals(bravoId, store.getAsJsonObject("view").get("tab").getAsString());
        assertFalse(out.has("Party"), out::toString);
        assertFalse(out.has("Alpha"), out::toString);
        assertTrue(out.at("All")[0] < games[0] - 100, "the tabs moved to a column on the left: " + out);
    }

    private static String name(JsonArray folders, int index) {
        return folders.get(index).getAsJsonObject().get("name").getAsString();
    }

    private static List<String> backspaces(int count) {
        return Collections.nCopies(count, "key BACKSPACE");
    }

    private static String[] script(Object... parts) {
        List<String> lines = new ArrayList<>();
        for (Object part : parts) {
            if (part instanceof List<?> list) {
                list.forEach(line -> lines.add((String) line));
            } else {
                lines.add((String) part);
            }
        }
        return lines.toArray(String[]::new);
    }
}
