package me.bellalio.serverlistplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The update check against a stand-in Modrinth, switched on in the settings menu (GUI 640 x 360). The pointer rests
 * where the update button shows, left of the settings button; the tooltip there names the search button otherwise.
 */
class UpdateCheckJobTest {

    /**
     * The settings button. Each switch toggle opens this menu first, so SETTINGS and SWITCH always
     * go in pairs.
     */
    private static final String SETTINGS = "click 623 43";
    /** "Check for updates", the settings menu's last item. */
    private static final String SWITCH = "click 524 161";
    /**
     * Where the update button appears. It has no "click" prefix so the same point serves both
     * "move", for the tooltip, and "click".
     */
    private static final String UPDATE = "601 43";
    /** The update menu's "Open download page" and "Dismiss", and "Yes" on the confirm screen. */
    private static final String OPEN = "click 482 90", DISMISS = "click 482 106", YES = "click 233 118";
    /**
     * The expected page carries the same project id, game version 26.3 and fabric loader that the
     * version request filters on.
     */
    private static final String PAGE = "https://modrinth.com/mod/YOUR_MODRINTH_PROJECT_ID/versions?g=26.3&l=fabric";

    @Test
    void switchShowsTheNewestWhoseMenuOpensItsPageOrDismissesIt(@TempDir Path dir) throws Exception {
        // The answer lists 1.1.0 before 1.3.0 and ends with "nightly". Since 1.3.0 is expected,
        // neither the last entry nor the non-numeric one is taken as the newest.
        try (ModrinthProxy modrinth = new ModrinthProxy(dir,
                "[{\"version_number\":\"1.1.0\"},{\"version_number\":\"1.3.0\"},{\"version_number\":\"nightly\"}]")) {
            StandInClient client = new StandInClient(dir);
            client.jvmOptions(modrinth.jvmOptions());
            // The switch starts off, so shot 1 must show the search tooltip and no request may be
            // made before the first toggle.
            client.writeStore("{\"version\":4,\"checkUpdates\":false}");

            // Nothing is asked or shown until the switch goes on; then the answer shows. Off hides it, and on again
            // shows it without asking again. Its menu opens the download page after the confirm screen, or
            // dismisses it.
            StandInClient.Output out = client.run("open multiplayer", "tick", "move " + UPDATE, "shot 1.png",
                    SETTINGS, SWITCH, "wait 3000", "tick", "move " + UPDATE, "shot 2.png",
                    SETTINGS, SWITCH, "tick", "move " + UPDATE, "shot 3.png",
                    SETTINGS, SWITCH, "tick", "move " + UPDATE, "shot 4.png",
                    "click " + UPDATE, "shot 5.png", OPEN, "tick", "shot 6.png", YES, "tick",
                    "click " + UPDATE, DISMISS, "tick", "move " + UPDATE, "shot 7.png");

            // Shot 5 is the update menu, whose title names the newest version.
            assertEquals(List.of("Search", "Update available: 1.3.0", "Search", "Update available: 1.3.0",
                    "Update available: 1.3.0", "Search"), out.texts().stream()
                    .filter(text -> text.equals("Search") || text.startsWith("Update available")).toList());
            assertTrue(out.has("Do you want to open the following website?"), out::toString);
            assertTrue(out.lines().contains("open-link " + PAGE), out::toString);
            // Dismissing stores the dismissed version number, which is what keeps shot 7 back on
            // the search tooltip.
            assertEquals("1.3.0", client.store().get("dismissedUpdate").getAsString());
            // Exactly one lookup is made, so switching off and on again reuses the first answer.
            // The filters are URL-encoded JSON arrays: %5B%22fabric%22%5D is ["fabric"].
            assertEquals(List.of("CONNECT api.modrinth.com:443 HTTP/1.1",
                    "GET /v2/project/YOUR_MODRINTH_PROJECT_ID/version?loaders=%5B%22fabric%22%5D"
                            + "&game_versions=%5B%2226.3%22%5D HTTP/1.1"), modrinth.requests());
        }
    }
}
