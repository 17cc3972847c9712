// Stand-in for Fabric Loader's client entry point interface.
package net.fabricmc.api;

/** A {@code client} entrypoint of fabric.mod.json. */
public interface ClientModInitializer {
    void onInitializeClient();
}
