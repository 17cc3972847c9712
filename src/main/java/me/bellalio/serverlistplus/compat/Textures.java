package me.bellalio.serverlistplus.compat;

import java.io.IOException;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/** Registering textures with the client's texture manager. */
public final class Textures {

    private Textures() {}

    /** Registers the PNG bytes as a texture under the id. The bytes are read into a native image first. */
    public static void register(class_2960 id, byte[] png) throws IOException {
        // Decoding fails with IOException on bad data, before anything is registered.
        class_1011 image = class_1011.method_49277(png);
        class_1043 texture = new class_1043(id::toString, image);
        // The texture registers under the id passed in, so a later release with the same id frees
        // it.
        class_310.method_1551().method_1531().method_4616(id, texture);
    }

    /** Releases the texture at the id. */
    public static void release(class_2960 id) {
        class_310.method_1551().method_1531().method_4615(id);
    }
}
