// Stand-in for Fabric Loader's start and Fabric API's client hooks: entry points and events.
package net.fabricmc.loader.impl;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonObject;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import standin.launch.LoaderHooks;
import standin.launch.ModFiles;

/** Reads every fabric.mod.json on the class path and calls each {@code client} entrypoint. */
public final class FabricStart implements LoaderHooks {
    @Override
    public void start(Path gameDir) throws Exception {
        ClassLoader loader = FabricStart.class.getClassLoader();
        List<URL> files = ModFiles.find(loader, ModFiles.FABRIC_MOD_JSON);
        Set<String> ids = new LinkedHashSet<>(List.of("minecraft", "fabricloader"));
        List<String> entrypoints = new ArrayList<>();
        for (URL url : files) {
            JsonObject json = ModFiles.readJson(url);
            if (json.has("id")) {
                ids.add(json.get("id").getAsString());
            }
            // Only client entrypoints are run; Fabric Loader also runs every main entrypoint
            // before them.
            entrypoints.addAll(ModFiles.fabricEntrypoints(json, "client"));
        }
        FabricLoader.getInstance().setup(gameDir, ids);
        Files.createDirectories(FabricLoader.getInstance().getConfigDir());
        for (String name : entrypoints) {
            Class<?> type = Class.forName(name, true, loader);
            ClientModInitializer init = (ClientModInitializer) type.getDeclaredConstructor().newInstance();
            init.onInitializeClient();
        }
    }

    @Override
    public void joined() {
        // Fabric API passes the packet listener and a packet sender here; this stub passes null
        // for both.
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(null, null, Minecraft.getInstance());
    }

    @Override
    public void left() {
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(null, Minecraft.getInstance());
    }

    /**
     * Fabric API fires START_CLIENT_TICK here; this stub fires nothing.
     */
    @Override
    public void tickStart() {
    }

    @Override
    public void tickEnd() {
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(Minecraft.getInstance());
    }

    @Override
    public void stopping() {
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(Minecraft.getInstance());
    }
}
