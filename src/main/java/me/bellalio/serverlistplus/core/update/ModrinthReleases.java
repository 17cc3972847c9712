package me.bellalio.serverlistplus.core.update;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Reads Modrinth's version list of the project (a JSON array of version objects) and picks the release to announce.
 */
public final class ModrinthReleases {

    /** The dotted numbers a version starts with; "1.10.0+26.3" compares as 1.10.0. */
    private static final Pattern NUMBERS = Pattern.compile("\\d+(\\.\\d+)*");

    private ModrinthReleases() {
    }

    /**
     * The highest {@code version_number} in {@code body} that is newer than {@code current}, compared number by
     * number (1.10.0 is above 1.9.2). Empty when none is newer or the body is not such a list; entries whose
     * version does not start with a number are skipped.
     */
    public static Optional<String> newerThan(String current, String body) {
        // A current version that does not start with a number gives nothing to compare against.
        long[] base = numbers(current);
        if (base == null) {
            return Optional.empty();
        }
        JsonElement root;
        try {
            root = JsonParser.parseString(body);
        } catch (RuntimeException e) {
            // Gson's parse errors are unchecked; a body that is not JSON has nothing to announce.
            return Optional.empty();
        }
        if (!root.isJsonArray()) {
            return Optional.empty();
        }
        String best = null;
        // Starting from current means the first winner must already be newer than it.
        long[] bestNumbers = base;
        for (JsonElement element : root.getAsJsonArray()) {
            // A missing key gives Java null and an explicit JSON null gives JsonNull; both are
            // skipped, and so are arrays and objects.
            if (!(element instanceof JsonObject version)
                    || !(version.get("version_number") instanceof JsonElement number)
                    || !number.isJsonPrimitive()) {
                continue;
            }
            String name = number.getAsString();
            long[] numbers = numbers(name);
            // Only strictly newer versions win, so one equal to current is never announced.
            if (numbers != null && compare(numbers, bestNumbers) > 0) {
                // Among versions that compare equal, such as 1.2 and 1.2.0, the first listed is
                // kept.
                best = name;
                bestNumbers = numbers;
            }
        }
        return Optional.ofNullable(best);
    }

    /** The leading dotted numbers of a version, or {@code null} when it does not start with one. */
    private static long[] numbers(String version) {
        // lookingAt anchors only at the start, so " 1.10.0+26.3" yields 1.10.0 and "v1.2" yields
        // null.
        Matcher matcher = NUMBERS.matcher(version.trim());
        if (!matcher.lookingAt()) {
            return null;
        }
        String[] parts = matcher.group().split("\\.");
        long[] numbers = new long[parts.length];
        for (int i = 0; i < parts.length; i++) {
            numbers[i] = Long.parseLong(parts[i]);
        }
        return numbers;
    }

    /** Missing trailing numbers count as 0, so 1.2 equals 1.2.0. */
    private static int compare(long[] a, long[] b) {
        // For 1.10.0 against 1.9.2 the first number is equal and at index 1, 10 > 9 decides,
        // giving a positive result.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int order = Long.compare(i < a.length ? a[i] : 0, i < b.length ? b[i] : 0);
            if (order != 0) {
                return order;
            }
        }
        return 0;
    }
}
