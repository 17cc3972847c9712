/*
 * Tests the style model: Wallpaper parsing round trips and its gradient fallback, WallpaperFrame
 * clamping and cutout defaults, TabStyle.sanitize repairing a frame whose fields were written
 * without the setters, and Palette index wrapping. Reflection writes private fields directly to
 * stand for values that skipped the setters' checks.
 */
package me.bellalio.serverlistplus.core.style;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

class StyleTest {

    @Test
    void wallpapersReadBackWhatTheyWriteAndUnknownValuesAreTheGradient() {
        for (Wallpaper wallpaper : new Wallpaper[]{Wallpaper.NONE, Wallpaper.GRADIENT, Wallpaper.SERVER_ICON,
                Wallpaper.image("cobble.png"), Wallpaper.image("a:b.png")}) {
            // Serializing and parsing again must give an equal wallpaper, including an image whose
            // name contains a colon.
            assertEquals(wallpaper, Wallpaper.parse(wallpaper.serialize()));
        }
        assertEquals(Wallpaper.GRADIENT, Wallpaper.parse(null));
        assertEquals(Wallpaper.GRADIENT, Wallpaper.parse("image:"));
        assertEquals(Wallpaper.GRADIENT, Wallpaper.parse("sparkles"));
        // The "All" tab starts with none, every other style with the gradient.
        assertEquals(Wallpaper.NONE, TabStyle.all().wallpaper());
        assertEquals(Wallpaper.GRADIENT, new TabStyle().wallpaper());
    }

    @Test
    void framesClampSanitizeAndAreCopiedIntoAStyle() throws Exception {
        WallpaperFrame frame = new WallpaperFrame();
        // Each focus coordinate is clamped into 0 to 1 on its own: -1 becomes 0 and 2 becomes 1.
        frame.setFocus(-1, 2);
        frame.setZoom(100);
        frame.setDim(-0.5);
        assertEquals(0, frame.x());
        assertEquals(1, frame.y());
        assertEquals(WallpaperFrame.MAX_ZOOM, frame.zoom());
        assertEquals(0, frame.dim());
        frame.setZoom(0);
        assertEquals(WallpaperFrame.MIN_ZOOM, frame.zoom());
        // Cutout defaults to server icons only, until it is chosen.
        assertTrue(frame.cutout(Wallpaper.Kind.SERVER_ICON));
        assertFalse(frame.cutout(Wallpaper.Kind.IMAGE));
        frame.setCutout(false);
        assertFalse(frame.cutout(Wallpaper.Kind.SERVER_ICON));

        // A loaded frame bypasses the setters; sanitize mends what came in.
        WallpaperFrame loaded = new WallpaperFrame();
        // Puts NaN, an out-of-range y and an infinite zoom straight into the private fields, which
        // the setters would have clamped.
        for (String[] value : new String[][]{{"x", "NaN"}, {"y", "3"}, {"zoom", "Infinity"}, {"dim", "NaN"}}) {
            Field field = WallpaperFrame.class.getDeclaredField(value[0]);
            field.setAccessible(true);
            field.setDouble(loaded, Double.parseDouble(value[1]));
        }
        TabStyle style = new TabStyle();
        style.setWallpaperFrame(loaded);
        style.sanitize();
        // sanitize turns the NaN x into the middle 0.5, clamps y from 3 to 1, replaces the
        // infinite zoom with 1 rather than MAX_ZOOM, and the NaN dim with DEFAULT_DIM.
        assertEquals(0.5, style.wallpaperFrame().x());
        assertEquals(1, style.wallpaperFrame().y());
        assertEquals(1, style.wallpaperFrame().zoom());
        assertEquals(WallpaperFrame.DEFAULT_DIM, style.wallpaperFrame().dim());
        // The style holds a copy: the caller's frame is not its own.
        loaded.setDim(0.9);
        assertEquals(WallpaperFrame.DEFAULT_DIM, style.wallpaperFrame().dim());
    }

    @Test
    void paletteWrapsAndAKeyNoLongerInItIsNoColour() throws Exception {
        // Indexes past either end of the palette, including negative ones, wrap round to an entry
        // instead of failing.
        assertEquals("orange", Palette.forIndex(13).key());
        assertEquals("gray", Palette.forIndex(-1).key());
        TabStyle style = new TabStyle();
        Field color = TabStyle.class.getDeclaredField("color");
        color.setAccessible(true);
        // Stores a colour key that the palette lacks; color() then resolves it to null.
        color.set(style, "mauve");
        assertNull(style.color());
    }
}
