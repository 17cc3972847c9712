package me.bellalio.serverlistplus;

import static me.bellalio.serverlistplus.ListJobsTest.rows;
import static me.bellalio.serverlistplus.ListJobsTest.shots;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 4: folders as tabs, walked through the tab bar, its menus and the settings menu. The tab row
 * is centred, so each point below is where that tab is drawn at that step (GUI 640 x 360).
 */
class FolderTabsTest {

    /**
     * Only these names count as rows; the tab named Bravo is not in the set, so rows ignores it.
     */
    private static final Set<String> NAMES = Set.of("Alpha", "Bravo Base");

    @Test
    void foldersAreMadeRenamedMovedDefaultedDeletedAndLaidOutAsSidebar(@TempDir Path dir) throws Exception {
        StandInClient client = new StandInClient(dir);
        client.servers("Alpha", "127.0.0.1:1", "Bravo Base", "127.0.0.1:2");

        // backspaces(10) clears "New folder", ten characters, before Games is typed; backspaces(5)
        // later empties the five letters of Games.
        StandInClient.Output out = client.run(script("open multiplayer", "tick",
                // "+" makes a folder and opens its name for editing, prefilled with "New folder".
                "click 342 43", backspaces(10), "type Games", "key ENTER", "tick",
                // With a search typed, "+" makes a smart folder of that query and clears the search.
                "key F ctrl", "type Bravo", "click 376 43", "key ENTER", "tick", "shot 1.png",
                // A double click on Games renames: an emptied name keeps the old one, Escape drops
                // the edit, Enter applies it. Dragging the tab past Bravo then puts it last.
                "dclick 284 43", backspaces(5), "key ENTER",
                "dclick 284 43", "type X", "key ESCAPE",
                "dclick 284 43", backspaces(5), "type Party", "key ENTER", "tick",
                "press 284 43", "drag 292 43", "drag 381 43", "release 381 43", "tick",
                // Bravo's menu: "Move left" is disabled on the first folder; "Start on this tab".
                "click 284 43 right", "shot 2.png", "click 310 194", "key ESCAPE",
                "click 284 43 right", "click 310 116",
                // "Delete folder" on the open Party asks first: Escape (No) keeps it, Yes deletes.
                "click 351 43 right", "shot 3.png", "click 377 233", "tick", "shot 4.png", "key ESCAPE", "tick", "shot 5.png",
                "click 351 43 right", "click 377 233", "click 233 118", "tick", "shot 6.png",
                // Settings › Tab layout › Sidebar.
                "click 623 43", "click 524 138", "click 330 154", "tick", "shot 7.png"));
        List<List<String>> shots = shots(out);
        // Index 0 is shot 1, taken after the smart folder was made and opened: only Bravo Base
        // matches its query.
        assertEquals(List.of("Bravo Base"), rows(out, NAMES).get(0), "the smart folder is open: " + out);
        assertTrue(shots.get(0).containsAll(List.of("Games", "Bravo")), out::toString);
        List<String> tabs = shots.get(1);
        // Index 1 is shot 2, Bravo's menu after Party was dragged to the end.
        assertTrue(tabs.contains("Edit search") && tabs.indexOf("Bravo") < tabs.indexOf("Party"), out::toString);
        assertFalse(tabs.contains("Games"), out::toString);
        // Index 2 is shot 3, Party's menu; only a plain folder offers to become a smart one.
        assertTrue(shots.get(2).contains("Make smart folder"), "Party is a plain folder: " + out);
        // The confirm screen has no title of the list, so its texts lead those of the shot after it.
        assertTrue(shots.get(3).contains("Party")
                && shots.get(3).stream().anyMatch(text -> text.startsWith("Delete the folder")), out::toString);
        // Deleting the open folder shows the All tab's servers at once.
        assertEquals(List.of("Alpha", "Bravo Base"), rows(out, NAMES).get(4), out::toString);
        // Index 4 is shot 6, not 5: shot 4's confirm screen draws no title, so its texts merge
        // into index 3 with shot 5.
        assertFalse(shots.get(4).contains("Party"), out::toString);
        // at gives x first; a centred tab row on a 640 wide GUI would put All well right of 100.
        assertTrue(out.at("All")[0] < 100, "the tabs moved to a column on the left: " + out);

        JsonObject store = client.store();
        JsonArray folders = store.getAsJsonArray("folders");
        assertEquals(1, folders.size());
        JsonObject bravo = folders.get(0).getAsJsonObject();
        // The smart folder was made from the search "Bravo", so that text is both its name and its
        // query.
        assertEquals(List.of("Bravo", "Bravo"), List.of(bravo.get("name").getAsString(), bravo.get("query").getAsString()));
        JsonObject view = store.getAsJsonObject("view");
        // defaultTab holds a folder id, set by "Start on this tab".
        assertEquals(bravo.get("id").getAsString(), view.get("defaultTab").getAsString());
        assertEquals("SIDEBAR", view.get("tabLayout").getAsString());

        // The client starts on the default tab, so only the smart folder's server is listed.
        out = client.run("open multiplayer", "tick", "shot 8.png");
        // One shot, so one row list: the client opened on the smart folder, not All.
        assertEquals(List.of(List.of("Bravo Base")), rows(out, NAMES), out::toString);
    }

    private static List<String> backspaces(int count) {
        return Collections.nCopies(count, "key BACKSPACE");
    }

    /**
     * Flattens strings and lists of strings in order; any other part fails the cast.
     */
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
