package me.bellalio.serverlistplus.core.style;

/**
 * Style of a special tab: color, icon, wallpaper and wallpaper frame. The color is stored by its key and the
 * wallpaper in its serialized form.
 */
public final class TabStyle implements Styled {
	private String color;
	private String icon;
	private String wallpaper;
	private WallpaperFrame wallpaperFrame;

	/** The "All" default: no wallpaper. Other tabs start with the gradient. */
	public static TabStyle all() {
		TabStyle style = new TabStyle();
		style.setWallpaper(Wallpaper.NONE);
		return style;
	}

	@Override
	public Palette.Color color() {
		// A stored key that is no longer in the palette reads as null, while the key itself stays
		// stored.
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
		// A blank icon is stored as null, meaning no icon.
		this.icon = icon == null || icon.isBlank() ? null : icon;
	}

	@Override
	public Wallpaper wallpaper() {
		// A null stored value parses to GRADIENT, so every tab except All defaults to the
		// gradient.
		return Wallpaper.parse(wallpaper);
	}

	@Override
	public void setWallpaper(Wallpaper wallpaper) {
		this.wallpaper = wallpaper == null ? null : wallpaper.serialize();
	}

	@Override
	public WallpaperFrame wallpaperFrame() {
		// This is created lazily so callers always get a frame. They get the live instance, not a
		// copy.
		if (wallpaperFrame == null) {wallpaperFrame = new WallpaperFrame();}
		return wallpaperFrame;
	}

	@Override
	public void setWallpaperFrame(WallpaperFrame frame) {
		// The frame is copied so later changes to the caller's frame do not affect this style.
		wallpaperFrame = frame == null ? null : frame.copy();
	}

	/** Clamps a loaded frame into the valid range. */
	public void sanitize() {
		if (wallpaperFrame != null) {wallpaperFrame.sanitize();}
	}
}
