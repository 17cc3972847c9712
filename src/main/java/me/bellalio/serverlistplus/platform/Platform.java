package me.bellalio.serverlistplus.platform;

import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * The few loader-specific calls SLP needs, behind one narrow interface. Only Fabric is
 * implemented.
 */
public sealed interface Platform {
    /**
     * The one instance is built when the interface is first used, so the Fabric loader must be
     * present by then.
     */
    Platform INSTANCE = new FabricPlatform();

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
}
