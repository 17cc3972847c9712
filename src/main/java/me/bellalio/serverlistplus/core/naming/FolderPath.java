package me.bellalio.serverlistplus.core.naming;

import java.util.Optional;

/**
 * Splits a {@code folder/name} input into its folder part and its name.
 *
 * <p>The split is at the <em>first</em> {@code /}, so everything after it belongs to the name.
 */
public final class FolderPath {

    private FolderPath() {
    }

    /** The folder part of the record and its bare name, both trimmed. */
    public record Split(String folder, String name) {
    }

    /** Empty if the input is null, has no folder part, or either side is empty. */
    public static Optional<Split> parse(String input) {
        if (input == null) {
            return Optional.empty();
        }
        // The split is at the first slash, so "a/b/c" gives folder "a" and name "b/c".
        int slash = input.indexOf('/');
        if (slash < 0) {
            return Optional.empty();
        }
        String folder = input.substring(0, slash).trim();
        String name = input.substring(slash + 1).trim();
        // Both sides are trimmed before the check, so " /x" and "a/ " count as missing a side.
        if (folder.isEmpty() || name.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(new Split(folder, name));
    }
}
