/*
 * Checks FolderPath.parse, which splits "folder/name" at the first slash into a trimmed Split and
 * gives empty unless both sides have text.
 */
package me.bellalio.serverlistplus.core.naming;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Optional;

import org.junit.jupiter.api.Test;

class FolderPathTest {

    @Test
    void splitsAtTheFirstSlashAndTrimsBothSides() {
        assertEquals(Optional.of(new FolderPath.Split("Games", "Alpha")), FolderPath.parse("Games/Alpha"));
        assertEquals(Optional.of(new FolderPath.Split("My Games", "Alpha Beta")),
                FolderPath.parse("  My Games  /  Alpha Beta "));
        // Only the first slash splits, so later slashes stay in the name, even a lone "/" as in
        // "a//".
        assertEquals(Optional.of(new FolderPath.Split("a", "b/c")), FolderPath.parse("a/b/c"));
        assertEquals(Optional.of(new FolderPath.Split("a", "/")), FolderPath.parse("a//"));
    }

    @Test
    void inputWithoutBothSidesIsNoPath() {
        // Null input, input with no slash, and a blank on either side all give empty.
        for (String input : new String[]{null, "", "Alpha", "/Alpha", "Games/", " /Alpha", "Games/  ", "/", " / "}) {
            assertTrue(FolderPath.parse(input).isEmpty(), () -> "parsed: \"" + input + "\"");
        }
    }
}
