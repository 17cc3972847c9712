package me.bellalio.serverlistplus;

import static me.bellalio.serverlistplus.StandInClient.in;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import com.google.gson.JsonObject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 8: a divider is renamed, recoloured and removed (adding one is in {@link ServerMenuTest}). */
class DividerTest {

    @Test
    void dividerIsRenamedRecolouredAndRemoved(@TempDir Path dir) throws Exception {
        StandInClient client = new StandInClient(dir);
        client.servers("Alpha", "127.0.0.1:1", "Bravo", "127.0.0.1:2");
        client.writeStore("{\"version\":4,\"dividers\":"
                + "[{\"id\":\"d1\",\"tab\":\"all\",\"beforeKey\":\"127.0.0.1:2#Bravo\",\"label\":\"Mid\"}]}");

        StandInClient.Output out = client.run("open multiplayer", "tick", "shot 1.png");
        int[] mid = out.at("Mid");
        String at = (mid[0] + 2) + " " + (mid[1] + 3);
        out = client.run("open multiplayer", "tick", "click " + at + " right", "shot 2.png");
        String color = in(out.at("Color"), 0, 0);
        String remove = in(out.at("Remove divider"), 0, 0);
        out = client.run("open multiplayer", "tick", "click " + at + " right", "click " + color, "shot 3.png");
        String red = in(out.at("Red"), 0, 0);

        // A double click opens the label: Escape drops what was typed, Enter keeps it.
        out = client.run("open multiplayer", "tick", "dclick " + at, "type X", "key ESCAPE",
                "dclick " + at, "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "type Old", "key ENTER",
                "click " + at + " right", "click " + color, "click " + red, "tick", "shot 4.png");
        JsonObject divider = client.store().getAsJsonArray("dividers").get(0).getAsJsonObject();
        assertEquals("Old", divider.get("label").getAsString());
        assertEquals("red", divider.get("color").getAsString());
        assertTrue(out.has("Old") && !out.has("Mid"), out::toString);

        out = client.run("open multiplayer", "tick", "click " + at + " right", "click " + remove, "tick", "shot 5.png");
        assertEquals(0, client.store().getAsJsonArray("dividers").size());
        assertFalse(out.has("Old"), out::toString);
        assertTrue(out.has("Bravo"), out::toString);
    }
}
