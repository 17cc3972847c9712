// Stand-in for Minecraft's SharedConstants: only the game version and its protocol number.
package net.minecraft;

public final class SharedConstants {
    /** The stand-in's own protocol number; a stand-in server must announce it to count as compatible. */
    public static final int PROTOCOL_VERSION = 775;
    private static final Version CURRENT = new Version("26.3", PROTOCOL_VERSION);

    private SharedConstants() {
    }

    public static Version getCurrentVersion() {
        return CURRENT;
    }

    /** The running game's version name and protocol number. */
    public record Version(String name, int protocolVersion) {
    }
}
