package me.bellalio.serverlistplus.core.style;

import java.util.List;
import java.util.Optional;

/**
 * The curated folder color set: 12 tones. Stored by KEY (the name), so a palette tweak does not rewrite any existing
 * save.
 */
public final class Palette {
	public record Color(String key, int rgb) {
		public int argb(int alpha) {
			// Alpha is masked to 8 bits and placed above the 24-bit rgb. For example, alpha 0x80
			// with red gives 0x80E5484D.
			return (alpha & 0xFF) << 24 | rgb;
		}
	}

	public static final List<Color> COLORS = List.of(
			new Color("red", 0xE5484D),
			new Color("orange", 0xF76B15),
			new Color("amber", 0xFFB224),
			new Color("green", 0x46A758),
			new Color("teal", 0x12A594),
			new Color("cyan", 0x05A2C2),
			new Color("blue", 0x0090FF),
			new Color("indigo", 0x3E63DD),
			new Color("purple", 0x8E4EC6),
			new Color("pink", 0xD6409F),
			new Color("brown", 0xAD7F58),
			new Color("gray", 0x8B8D98)
	);

	private Palette() {}

	/** The auto color for the {@code index}-th folder: the sequence repeats once the colors run out. */
	public static Color forIndex(int index) {
		// floorMod also maps negative indices into range. For example, index 13 gives orange and
		// index -1 gives gray.
		return COLORS.get(Math.floorMod(index, COLORS.size()));
	}

	public static Optional<Color> byKey(String key) {
		// A key not in the set returns empty, for instance after a color is removed from the
		// palette.
		return COLORS.stream().filter(color -> color.key().equals(key)).findFirst();
	}
}
