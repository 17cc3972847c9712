/*
 * Holds a fixed, immutable list of folder icon strings; the private constructor means the class is
 * never instantiated.
 */
package me.bellalio.serverlistplus.core.style;

import java.util.List;

/** The curated folder icon set. */
public final class FolderIcons {
	public static final List<String> ICONS = List.of(
			"⚔", "⛏", "✦", "⚒", "☀", "☾", "★", "♥", "♦", "♣", "♠", "⚑", "⌂", "☘", "❄", "⚡",
			"✉", "☕", "♫", "⚙", "✿", "☠", "⚓", "☯"
	);

	private FolderIcons() {}
}
