// Stand-in for NeoForge's ClientPlayerNetworkEvent: logging in to and out of a server.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    /** The client joined a server. */
    public static class LoggingIn extends ClientPlayerNetworkEvent {
    }

    /** The client left the server. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
