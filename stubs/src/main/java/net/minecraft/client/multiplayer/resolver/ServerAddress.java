// Stand-in for Minecraft's ServerAddress: parses "host[:port]" (port 25565 by default).
package net.minecraft.client.multiplayer.resolver;

public record ServerAddress(String host, int port) {
    public static final int DEFAULT_PORT = 25565;
    private static final ServerAddress INVALID = new ServerAddress("server.invalid", DEFAULT_PORT);

    /** The address, or "server.invalid" when the text is not a host with an optional port. */
    public static ServerAddress parseString(String text) {
        if (text == null) {
            return INVALID;
        }
        String host = text.trim();
        String portText = null;
        int colon = host.lastIndexOf(':');
        if (colon >= 0 && host.indexOf(':') == colon) {
            portText = host.substring(colon + 1);
            host = host.substring(0, colon);
        } else if (host.startsWith("[") && host.contains("]:")) {
            int end = host.indexOf("]:");
            portText = host.substring(end + 2);
            host = host.substring(1, end);
        } else if (host.startsWith("[") && host.endsWith("]")) {
            host = host.substring(1, host.length() - 1);
        }
        int port;
        try {
            port = portText == null ? DEFAULT_PORT : Integer.parseInt(portText);
        } catch (NumberFormatException e) {
            return INVALID;
        }
        if (host.isEmpty() || port < 1 || port > 65535 || !host.matches("[A-Za-z0-9._:\\-]+")) {
            return INVALID;
        }
        // The host is lowercased here, while Minecraft's parser, built on Guava's HostAndPort,
        // keeps the host as written.
        return new ServerAddress(host.toLowerCase(java.util.Locale.ROOT), port);
    }

    public static boolean isValidAddress(String text) {
        return parseString(text) != INVALID;
    }
}
