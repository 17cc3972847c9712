package me.bellalio.serverlistplus.compat;

import java.io.IOException;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

/** Registering textures with the client's texture manager. */
public final class Textures {

    private Textures() {}

    /** Registers the PNG bytes as a texture under the id. The bytes are read into a native image first. */
    public static void register(Identifier id, byte[] png) throws IOException {
        // Decoding fails with IOException on bad data, before anything is registered.
        NativeImage image = NativeImage.read(png);
        DynamicTexture texture = new DynamicTexture(id::toString, image);
        // The texture registers under the id passed in, so a later release with the same id frees
        // it.
        Minecraft.getInstance().getTextureManager().register(id, texture);
    }

    /** Releases the texture at the id. */
    public static void release(Identifier id) {
        Minecraft.getInstance().getTextureManager().release(id);
    }
}
