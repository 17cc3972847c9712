// Stand-in for Minecraft's I18n: looks up and formats en_us translations.
package net.minecraft.client.resources.language;

public final class I18n {

    private I18n() {}

    /** The translation of the key (the key itself if unknown) with its {@code %s} arguments filled in. */
    public static String get(String key, Object... args) {
        return Language.format(Language.getInstance().getOrDefault(key), args);
    }
}
