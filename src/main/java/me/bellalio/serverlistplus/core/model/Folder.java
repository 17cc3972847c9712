package me.bellalio.serverlistplus.core.model;

import java.util.UUID;

import me.bellalio.serverlistplus.core.style.Palette;
import me.bellalio.serverlistplus.core.style.Styled;
import me.bellalio.serverlistplus.core.style.Wallpaper;
import me.bellalio.serverlistplus.core.style.WallpaperFrame;

/**
 * A tab in the tab bar. A folder is either static (its query is
 * {@code null}) and only contains the servers the user put into
 * {@link ServerMeta#folderIds()}, or smart (it has a query).
 *
 * <p>A folder does not do any sorting itself: the view has one sort for
 * all tabs (see {@link ViewSettings#sort()}).</p>
 */
public final class Folder implements Styled {
    private String id = UUID.randomUUID().toString();
    private String name;
    private String query;
    private String color;
    private String icon;
    private String wallpaper;
    private WallpaperFrame wallpaperFrame;
    private boolean collapsed;

    public Folder(String name) {
        this(name, null);
    }

    /**
     * Creates a folder.
     *
     * @param name  title shown in the tab bar
     * @param query search expression; {@code null} or
     *              blank means this is a static folder
     */
    public Folder(String name, String query) {
        this.name = name;
        // This goes through setQuery, so a blank query given here also makes a static folder.
        this.setQuery(query);
    }

    /** The stable ID; entries in {@link ServerMeta#folderIds()} refer to this. */
    public String id() {
        return id;
    }

    public String name() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The search expression; {@code null} for a static folder. */
    public String query() {
        return query;
    }

    /** Sets the search expression; {@code null} or blank makes this a static folder. */
    public void setQuery(String query) {
        // A blank query becomes null, so isSmart is false for whitespace-only input.
        this.query = query == null || query.isBlank() ? null : query.trim();
    }

    /** Whether this folder is a smart folder (a view onto a search query). */
    public boolean isSmart() {
        return query != null;
    }

    @Override
    public Palette.Color color() {
        return color == null ? null : Palette.byKey(color).orElse(null);
    }

    @Override
    public void setColor(Palette.Color color) {
        this.color = color == null ? null : color.key();
    }

    @Override
    public String icon() {
        return icon;
    }

    @Override
    public void setIcon(String icon) {
        this.icon = icon == null || icon.isBlank() ? null : icon;
    }

    @Override
    public Wallpaper wallpaper() {
        return Wallpaper.parse(wallpaper);
    }

    @Override
    public void setWallpaper(Wallpaper wallpaper) {
        this.wallpaper = wallpaper == null ? null : wallpaper.serialize();
    }

    @Override
    public WallpaperFrame wallpaperFrame() {
        // The frame is created lazily, so callers never get null. Once read, a default frame is
        // stored on the folder.
        if (wallpaperFrame == null) {
            wallpaperFrame = new WallpaperFrame();
        }
        return wallpaperFrame;
    }

    @Override
    public void setWallpaperFrame(WallpaperFrame frame) {
        // A copy is stored, so later changes to the argument do not reach this folder.
        wallpaperFrame = frame == null ? null : frame.copy();
    }

    /** Whether this folder has a usable, non-blank ID. */
    boolean isValid() {
        return id != null && !id.isBlank();
    }

    /** See {@link ServerMeta#sanitize()}. */
    void sanitize() {
        if (name == null) {
            name = "";
        }
        // Re-applying the setter turns a blank query from loaded data into a static folder.
        setQuery(query);
        if (wallpaperFrame != null) {
            wallpaperFrame.sanitize();
        }
    }
}
