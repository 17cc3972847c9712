// Stand-in for Minecraft's DynamicTexture: a texture made from a NativeImage in memory.
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;
import java.util.function.Supplier;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {

    private final Supplier<String> label;
    private NativeImage image;

    /**
     * Unlike Minecraft's, this constructor creates no GPU texture and uploads nothing; it only
     * keeps the image.
     */
    public DynamicTexture(Supplier<String> label, NativeImage image) {
        this.label = label;
        this.image = image;
    }

    @Override
    public BufferedImage pixels() {
        return image == null ? null : image.image();
    }

    @Override
    public void close() {
        if (image != null) image.close();
        image = null;
    }

    @Override
    public String toString() {
        return "DynamicTexture[" + label.get() + "]";
    }
}
