package me.bellalio.serverlistplus.ui.serverlist;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import me.bellalio.serverlistplus.ServerListPlus;
import me.bellalio.serverlistplus.bridge.ServerView;
import me.bellalio.serverlistplus.compat.FileManager;
import me.bellalio.serverlistplus.compat.Gfx;
import me.bellalio.serverlistplus.compat.Ids;
import me.bellalio.serverlistplus.compat.Textures;
import me.bellalio.serverlistplus.core.image.ImageOps;
import me.bellalio.serverlistplus.core.style.Palette;
import me.bellalio.serverlistplus.core.style.Styled;
import me.bellalio.serverlistplus.core.style.Wallpaper;
import me.bellalio.serverlistplus.core.style.WallpaperFrame;
import me.bellalio.serverlistplus.platform.Platform;

import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerList;
import net.minecraft.resources.Identifier;

/**
 * Decodes the wallpapers, registers them as textures and draws them behind the rows. Images come
 * from {@code config/serverlistplus/wallpapers/}; an icon wallpaper uses the icon of a server in the tab.
 *
 * <p>A texture is shared by every tab that shows it and released once the last of those moves on.
 */
public final class Wallpapers {

    /** The size limit handed to image preparation. */
    private static final int MAX_IMAGE_SIZE = 1280;

    private static final int ICON_SIZE = 256;
    private static final int ICON_BLUR = 10;
    /** The gradient's ends, as alpha over the palette's own colour. */
    private static final int GRADIENT_TOP_ALPHA = 85;
    private static final int GRADIENT_BOTTOM_ALPHA = 8;

    /** A registered texture and its size in pixels. */
    private record Texture(Identifier id, int width, int height) {
    }

    /** Where a texture's pixels come from, as PNG bytes. */
    private interface Source {

        byte[] png() throws IOException;
    }

    /**
     * Keyed by source and settings, so a changed file or cutout gets a new texture, not a stale
     * one.
     */
    private static final Map<String, Texture> TEXTURES = new HashMap<>();
    /** What each tab drew last frame, so adjusting it can pan this frame's placement. */
    private static final Map<String, Texture> CURRENT = new HashMap<>();
    /** The texture each tab is showing, so releasing one does not touch another tab still drawing it. */
    private static final Map<String, String> SHOWN = new HashMap<>();
    /** Sources that failed this run, so a broken file is tried once and not every frame. */
    private static final Set<String> FAILED = new HashSet<>();

    /**
     * Each registered texture gets a new id, so a fresh load never reuses one that may still be
     * bound.
     */
    private static int nextId;

    private Wallpapers() {
    }

    public static Path directory() {
        return Platform.INSTANCE.configDir().resolve("serverlistplus").resolve("wallpapers");
    }

    /** The image files on offer, by name, A-Z. */
    public static List<String> files() {
        Path directory = directory();
        if (!Files.isDirectory(directory)) {
            return List.of();
        }
        try (Stream<Path> paths = Files.list(directory)) {
            return paths.filter(Files::isRegularFile)
                    .map(path -> path.getFileName().toString())
                    .filter(name -> {
                        String lower = name.toLowerCase(Locale.ROOT);
                        return lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg");
                    })
                    .sorted(String.CASE_INSENSITIVE_ORDER)
                    .toList();
        } catch (IOException e) {
            ServerListPlus.LOGGER.warn("Could not list wallpapers in {}", directory, e);
            return List.of();
        }
    }

    /** The folder, created first so there is something to open even before the first image. */
    public static void openDirectory() {
        try {
            Files.createDirectories(directory());
            FileManager.open(directory());
        } catch (IOException e) {
            ServerListPlus.LOGGER.warn("Could not create {}", directory(), e);
        }
    }

    /**
     * Draws the current tab's wallpaper across the given area: the image or icon when one is loaded,
     * otherwise a gradient in the tab's colour.
     */
    public static void draw(Gfx gfx, int x, int y, int width, int height, ServerList servers) {
        String tab = ServerView.tab();
        Styled style = ServerListPlus.store().style(tab);
        if (style == null) {
            return;
        }
        // NONE and GRADIENT have no texture, so CURRENT holds null for them and pan and zoom do
        // nothing.
        Texture texture = switch (style.wallpaper().kind()) {
            case NONE, GRADIENT -> null;
            case IMAGE -> imageTexture(
                    tab, style.wallpaper().file(), style.wallpaperFrame().cutout(Wallpaper.Kind.IMAGE));
            case SERVER_ICON -> iconTexture(
                    tab, servers, style.wallpaperFrame().cutout(Wallpaper.Kind.SERVER_ICON));
        };
        // Recorded before the early returns, so pan and zoom always see what this tab asked for
        // this frame, even null.
        CURRENT.put(tab, texture);
        if (texture == null) {
            // No texture to show: the tab's claim is dropped, so the one it showed can be released.
            releaseUnshown(SHOWN.remove(tab));
        }
        if (style.wallpaper().kind() == Wallpaper.Kind.NONE) {
            return;
        }
        if (texture == null) {
            drawGradient(gfx, x, y, width, height, style.color());
            return;
        }
        WallpaperFrame frame = style.wallpaperFrame();
        ImageOps.Placement placement = ImageOps.place(
                texture.width(), texture.height(), width, height, frame.x(), frame.y(), frame.zoom());
        // When there is no placement, nothing is drawn, not even the gradient.
        if (null == placement) {
            return;
        }
        int left = x + placement.x(), top = y + placement.y();
        // The dim darkens the image through a grey tint.
        int brightness = (int) Math.round(255 * (1 - frame.dim()));
        // Equal red, green and blue: a dim of 0.25 gives brightness 191, or 0xFFBFBFBF.
        int tint = 0xFF000000 | brightness + (brightness << 8) + (brightness << 16);
        gfx.image(
                texture.id(), left, top, placement.width(), placement.height(), placement.u(), placement.v(),
                placement.partWidth(), placement.partHeight(), texture.width(), texture.height(), tint);
    }

    /** Adjustment is by pan and zoom, both of which have nothing to move without an image under them. */
    public static boolean isAdjustable(Styled style) {
        Wallpaper.Kind kind = style.wallpaper().kind();
        return kind == Wallpaper.Kind.IMAGE || kind == Wallpaper.Kind.SERVER_ICON;
    }

    /** Dragging the pointer by {@code dx, dy} moves the image's focus accordingly. */
    public static void pan(String tab, Styled style, int width, int height, double dx, double dy) {
        Texture texture = CURRENT.get(tab);
        if (texture == null) {
            return;
        }
        WallpaperFrame frame = style.wallpaperFrame();
        double[] focus = ImageOps.pan(
                texture.width(), texture.height(), width, height, frame.x(), frame.y(), frame.zoom(), dx, dy);
        frame.setFocus(focus[0], focus[1]);
    }

    /** Scales the zoom by {@code factor}; it never drops below what fits the image. */
    public static void zoom(String tab, Styled style, int width, int height, double factor) {
        WallpaperFrame frame = style.wallpaperFrame();
        Texture texture = CURRENT.get(tab);
        // With no image to fit, the floor is 1.
        double min = texture == null ? 1 : ImageOps.minZoom(texture.width(), texture.height(), width, height);
        frame.setZoom(Math.max(min, Math.max(frame.zoom(), min) * factor));
    }

    /** The palette colour from top to bottom, fading out. */
    private static void drawGradient(Gfx gfx, int x, int y, int width, int height, Palette.Color color) {
        if (color == null) {
            return;
        }
        gfx.gradient(
                x, y, x + width, y + height,
                color.argb(GRADIENT_TOP_ALPHA), color.argb(GRADIENT_BOTTOM_ALPHA));
    }

    /**
     * The texture for an image file in the wallpaper folder, keyed by path, modification time and cutout.
     */
    private static Texture imageTexture(String tab, String file, boolean cutout) {
        // Normalising first turns ".." parts into a plain path, so the startsWith check sees where
        // the file really is.
        Path path = directory().resolve(file).normalize();
        if (!path.startsWith(directory()) || !Files.isRegularFile(path)) {
            // A path that escapes the folder is refused, not read.
            return null;
        }
        try {
            // The modification time is part of the key, so saving over the file loads it again
            // without a restart.
            String key = "image:" + path + ":" + Files.getLastModifiedTime(path).toMillis() + ":" + cutout;
            return load(tab, key, () -> ImageOps.prepareImage(Files.readAllBytes(path), MAX_IMAGE_SIZE, cutout));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The texture for the icon of the first server in the tab that has one. It is keyed by the icon's
     * hash, so servers sharing one icon share one texture.
     */
    private static Texture iconTexture(String tab, ServerList servers, boolean cutout) {
        // Servers are scanned in list order, so only the first server in the tab with an icon
        // counts.
        for (int i = 0; i < servers.size(); i++) {
            ServerData server = servers.get(i);
            byte[] icon = server.getIconBytes();
            if (icon != null && ServerView.inTab(server, tab)) {
                // Two different icons with the same hash would share one texture.
                String key = "icon:" + Arrays.hashCode(icon) + ":" + cutout;
                return load(tab, key, () -> ImageOps.prepareIcon(icon, ICON_SIZE, ICON_BLUR, cutout));
            }
        }
        return null;
    }

    /** Frees the texture under this key (null for none) once no tab still shows it. */
    private static void releaseUnshown(String key) {
        if (key != null && !SHOWN.containsValue(key)) {
            // A failed key stays in FAILED, so a bad source is not loaded again.
            Texture old = TEXTURES.remove(key);
            if (old != null) {
                Textures.release(old.id());
            }
        }
    }

    private static Texture load(String tab, String key, Source source) {
        Texture texture = TEXTURES.get(key);
        // A failed key is never retried during this run, even if the file is fixed later with the
        // same timestamp.
        if (texture == null && !FAILED.contains(key)) {
            try {
                byte[] png = source.png();
                // Read the size off the bytes before registering them.
                BufferedImage size = ImageOps.read(png);
                // The id counter moves on before registering, so a failed register still uses up
                // its number.
                Identifier id = Ids.of("wallpaper/" + nextId++);
                Textures.register(id, png);
                texture = new Texture(id, size.getWidth(), size.getHeight());
                TEXTURES.put(key, texture);
            } catch (IOException | RuntimeException e) {
                ServerListPlus.LOGGER.warn("Could not load wallpaper {}", key, e);
                FAILED.add(key);
                return null;
            }
        }
        // The tab's claim is recorded even when texture is null, so the old texture can still be
        // released.
        String previous = SHOWN.put(tab, key);
        // The previous texture is freed only when no other tab still shows it.
        if (!key.equals(previous)) {
            releaseUnshown(previous);
        }
        return texture;
    }
}
