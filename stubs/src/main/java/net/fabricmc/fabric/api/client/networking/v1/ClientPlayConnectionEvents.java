// Stand-in for Fabric API's ClientPlayConnectionEvents: join and disconnect of a server.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.client.Minecraft;

public final class ClientPlayConnectionEvents {
    /** The stand-in has no connection: handler and sender are null. */
    public static final Event<Join> JOIN = new Event<>(handlers -> (handler, sender, client) -> {
        for (Join h : handlers) {
            h.onPlayReady(handler, sender, client);
        }
    });

    public static final Event<Disconnect> DISCONNECT = new Event<>(handlers -> (handler, client) -> {
        for (Disconnect h : handlers) {
            h.onPlayDisconnect(handler, client);
        }
    });

    private ClientPlayConnectionEvents() {
    }

    @FunctionalInterface
    public interface Join {
        void onPlayReady(Object handler, PacketSender sender, Minecraft client);
    }

    @FunctionalInterface
    public interface Disconnect {
        void onPlayDisconnect(Object handler, Minecraft client);
    }
}
