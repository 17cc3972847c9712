/*
 * Pins down how addresses and per-server keys are formed: AddressKey.normalize trims, lower-cases,
 * drops trailing dots and the port 25565, and ServerKey joins a normalised address to a trimmed
 * name after '#', can tell duplicate entries apart by index, and recovers the address or spots a
 * key without '#' as legacy.
 */
package me.bellalio.serverlistplus.core.key;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class KeysTest {

    @Test
    void addressesNormalizeCasePortAndTrailingDots() {
        assertEquals("play.example.com", AddressKey.normalize("  Play.Example.COM.:25565 "));
        // Several trailing dots go too, but a port other than 25565 stays in the key.
        assertEquals("play.example.com:25566", AddressKey.normalize("play.example.com..:25566"));
        assertEquals("a.com", AddressKey.normalize("a.com:"));
        // A bracketed IPv6 host sheds port 25565 just like a name does, while 8080 is kept.
        assertEquals("[::1]", AddressKey.normalize("[::1]:25565"));
        assertEquals("[::1]:8080", AddressKey.normalize("[::1]:8080"));
        // A bare IPv6 address or an unclosed bracket is only trimmed and lower-cased.
        assertEquals("fe80::1:25565", AddressKey.normalize(" FE80::1:25565"));
        assertEquals("[fe80::1:25565", AddressKey.normalize("[FE80::1:25565"));
        // Null and blank input both give the empty string rather than failing.
        assertEquals("", AddressKey.normalize(null));
        assertEquals("", AddressKey.normalize("   "));
    }

    @Test
    void serverKeysJoinAddressAndNameAndTellDuplicatesApart() {
        assertEquals("a.com#Lobby", ServerKey.of("A.com:25565", " Lobby "));
        assertEquals("a.com#", ServerKey.of("a.com", null));
        // Index 0 gives the plain key; index 1 ends in "2", so the visible suffix is one more than
        // the index.
        assertEquals(ServerKey.of("a.com", "L"), ServerKey.of("a.com", "L", 0));
        String second = ServerKey.of("a.com", "L", 1);
        assertNotEquals(second, ServerKey.of("a.com", "L", 2));
        assertTrue(second.startsWith("a.com#L") && second.endsWith("2"), second);

        // The address is cut at the first '#', so a '#' inside the name and the port 1 both
        // survive.
        assertEquals("a.com:1", ServerKey.address(ServerKey.of("a.com:1", "Name #2")));
        assertEquals("a.com", ServerKey.address("a.com"));
        assertTrue(ServerKey.isLegacy("a.com"));
        // An empty name still adds the '#', so such a key is not legacy.
        assertFalse(ServerKey.isLegacy(ServerKey.of("a.com", "")));
    }
}
