package me.bellalio.serverlistplus.core.key;

/**
 * The server key. It combines the identity of an entry in the
 * server list: the normalized address (see {@link AddressKey}) and its
 * name, joined by {@value #SEPARATOR}.
 *
 * <p>One server address may appear several times under different
 * names, so each entry carries its own identity.</p>
 *
 * <p>Legacy keys without a separator are the bare address: they count as
 * belonging to every entry sharing the address
 * (see {@code Store.adoptLegacyKeys}).</p>
 */
public final class ServerKey {
    private static final char SEPARATOR = '#';

    /** Separates the occurrence number of entries which share both address and name. */
    private static final char OCCURRENCE = '\u001F';

    private ServerKey() {
    }

    /**
     * Returns the key of an address with a specific name.
     *
     * @param address server address, normalized via {@link AddressKey#normalize(String)}
     * @param name    name as shown in the server list, trimmed;
     *                may be empty
     * @return the key
     */
    public static String of(String address, String name) {
        // There is always a separator, even for an empty name, so a current key never reads as a
        // legacy one. For example, ("A.com", " Lobby ") gives "a.com#Lobby".
        return AddressKey.normalize(address) + SEPARATOR + (name == null ? "" : name.trim());
    }

    /**
     * Returns the key of one of several entries which share an address and
     * name.
     *
     * @param address    server address, normalized via {@link AddressKey#normalize(String)}
     * @param name       name as shown in the server list, trimmed;
     *                   may be empty
     * @param occurrence the index of the entry among the shared keys;
     *                   {@code 0} or less yields the plain key
     * @return the key
     */
    public static String of(String address, String name, int occurrence) {
        String key = of(address, name);
        // The number is one-based in the key, so the second entry (occurrence 1) gets suffix 2.
        // The first entry keeps the plain key, which stays the same whether or not duplicates
        // follow.
        return occurrence <= 0 ? key : key + OCCURRENCE + (occurrence + 1);
    }

    /**
     * Returns the address part of a key.
     *
     * @param key any key, in the current format or legacy (bare address)
     * @return the address; a legacy key is returned unchanged
     */
    public static String address(String key) {
        int separator = key.indexOf(SEPARATOR);
        // The first separator ends the address, because a normalized address never contains '#'. A
        // name may contain '#' and stays in the rest of the key.
        return separator < 0 ? key : key.substring(0, separator);
    }

    /**
     * Returns whether the key is a legacy key (only the address, no name
     * part). Legacy keys cannot tell several servers on one address apart.
     *
     * @param key any key
     * @return {@code true} for keys without a separator
     */
    public static boolean isLegacy(String key) {
        return key.indexOf(SEPARATOR) < 0;
    }
}
