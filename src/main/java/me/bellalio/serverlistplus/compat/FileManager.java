package me.bellalio.serverlistplus.compat;

import com.mojang.blaze3d.Blaze3D;

import java.nio.file.Path;

/**
 * Opens a directory in the platform's file manager.
 *
 * <p>Backed by {@link Blaze3D#openPath(java.nio.file.Path)}.</p>
 */
public final class FileManager {

    /**
     * Static utility; not instantiated.
     */
    private FileManager() {}

    /**
     * Reveals the given directory in the operating system's file manager.
     *
     * @param directory the directory to open
     */
    public static void open(Path directory) {
        // Delegates to Blaze3D.openPath, so all platform handling happens inside that call.
        Blaze3D.openPath(directory);
    }
}
