/*
 * Tests ModrinthReleases.newerThan, which picks, from a JSON array of version objects, the highest
 * version_number above the running version, comparing dotted numbers numerically. Entries without
 * a string version_number or without leading numbers are skipped, and a non-array body, invalid
 * JSON or a non-numeric current version all give empty.
 */
package me.bellalio.serverlistplus.core.update;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Optional;

import org.junit.jupiter.api.Test;

class ModrinthReleasesTest {

    /**
     * Builds a JSON array of objects holding only version_number, putting a comma before every
     * entry after the first.
     */
    private static String versions(String... numbers) {
        StringBuilder body = new StringBuilder("[");
        for (String number : numbers) {
            body.append(body.length() > 1 ? "," : "").append("{\"version_number\":\"").append(number).append("\"}");
        }
        return body.append(']').toString();
    }

    @Test
    void picksTheHighestNewerVersionComparedNumberByNumber() {
        assertEquals(Optional.of("1.10.0"), ModrinthReleases.newerThan("1.2.0",
                versions("1.1.9", "1.2.0", "1.9.2", "1.10.0", "1.2")));
        // A suffix after the numbers is ignored for the order but kept in the answer; 1.2 equals 1.2.0.
        assertEquals(Optional.of("1.2.1+26.3"), ModrinthReleases.newerThan("1.2",
                "[{\"version_number\":\"beta\"},{\"version_number\":{}},{\"name\":\"x\"},5,"
                        + "{\"version_number\":\"1.2.0.0\"},{\"version_number\":\"1.2.1+26.3\"}]"));
    }

    @Test
    void emptyWhenNothingNewerOrNoList() {
        assertEquals(Optional.empty(), ModrinthReleases.newerThan("1.2.0", versions("1.0.0", "1.2.0", "1.1.99")));
        assertEquals(Optional.empty(), ModrinthReleases.newerThan("1.2.0", "{\"version_number\":\"9.0.0\"}"));
        assertEquals(Optional.empty(), ModrinthReleases.newerThan("1.2.0", "not json ["));
        assertEquals(Optional.empty(), ModrinthReleases.newerThan("dev", versions("9.0.0")));
    }
}
