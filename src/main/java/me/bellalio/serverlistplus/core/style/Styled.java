package me.bellalio.serverlistplus.core.style;

/**
 * Something that can be styled: color tint, icon, wallpaper and the wallpaper frame.
 */
public interface Styled {
	/**
	 * A null color means no color is set.
	 */
	Palette.Color color();

	void setColor(Palette.Color color);

	String icon();

	void setIcon(String icon);

	Wallpaper wallpaper();

	void setWallpaper(Wallpaper wallpaper);

	WallpaperFrame wallpaperFrame();

	void setWallpaperFrame(WallpaperFrame frame);
}
