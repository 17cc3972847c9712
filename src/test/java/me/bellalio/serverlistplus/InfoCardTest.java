package me.bellalio.serverlistplus;

import static me.bellalio.serverlistplus.TabStyleTest.on;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import com.google.gson.JsonObject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 12 (the info card saves notes, tags and notes-on-join) and job 13 (a row's name and marks). */
class InfoCardTest {

    @Test
    void notesOverTwoLinesTagsAndNotesOnJoinAreSaved(@TempDir Path dir) throws Exception {
        StandInClient client = new StandInClient(dir);
        client.servers("Alpha", "127.0.0.1:1", "Beta", "127.0.0.1:2");
        StandInClient.Output first = client.run("open multiplayer", "tick", "shot s0.png");
        String row = on(first, "Alpha");
        StandInClient.Output menu = client.run("open multiplayer", "tick", "click " + row + " right", "tick", "shot s1.png");
        String info = "click " + on(menu, "Info and notes");
        StandInClient.Output card = client.run("open multiplayer", "tick", "click " + row + " right", "tick", info,
                "tick", "shot s2.png");
        StandInClient.Output rest = client.run("open multiplayer", "tick", "click " + row + " right", "tick", info,
                "tick", "type first line", "key ENTER", "type second line", "click " + on(card, "Show notes on join"), "click " + on(card, "Add a tag"),
                "type pvp, survival", "key ENTER", "tick", "key ESCAPE", "tick",
                // Joining shows the notes as a toast for 6 s plus 0.8 s a line: 152 ticks.
                "dclick " + row, "tick", "shot s3.png", "tick 140", "shot s4.png", "tick 20", "shot s5.png");

        JsonObject meta = client.store().getAsJsonObject("servers").getAsJsonObject("127.0.0.1:1#Alpha");
        assertEquals("first line\nsecond line", meta.get("notes").getAsString(), meta::toString);
        assertEquals("[\"pvp\",\"survival\"]", meta.get("tags").toString());
        assertTrue(meta.get("notesOnJoin").getAsBoolean(), meta::toString);
        // In the first two shots after joining, not in the last.
        assertEquals(2, rest.texts().stream().filter("second line"::equals).count(), rest::toString);
    }

    @Test
    void styledNamePinAndNoteMarksAreDrawnAndTheNoteOpensItsCard(@TempDir Path dir) throws Exception {
        StandInClient client = new StandInClient(dir);
        client.servers("<red>Alpha", "127.0.0.1:1", "Beta", "127.0.0.1:2");
        client.writeStore("{\"version\":4,\"servers\":{"
                + "\"127.0.0.1:1#<red>Alpha\":{\"notes\":\"a\",\"pinnedTabs\":[\"all\"]},"
                + "\"127.0.0.1:2#Beta\":{\"notes\":\"b\"}}}");
        StandInClient.Output out = client.run("open multiplayer", "tick", "shot s0.png");
        BufferedImage shot = ImageIO.read(dir.resolve("s0.png").toFile());
        int[] alpha = out.at("Alpha"), beta = out.at("Beta");
        assertEquals(0xFF5555, shot.getRGB(alpha[0] + 1, alpha[1] + 1) & 0xFFFFFF);
        // Right after each name: the pin mark (only Alpha is pinned), then the note mark.
        int alphaEnd = alpha[0] + 5 * 6, betaEnd = beta[0] + 4 * 6;
        assertTrue(drawn(shot, alphaEnd, alpha[1], 0xE5484D) >= 0);
        assertTrue(drawn(shot, alphaEnd, alpha[1], 0xE8C468) >= 0);
        assertTrue(drawn(shot, betaEnd, beta[1], 0xE5484D) < 0);
        int note = drawn(shot, betaEnd, beta[1], 0xE8C468);
        assertTrue(note >= 0);

        StandInClient.Output card = client.run("open multiplayer", "tick",
                "click " + (note + 1) + " " + (beta[1] + 4), "tick", "shot s1.png");
        // The card's title sits at the same x as its other lines.
        int cardX = card.at("Last played")[0];
        assertTrue(card.lines().contains("text " + cardX + " " + (card.at("Last played")[1] - 14) + " \"Beta\""), card::toString);
    }

    /** The first x in the 30 px after {@code x} on the text row at {@code y} drawn in the colour, or -1. */
    private static int drawn(BufferedImage shot, int x, int y, int rgb) {
        for (int px = x; px < x + 30; px++) {
            for (int py = y; py < y + 9; py++) {
                if ((shot.getRGB(px, py) & 0xFFFFFF) == rgb) {
                    return px;
                }
            }
        }
        return -1;
    }
}
