/*
 * Connects the shared client code to NeoForge on the client side. The constructor initialises it
 * once and then registers listeners on the game event bus. Logging in, logging out, the start of
 * each client tick and game shutdown each call the matching static handler, and shutdown reuses
 * the logout handler.
 */
package me.bellalio.serverlistplus.platform;

import me.bellalio.serverlistplus.ServerListPlus;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.GameShuttingDownEvent;

/**
 * Dist.CLIENT keeps NeoForge from loading this entry point on a dedicated server.
 */
@Mod(value = "serverlistplus", dist = Dist.CLIENT)
public final class ServerListPlusNeoForge {
    public ServerListPlusNeoForge(IEventBus modEventBus, ModContainer modContainer) {
        // init runs before any listener is registered, so it finishes before any handler below can
        // be called.
        ServerListPlus.init();
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingIn event) -> ServerListPlus.onJoin());
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut event) -> ServerListPlus.onLeave());
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Pre event) -> ServerListPlus.onTick());
        // Shutdown goes to the same leave handler as logging out, so the leave handler also runs
        // when the game closes.
        NeoForge.EVENT_BUS.addListener((GameShuttingDownEvent event) -> ServerListPlus.onLeave());
    }
}
