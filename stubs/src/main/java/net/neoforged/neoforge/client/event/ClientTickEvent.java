// Stand-in for NeoForge's ClientTickEvent: posted at the start of each client tick.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientTickEvent extends Event {
    /** Start of a client tick. */
    public static class Pre extends ClientTickEvent {
    }
}
