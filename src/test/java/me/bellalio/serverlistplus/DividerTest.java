package me.bellalio.serverlistplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import com.google.gson.JsonObject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 8: a divider is renamed, recoloured and removed (adding one is in {@link ServerMenuTest}). Its
 * label is drawn at 310, 110 (GUI 640 x 360), and its menu opens where it is clicked.
 */
class DividerTest {

    /**
     * Two pixels right and three down of where the label is drawn (310, 110), so the click lands
     * on its text.
     */
    private static final String LABEL = "312 113";

    @Test
    void dividerIsRenamedRecolouredAndRemoved(@TempDir Path dir) throws Exception {
        StandInClient client = new StandInClient(dir);
        client.servers("Alpha", "127.0.0.1:1", "Bravo", "127.0.0.1:2");
        // beforeKey holds Bravo's server key: address, then #, then name.
        client.writeStore("{\"version\":4,\"dividers\":"
                + "[{\"id\":\"d1\",\"tab\":\"all\",\"beforeKey\":\"127.0.0.1:2#Bravo\",\"label\":\"Mid\"}]}");

        // A double click opens the label: Escape drops what was typed, Enter keeps it. Then its menu:
        // Color › Red.
        StandInClient.Output out = client.run("open multiplayer", "tick", "dclick " + LABEL, "type X", "key ESCAPE",
                "dclick " + LABEL, "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "type Old", "key ENTER",
                "click " + LABEL + " right", "click 326 163", "click 448 167", "tick", "shot 1.png");
        JsonObject divider = client.store().getAsJsonArray("dividers").get(0).getAsJsonObject();
        // Three backspaces cleared the three letters of Mid, so the label is exactly Old; the
        // earlier X was dropped by Escape.
        assertEquals("Old", divider.get("label").getAsString());
        assertEquals("red", divider.get("color").getAsString());
        assertTrue(out.has("Old") && !out.has("Mid"), out::toString);
        // Pixel 311, 111 lies inside the label drawn at 310, 110; the mask drops alpha so only the
        // red is compared.
        assertEquals(0xE5484D, ImageIO.read(dir.resolve("1.png").toFile()).getRGB(311, 111) & 0xFFFFFF);

        // After a restart the divider is still there; its menu's "Remove divider" removes it.
        out = client.run("open multiplayer", "tick", "shot 2.png", "click " + LABEL + " right", "click 326 186",
                "tick", "shot 3.png");
        assertEquals(0, client.store().getAsJsonArray("dividers").size());
        // shots splits at each drawn title: index 0 is shot 2.png, before removal, and index 1 is
        // shot 3.png, after it.
        List<List<String>> shots = ListJobsTest.shots(out);
        assertTrue(shots.get(0).contains("Old"), out::toString);
        assertTrue(!shots.get(1).contains("Old") && shots.get(1).contains("Bravo"), out::toString);
    }
}
