// Stand-in for Minecraft's Blaze3D: opening a path only prints it; nothing is launched.
package com.mojang.blaze3d;

import java.nio.file.Path;

public final class Blaze3D {

    private Blaze3D() {}

    public static void openPath(Path path) {
        System.out.println("open-path " + path);
        System.out.flush();
    }
}
