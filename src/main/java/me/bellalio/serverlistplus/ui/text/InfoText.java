/*
 * Builds the translatable text shown for a server's activity: how long ago it was last played and
 * its total playtime. ago and playtime turn millisecond values into TimeFormat results and choose
 * translation keys. summary joins the two parts, each of which is null when its data is absent.
 * tagColor maps a tag name to a palette color.
 */
package me.bellalio.serverlistplus.ui.text;

import java.util.Locale;

import me.bellalio.serverlistplus.core.model.Activity;
import me.bellalio.serverlistplus.core.session.TimeFormat;
import me.bellalio.serverlistplus.core.style.Palette;

import net.minecraft.network.chat.Component;

public final class InfoText {
    /**
     * Playtime below this counts as absent in playtimeOrNull, so 59,999 ms gives null and 60,000
     * ms gives "1 minute".
     */
    private static final long MINUTE = 60_000L;

    private InfoText() {}

    // Relative Zeitangabe seit dem letzten Spielen; "jetzt", wenn TimeFormat keine Menge liefert
    public static Component ago(long lastPlayed) {
        // Elapsed time is now minus the stored timestamp; a server last played five minutes ago
        // passes 300,000.
        TimeFormat.Amount amount = TimeFormat.ago(System.currentTimeMillis() - lastPlayed);
        if (amount == null) {
            return Component.translatable("serverlistplus.time.now");
        }
        return Component.translatable("serverlistplus.time.ago", unit(amount));
    }

    private static Component unit(TimeFormat.Amount amount) {
        // The key ends in the unit's name lower-cased with Locale.ROOT, so it does not change with
        // the user's default locale.
        return Component.translatable(
                "serverlistplus.time.unit." + amount.unit().name().toLowerCase(Locale.ROOT),
                amount.value()
        );
    }

    // Stunden und Minuten, unter einer Stunde nur Minuten
    public static Component playtime(long millis) {
        long[] time = TimeFormat.hoursAndMinutes(millis);
        // Index 0 is read as hours and index 1 as minutes.
        if (time[0] > 0) {
            return Component.translatable("serverlistplus.time.hours_minutes", time[0], time[1]);
        }
        return Component.translatable("serverlistplus.time.unit.minutes", time[1]);
    }

    // Zuletzt gespielt und Spielzeit, durch " · " getrennt; null, wenn beides fehlt
    public static Component summary(Activity activity) {
        if (activity == null) {
            return null;
        }
        Component lastPlayed = lastPlayed(activity);
        Component playtime = playtimeOrNull(activity);
        if (lastPlayed != null && playtime != null) {
            return Component.empty().append(lastPlayed).append(" \u00b7 ").append(playtime);
        }
        // With only one part present, that part is returned alone; with neither, this yields null.
        return lastPlayed != null ? lastPlayed : playtime;
    }

    public static Component lastPlayed(Activity activity) {
        // A timestamp of 0 or less means no visit was recorded.
        return activity.lastPlayed() > 0 ? ago(activity.lastPlayed()) : null;
    }

    public static Component playtimeOrNull(Activity activity) {
        return activity.playtimeMs() >= MINUTE ? playtime(activity.playtimeMs()) : null;
    }

    // Semi-transparenter Hintergrund für ein Kategorie-Chip; die Farbe kommt aus der Palette.
    public static int tagColor(String tag) {
        // Lower-casing before hashing gives "PvP" and "pvp" the same color.
        return Palette.forIndex(tag.toLowerCase(Locale.ROOT).hashCode()).argb(0x70);
    }
}
