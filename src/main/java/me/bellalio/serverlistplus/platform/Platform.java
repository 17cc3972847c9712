package me.bellalio.serverlistplus.platform;

import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;

/**
 * The few loader-specific calls SLP needs, behind one narrow interface, implemented for Fabric and
 * NeoForge.
 */
public sealed interface Platform {
    /**
     * The one instance is built when the interface is first used, so the loader must be present
     * by then. NeoForge is looked for first, as a layer that runs Fabric mods on NeoForge also
     * brings Fabric's loader classes.
     */
    Platform INSTANCE = isPresent("net.neoforged.fml.ModList") ? new NeoForgePlatform() : new FabricPlatform();

    /** The loader's display name. */
    String loaderName();

    /** The directory mod configuration files live in. */
    Path configDir();

    /** Whether another mod with the given id is present. */
    boolean isModLoaded(String id);

    final class FabricPlatform implements Platform {
        /**
         * The loader is fetched once per instance and reused by every call.
         */
        private final FabricLoader loader = FabricLoader.getInstance();

        @Override
        public String loaderName() {
            return "Fabric";
        }

        @Override
        public Path configDir() {
            return loader.getConfigDir();
        }

        @Override
        public boolean isModLoaded(String id) {
            return loader.isModLoaded(id);
        }
    }

    final class NeoForgePlatform implements Platform {
        @Override
        public String loaderName() {
            return "NeoForge";
        }

        @Override
        public Path configDir() {
            return FMLPaths.CONFIGDIR.get();
        }

        @Override
        public boolean isModLoaded(String id) {
            return ModList.get().isLoaded(id);
        }
    }

    /** Whether the class can be found, without initialising it. */
    private static boolean isPresent(String className) {
        try {
            Class.forName(className, false, Platform.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
