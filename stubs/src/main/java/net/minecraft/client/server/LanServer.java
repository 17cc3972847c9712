// Stand-in for Minecraft's LanServer: a world announced on the local network.
package net.minecraft.client.server;

public class LanServer {
    /**
     * This stub discards both arguments, while Minecraft keeps them for its getters.
     */
    public LanServer(String motd, String address) {
    }
}
