package me.bellalio.serverlistplus.core.key;

import java.util.Locale;

/**
 * The canonical form of a server address, used as the address part of a
 * {@link ServerKey}.
 */
public final class AddressKey {
    public static final int DEFAULT_PORT = 25565;

    private AddressKey() {
    }

    /**
     * Returns the canonical address of the given server string.
     *
     * @param address address as typed or seen in the server list
     * @return trimmed, lower-case address without trailing dots on the host;
     *         the default port is dropped, any other port is kept. An
     *         unbracketed address with several {@code :} (a bare IPv6 address)
     *         or an unclosed {@code [} is returned trimmed and lower-cased only
     */
    public static String normalize(String address) {
        if (address == null) {
            return "";
        }
        String value = address.trim().toLowerCase(Locale.ROOT);
        if (value.isEmpty()) {
            return "";
        }

        String host;
        String port;
        if (value.startsWith("[")) {
            // Brackets mark an IPv6 literal. The host keeps them so that the colons inside are not
            // taken for a port separator.
            int end = value.indexOf(']');
            if (end < 0) {
                return value;
            }
            host = value.substring(0, end + 1);
            String rest = value.substring(end + 1);
            port = rest.startsWith(":") ? rest.substring(1) : "";
        } else {
            // A bare address holding more than one colon cannot be split into host and port, so it
            // is left as it is.
            if (value.indexOf(':') != value.lastIndexOf(':')) {
                return value;
            }
            int colon = value.indexOf(':');
            host = colon < 0 ? value : value.substring(0, colon);
            port = colon < 0 ? "" : value.substring(colon + 1);
        }

        // "example.com." and "example.com" name the same host, so trailing dots are dropped to
        // give both one key.
        while (host.endsWith(".")) {
            host = host.substring(0, host.length() - 1);
        }
        // For example, "Play.Example.com:25565" becomes "play.example.com", while ":25566" stays
        // on the key.
        if (port.isEmpty() || port.equals(String.valueOf(DEFAULT_PORT))) {
            return host;
        }
        return host + ":" + port;
    }
}
