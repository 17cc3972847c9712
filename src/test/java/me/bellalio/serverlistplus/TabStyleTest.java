package me.bellalio.serverlistplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import com.google.gson.JsonObject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 11 (tab styles, wallpaper and its adjuster) and the tab strip scrolling when tabs overflow. */
class TabStyleTest {

    /** The green of the shot's pixel at x, y. */
    private static int green(Path shot, int x, int y) throws Exception {
        // getRGB returns packed ARGB, so bits 8 to 15 are green, from 0 to 255.
        return ImageIO.read(shot.toFile()).getRGB(x, y) >> 8 & 0xFF;
    }

    @Test
    void colourIconPictureWallpaperAndAdjuster(@TempDir Path dir) throws Exception {
        StandInClient client = new StandInClient(dir);
        client.servers("Alpha", "127.0.0.1:1");
        Path wallpapers = dir.resolve("config/serverlistplus/wallpapers");
        Files.createDirectories(wallpapers);
        BufferedImage green = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                // Green is 200 (0xC8): dimmed by half it reads about 100, and undimmed it reads
                // above 190.
                green.setRGB(x, y, 0x00C800);
            }
        }
        ImageIO.write(green, "png", wallpapers.resolve("green.png").toFile());

        // The All tab's menu and its submenus, where they open on the 640 x 360 GUI.
        String menu = "click 296 43 right", color = "move 322 100", icon = "move 322 116", background = "move 322 132";
        String red = "click 462 116", star = "click 462 125", picture = "move 462 180", adjust = "click 462 219";
        String open = "click 298 203", file = "click 298 180";
        // The adjuster's row: the dim slider, Reset and Done.
        String slider = "409 43", reset = "click 517 43", done = "click 594 43";
        // A point of the list behind the rows, below the only row.
        int bx = 204, by = 213;
        // The wallpaper folder is opened before the picture is chosen. Each drag to x 0 takes the
        // dim to 0%, the two scrolls zoom in, and Reset comes between the two drags.
        StandInClient.Output out = client.run("open multiplayer", "tick", "shot s0.png",
                menu, color, "tick", red, "tick",
                menu, background, "tick", picture, "tick", open, "tick",
                menu, background, "tick", picture, "tick", file, "tick", "shot s1.png",
                menu, background, "tick", adjust, "tick", "shot s2.png",
                "press " + slider, "drag 0 43", "release 0 43",
                "scroll " + bx + " " + by + " 1", "scroll " + bx + " " + by + " 1", "tick", "shot s3.png",
                reset, "tick", "shot s4.png",
                "press " + slider, "drag 0 43", "release 0 43",
                done, "tick", menu, icon, "tick", star, "tick");
        // With no wallpaper the point is dark.
        assertTrue(green(dir.resolve("s0.png"), bx, by) < 50);
        // The Open entry prints open-path followed by the wallpapers folder.
        assertTrue(out.lines().contains("open-path " + wallpapers), out::toString);
        // The picture is drawn behind the rows, dimmed by half; undimmed and zoomed it is bright.
        int dimmed = green(dir.resolve("s1.png"), bx, by);
        // Half of 200 is 100, and the range of 90 to 110 allows for blending.
        assertTrue(dimmed > 90 && dimmed < 110, "green " + dimmed);
        assertTrue(green(dir.resolve("s3.png"), bx, by) > 190);
        List<String> texts = out.texts();
        // Dim shows 50% before the first drag to 0%, and again after Reset.
        assertTrue(texts.indexOf("Dim: 50%") < texts.indexOf("Dim: 0%")
                && texts.lastIndexOf("Dim: 50%") > texts.indexOf("Dim: 0%"), texts::toString);

        JsonObject style = client.store().getAsJsonObject("view").getAsJsonObject("allStyle");
        assertEquals("red", style.get("color").getAsString(), style::toString);
        assertEquals("★", style.get("icon").getAsString());
        assertEquals("image:green.png", style.get("wallpaper").getAsString());
        JsonObject frame = style.getAsJsonObject("wallpaperFrame");
        // The zoom went back to 1 with the reset; the slider after it still set the dim.
        assertEquals(1.0, frame.get("zoom").getAsDouble(), frame::toString);
        assertEquals(0.0, frame.get("dim").getAsDouble(), frame::toString);
    }

    @Test
    void tabStripScrollsWhenTabsOverflow(@TempDir Path dir) throws Exception {
        StandInClient client = new StandInClient(dir);
        client.servers("Alpha", "127.0.0.1:1");
        StringBuilder folders = new StringBuilder();
        // There are eight folders, f1 to f8, more than a 320 wide strip holds.
        for (int i = 1; i <= 8; i++) {
            folders.append(i > 1 ? "," : "").append("{\"id\":\"f").append(i).append("\",\"name\":\"Folder").append(i).append("\"}");
        }
        client.writeStore("{\"version\":4,\"folders\":[" + folders + "]}");

        // Two notches to the right over Folder1, then the left arrow (at 9, 40) one tab back.
        StandInClient.Output out = client.run("size 320 240", "open multiplayer", "tick", "shot s0.png",
                "scroll 84 43 -1", "scroll 84 43 -1", "click 11 43", "tick", "shot s1.png");
        List<String> first = ListJobsTest.shots(out).get(0);
        // At first the strip starts at All, with the later folders cut off.
        assertTrue(first.contains("All") && first.contains("Folder1") && !first.contains("Folder8"), out::toString);
        List<String> texts = ListJobsTest.shots(out).get(1);
        // After two notches right and one click back, the strip starts at Folder1.
        assertFalse(texts.contains("All"), texts::toString);
        assertTrue(texts.contains("Folder1") && texts.contains("Folder2"), texts::toString);
        assertFalse(texts.contains("Folder3"), texts::toString);

        // At 591 wide the last six tabs miss the room before the right arrow (at 498, 43) by 1 px,
        // so scrolling right to the end shows the last five.
        out = client.run("size 591 360", "open multiplayer", "tick", "click 498 43", "click 498 43",
                "click 498 43", "click 498 43", "click 498 43", "tick", "shot s2.png");
        assertTrue(out.has("Folder8"), out::toString);
    }
}
