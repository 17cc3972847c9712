package me.bellalio.serverlistplus.core.style;

/**
 * The layout of a wallpaper: which point of the source becomes the focus (x/y as fractions of the image), how much is
 * zoomed in (1 = default, larger zooms in), how strongly the image is dimmed, and whether transparent areas are shown
 * as a cutout.
 */
public final class WallpaperFrame {
	public static final double MIN_ZOOM = 0.05;
	public static final double MAX_ZOOM = 6.0;
	public static final double DEFAULT_DIM = 0.5;

	private double x = 0.5;
	private double y = 0.5;
	private double zoom = 1;
	private double dim = DEFAULT_DIM;
	/** null = default (cutout only for server icons); a set choice wins over the default. */
	private Boolean cutout;

	public double x() {return x;}

	public double y() {return y;}

	public void setFocus(double x, double y) {
		this.x = clamp(x, 0, 1);
		this.y = clamp(y, 0, 1);
	}

	public double zoom() {return zoom;}

	public void setZoom(double zoom) {
		this.zoom = clamp(zoom, MIN_ZOOM, MAX_ZOOM);
	}

	public double dim() {return dim;}

	public void setDim(double dim) {
		this.dim = clamp(dim, 0, 1);
	}

	/** Whether transparent areas are shown as a cutout: the manual choice, by default only for server icons. */
	public boolean cutout(Wallpaper.Kind kind) {
		return cutout != null ? cutout : kind == Wallpaper.Kind.SERVER_ICON;
	}

	public void setCutout(boolean cutout) {
		this.cutout = cutout;
	}

	public WallpaperFrame copy() {
		WallpaperFrame copy = new WallpaperFrame();
		copy.x = x;
		copy.y = y;
		copy.zoom = zoom;
		copy.dim = dim;
		copy.cutout = cutout;
		return copy;
	}

	/**
	 * Replaces non-finite values with the defaults and clamps the rest into the valid range, for frames that were
	 * loaded without going through the setters.
	 */
	public void sanitize() {
		// NaN is not caught by clamp, since Math.max and Math.min return NaN, so non-finite values
		// are replaced before clamping.
		setFocus(Double.isFinite(x) ? x : 0.5, Double.isFinite(y) ? y : 0.5);
		setZoom(Double.isFinite(zoom) ? zoom : 1);
		setDim(Double.isFinite(dim) ? dim : DEFAULT_DIM);
	}

	private static double clamp(double value, double min, double max) {
		return Math.max(min, Math.min(max, value));
	}
}
