// Stand-in for NeoForge FML's FMLPaths: the config directory under the game directory.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    private static volatile Path gameDir = Path.of("run");

    /** Stand-in only: set by the stand-in loader start. */
    public static void setup(Path dir) {
        gameDir = dir;
    }

    public Path get() {
        return gameDir.resolve("config");
    }
}
