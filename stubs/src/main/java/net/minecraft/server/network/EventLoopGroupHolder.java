// Stand-in for Minecraft's network event loop holder: a token, the stand-in pinger uses plain sockets.
package net.minecraft.server.network;

public final class EventLoopGroupHolder {
    private static final EventLoopGroupHolder REMOTE = new EventLoopGroupHolder();

    private EventLoopGroupHolder() {
    }

    public static EventLoopGroupHolder remote(boolean useNativeTransport) {
        return REMOTE;
    }
}
