package me.bellalio.serverlistplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The direct-connect screen: a preview of the typed address, and recents after joining. */
class DirectConnectJobTest {

    @Test
    void previewsTypedAddressAndRemembersItAfterJoining(@TempDir Path dir) throws Exception {
        // The server answers pings with this message and 5 of 12 players, which the preview must
        // show.
        try (StandInServer server = new StandInServer("--motd", "Preview me", "--online", "5", "--max", "12")) {
            StandInClient client = new StandInClient(dir);
            client.servers("Alpha", "127.0.0.1:1");
            String direct = "click 300 318"; // the "Direct Connection" button
            StandInClient.Output out = client.run("open multiplayer", "tick", direct, "tick",
                    // typing is debounced 400 ms before the ping starts
                    "type " + server.address(), "wait 500", "tick", "wait 1500", "tick", "shot 1.png",
                    "key ENTER", "tick", "disconnect", "tick", direct, "tick", "shot 2.png");
            List<String> texts = out.texts();
            // The reopened screen draws the last "Recent", so this index splits the two visits.
            int second = texts.lastIndexOf("Recent");
            List<String> preview = texts.subList(0, second);
            assertTrue(preview.contains("Preview me"), out::toString);
            // Matches for example "5/12  37 ms"; the latency varies, so only digits are required.
            assertTrue(preview.stream().anyMatch(text -> text.matches("5/12  \\d+ ms")), out::toString);
            assertTrue(preview.contains("No recent addresses"), out::toString);
            List<String> reopened = texts.subList(second, texts.size());
            assertTrue(reopened.contains(server.address()), out::toString);
            assertFalse(reopened.contains("No recent addresses"), out::toString);
            // The joined address is saved first in the store's recent list.
            assertEquals(server.address(), client.store().getAsJsonArray("recentDirect").get(0).getAsString());
        }
    }
}
