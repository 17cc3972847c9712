// Stand-in for Minecraft's Options: the one setting the mod reads.
package net.minecraft.client;

public class Options {
    /** The stand-in has no native (epoll) transport. */
    public boolean useNativeTransport() {
        return false;
    }
}
