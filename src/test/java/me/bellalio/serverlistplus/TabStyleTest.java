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

    /** A point inside the text found in the output, as "X Y" for a command. */
    static String on(StandInClient.Output out, String needle) {
        int[] p = out.at(needle);
        return (p[0] + 2) + " " + (p[1] + 3);
    }

    /** The green of the shot's pixel at x, y. */
    private static int green(Path shot, int x, int y) throws Exception {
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
                green.setRGB(x, y, 0x00C800);
            }
        }
        ImageIO.write(green, "png", wallpapers.resolve("green.png").toFile());

        StandInClient.Output first = client.run("open multiplayer", "tick", "shot s0.png");
        int[] alpha = first.at("Alpha");
        // A point of the list behind the rows, below the only row.
        int bx = alpha[0], by = alpha[1] + 150;
        assertTrue(green(dir.resolve("s0.png"), bx, by) < 50);
        String menu = "click " + on(first, "All") + " right";
        StandInClient.Output tabMenu = client.run("open multiplayer", "tick", menu, "tick", "shot s1.png");
        String color = "move " + on(tabMenu, "Color"), icon = "move " + on(tabMenu, "Icon");
        String background = "move " + on(tabMenu, "Background");
        StandInClient.Output subs = client.run("open multiplayer", "tick",
                menu, color, "tick", "shot s2.png", "key ESCAPE",
                menu, icon, "tick", "shot s3.png", "key ESCAPE",
                menu, background, "tick", "shot s4.png");
        String red = "click " + on(subs, "● Red"), star = "click " + on(subs, "★");
        String picture = "move " + on(subs, "Picture"), adjust = "click " + on(subs, "Adjust picture");
        StandInClient.Output pictures = client.run("open multiplayer", "tick", menu, background, "tick", picture,
                "tick", "shot s5.png");
        String open = "click " + on(pictures, "Open wallpaper folder");
        String file = "click " + on(pictures, "green.png");

        StandInClient.Output chosen = client.run("open multiplayer", "tick",
                menu, color, "tick", red, "tick",
                menu, background, "tick", picture, "tick", open, "tick",
                menu, background, "tick", picture, "tick", file, "tick", "shot s6.png",
                menu, background, "tick", adjust, "tick", "shot s7.png");
        assertTrue(chosen.lines().contains("open-path " + wallpapers), chosen::toString);
        // The picture is drawn behind the rows, dimmed by half.
        int dimmed = green(dir.resolve("s6.png"), bx, by);
        assertTrue(dimmed > 90 && dimmed < 110, "green " + dimmed);
        assertTrue(chosen.has("Dim: 50%"), chosen::toString);
        String slider = on(chosen, "Dim: 50%");
        String reset = "click " + on(chosen, "Reset"), done = "click " + on(chosen, "Done");

        StandInClient.Output adjusted = client.run("open multiplayer", "tick",
                menu, background, "tick", adjust, "tick",
                "press " + slider, "drag 0 " + slider.split(" ")[1], "release 0 " + slider.split(" ")[1],
                "scroll " + bx + " " + by + " 1", "scroll " + bx + " " + by + " 1", "tick", "shot s8.png",
                reset, "tick", "shot s9.png",
                "press " + slider, "drag 0 " + slider.split(" ")[1], "release 0 " + slider.split(" ")[1],
                done, "tick", menu, icon, "tick", star, "tick");
        List<String> texts = adjusted.texts();
        assertTrue(texts.contains("Dim: 0%") && texts.indexOf("Dim: 50%") > texts.indexOf("Dim: 0%"), texts::toString);
        assertTrue(green(dir.resolve("s8.png"), bx, by) > 190);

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
        for (int i = 1; i <= 8; i++) {
            folders.append(i > 1 ? "," : "").append("{\"id\":\"f").append(i).append("\",\"name\":\"Folder").append(i).append("\"}");
        }
        client.writeStore("{\"version\":4,\"folders\":[" + folders + "]}");

        StandInClient.Output first = client.run("size 320 240", "open multiplayer", "tick", "shot s0.png");
        assertTrue(first.texts().contains("All") && first.has("Folder1"), first::toString);
        assertFalse(first.has("Folder8"), first::toString);
        String strip = on(first, "Folder1");
        // Two notches to the right, then the left arrow one tab back.
        StandInClient.Output moved = client.run("size 320 240", "open multiplayer", "tick",
                "scroll " + strip + " -1", "scroll " + strip + " -1", "click " + on(first, "‹"), "tick", "shot s1.png");
        List<String> texts = moved.texts();
        assertFalse(texts.contains("All"), texts::toString);
        assertTrue(texts.contains("Folder1") && texts.contains("Folder2"), texts::toString);
        assertFalse(texts.contains("Folder3"), texts::toString);
    }
}
