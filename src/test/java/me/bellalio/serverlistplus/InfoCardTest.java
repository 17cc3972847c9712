package me.bellalio.serverlistplus;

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
        // Alpha's menu › "Info and notes"; the card's "Show notes on join" and "Add a tag".
        client.run("open multiplayer", "tick", "click 206 66 right", "tick", "click 220 187", "tick",
                "type first line", "key ENTER", "type second line", "click 387 238", "click 370 276",
                "type pvp, survival", "key ENTER", "tick", "key ESCAPE", "tick");

        // Server data is keyed by address, #, then the name as entered.
        JsonObject meta = client.store().getAsJsonObject("servers").getAsJsonObject("127.0.0.1:1#Alpha");
        // Enter inside the notes adds a line break instead of closing the card.
        assertEquals("first line\nsecond line", meta.get("notes").getAsString(), meta::toString);
        // The typed "pvp, survival" becomes two tags, split at the comma without the space.
        assertEquals("[\"pvp\",\"survival\"]", meta.get("tags").toString());
        assertTrue(meta.get("notesOnJoin").getAsBoolean(), meta::toString);
    }

    @Test
    void aKeyTheCoveringCardDoesNotUseDoesNotJoinTheServerBehindIt(@TempDir Path dir) throws Exception {
        StandInClient client = new StandInClient(dir);
        client.servers("Alpha", "127.0.0.1:1", "Beta", "127.0.0.1:2");
        // At 420 x 300 the card covers the list; the fourth Tab moves the focus off it, to Join Server.
        StandInClient.Output out = client.run("size 420 300", "open multiplayer", "tick", "click 96 66 right", "tick",
                "click 110 187", "tick", "key TAB", "key TAB", "key TAB", "key TAB", "key ENTER", "tick", "shot s.png");
        // "Last played" is card text, so finding it means Enter stayed on the card and joined no
        // server.
        assertTrue(out.has("Last played"), "the card is still open: " + out);
    }

    @Test
    void styledNamePinAndNoteMarksAreDrawnAndTheNoteOpensItsCard(@TempDir Path dir) throws Exception {
        StandInClient client = new StandInClient(dir);
        // The <red> tag styles the drawn name but stays part of the server key below.
        client.servers("<red>Alpha", "127.0.0.1:1", "Beta", "127.0.0.1:2");
        client.writeStore("{\"version\":4,\"servers\":{"
                + "\"127.0.0.1:1#<red>Alpha\":{\"notes\":\"a\",\"pinnedTabs\":[\"all\"]},"
                + "\"127.0.0.1:2#Beta\":{\"notes\":\"b\"}}}");
        // Beta's note mark is at 232, 99 (GUI 640 x 360).
        StandInClient.Output card = client.run("open multiplayer", "tick", "shot s0.png", "click 233 103", "tick", "shot s1.png");
        BufferedImage shot = ImageIO.read(dir.resolve("s0.png").toFile());
        // Where the rows' names are drawn.
        int[] alpha = {204, 63}, beta = {204, 99};
        // A pixel one in from the name's corner must carry the styled red, 0xFF5555.
        assertEquals(0xFF5555, shot.getRGB(alpha[0] + 1, alpha[1] + 1) & 0xFFFFFF);
        // Right after each name: the pin mark (only Alpha is pinned), then the note mark.
        int alphaEnd = alpha[0] + 5 * 6, betaEnd = beta[0] + 4 * 6;
        // 0xE5484D is the pin mark's colour and 0xE8C468 the note mark's; only Alpha is pinned.
        assertTrue(drawn(shot, alphaEnd, alpha[1], 0xE5484D) >= 0);
        assertTrue(drawn(shot, alphaEnd, alpha[1], 0xE8C468) >= 0);
        assertTrue(drawn(shot, betaEnd, beta[1], 0xE5484D) < 0);
        // Beta's note mark starts at x 232, which the click at 233, 103 above hits.
        assertEquals(232, drawn(shot, betaEnd, beta[1], 0xE8C468));

        // The card's title sits at the same x as its other lines.
        int cardX = card.at("Last played")[0];
        // The card's title, the server name, is 14 px above "Last played" and at the same x.
        assertTrue(card.lines().contains("text " + cardX + " " + (card.at("Last played")[1] - 14) + " \"Beta\""), card::toString);
    }

    /** The first x in the 30 px after {@code x} on the text row at {@code y} drawn in the colour, or -1. */
    private static int drawn(BufferedImage shot, int x, int y, int rgb) {
        // Columns are scanned outermost, so the leftmost matching column is returned.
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
