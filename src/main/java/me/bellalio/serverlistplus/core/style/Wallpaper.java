package me.bellalio.serverlistplus.core.style;

/**
 * What is shown as wallpaper. {@code GRADIENT} is the default; {@code SERVER_ICON} shows a server icon, {@code IMAGE}
 * an image file. Serialized as a string: "none", "gradient", "icon", "image:cobble.png".
 */
public record Wallpaper(Kind kind, String file) {
	public enum Kind {NONE, GRADIENT, SERVER_ICON, IMAGE}

	public static final Wallpaper NONE = new Wallpaper(Kind.NONE, null);
	public static final Wallpaper GRADIENT = new Wallpaper(Kind.GRADIENT, null);
	public static final Wallpaper SERVER_ICON = new Wallpaper(Kind.SERVER_ICON, null);

	private static final String IMAGE_PREFIX = "image:";

	public static Wallpaper image(String file) {
		return new Wallpaper(Kind.IMAGE, file);
	}

	public static Wallpaper parse(String value) {
		if (value == null) {return GRADIENT;}
		// A bare "image:" with no file name falls through and becomes GRADIENT.
		if (value.startsWith(IMAGE_PREFIX) && value.length() > IMAGE_PREFIX.length()) {
			return image(value.substring(IMAGE_PREFIX.length()));
		}
		return switch (value) {
			case "none" -> NONE;
			case "icon" -> SERVER_ICON;
			// Unknown strings, including "gradient" itself, read as GRADIENT.
			default -> GRADIENT;
		};
	}

	public String serialize() {
		return switch (kind) {
			case NONE -> "none";
			case GRADIENT -> "gradient";
			case SERVER_ICON -> "icon";
			// The file name is appended as stored. parse reverses this only when the name is
			// non-empty.
			case IMAGE -> IMAGE_PREFIX + file;
		};
	}
}
