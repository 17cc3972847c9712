package me.bellalio.serverlistplus.core.query;

import java.util.Locale;
import java.util.regex.Pattern;

import me.bellalio.serverlistplus.core.text.MiniText;

/**
 * Plain-text reduction for MOTDs and similar text: reduce through {@link MiniText#plain}, strip
 * {@code §} formatting codes, lowercase.
 */
public final class PlainText {

    /**
     * The optional character also strips a lone § at the very end of the text.
     */
    private static final Pattern FORMATTING_CODE = Pattern.compile("§.?");

    private PlainText() {
    }

    public static String of(String text) {
        if (text == null) {
            return "";
        }
        // Formatting codes are stripped after MiniText reduction. Locale.ROOT keeps lowercasing
        // the same on every default locale.
        return FORMATTING_CODE.matcher(MiniText.plain(text)).replaceAll("").toLowerCase(Locale.ROOT);
    }
}
