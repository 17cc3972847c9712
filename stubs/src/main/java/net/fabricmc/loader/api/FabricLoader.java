// Stand-in for Fabric Loader's FabricLoader: game and config directory, loaded mod ids.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Set;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private volatile Path gameDir = Path.of("run");
    private volatile Set<String> modIds = Set.of();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** Stand-in only: set by the stand-in loader start. */
    public void setup(Path gameDir, Set<String> modIds) {
        this.gameDir = gameDir;
        this.modIds = Set.copyOf(modIds);
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    public boolean isModLoaded(String id) {
        return modIds.contains(id);
    }
}
