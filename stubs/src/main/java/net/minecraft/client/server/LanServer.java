// Stand-in for Minecraft's LanServer: a world announced on the local network (motd and address).
package net.minecraft.client.server;

public class LanServer {
    private final String motd;
    private final String address;

    public LanServer(String motd, String address) {
        this.motd = motd;
        this.address = address;
    }

    public String getMotd() {
        return motd;
    }

    public String getAddress() {
        return address;
    }
}
