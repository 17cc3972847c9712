/*
 * Connects ServerListPlus to the Fabric client: init runs once, then joins, disconnects, each tick
 * end and shutdown call its static hooks.
 */
package me.bellalio.serverlistplus.platform;

import me.bellalio.serverlistplus.ServerListPlus;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;

public final class ServerListPlusFabric implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        ServerListPlus.init();

        // Joins and disconnects go through client.execute, which queues onJoin and onLeave as
        // client tasks instead of running them in the callback.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            client.execute(ServerListPlus::onJoin);
        });
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            client.execute(ServerListPlus::onLeave);
        });
        ClientTickEvents.END_CLIENT_TICK.register(client -> ServerListPlus.onTick());
        // Shutdown calls onLeave directly, without queuing it.
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> ServerListPlus.onLeave());
    }
}
