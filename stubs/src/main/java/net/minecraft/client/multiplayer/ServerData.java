// Stand-in for Minecraft's ServerData: one saved server and what its last status ping found.
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.SharedConstants;
import net.minecraft.network.chat.Component;

public class ServerData {
    public String name;
    public String ip;
    public Component motd = Component.empty();
    /** "online/max" once pinged. */
    public Component status = Component.empty();
    public Players players;
    public List<Component> playerList = List.of();
    public int protocol = SharedConstants.getCurrentVersion().protocolVersion();
    public Component version = Component.literal(SharedConstants.getCurrentVersion().name());
    public long ping;
    /** What a NeoForge server adds to its status answer; the stand-in server sends none. */
    public Object neoForgeData;
    private final Type type;
    private State state = State.INITIAL;
    private byte[] iconBytes;

    public ServerData(String name, String ip, Type type) {
        this.name = name;
        this.ip = ip;
        this.type = type;
    }

    public State state() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public Type type() {
        return type;
    }

    public boolean isLan() {
        return type == Type.LAN;
    }

    public boolean isRealm() {
        return type == Type.REALM;
    }

    public byte[] getIconBytes() {
        return iconBytes;
    }

    public void setIconBytes(byte[] iconBytes) {
        this.iconBytes = iconBytes;
    }

    /** Copies what the edit screen changes: name, address and icon. */
    public void copyFrom(ServerData other) {
        // Unlike Minecraft, whose copyFrom also copies the resource pack setting, this stub copies
        // only the name, address and icon.
        this.name = other.name;
        this.ip = other.ip;
        this.iconBytes = other.iconBytes;
    }

    /** Online and maximum player counts from a status answer. */
    public record Players(int max, int online) {
    }

    public enum State {
        INITIAL, PINGING, UNREACHABLE, INCOMPATIBLE, SUCCESSFUL
    }

    public enum Type {
        LAN, REALM, OTHER
    }
}
