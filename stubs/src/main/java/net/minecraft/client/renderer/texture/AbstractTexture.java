// Stand-in for Minecraft's AbstractTexture: a texture whose pixels GuiGraphicsExtractor.blit paints.
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;

public abstract class AbstractTexture implements AutoCloseable {

    /** The pixels, ARGB (stand-in's own accessor for drawing); null when there are none. */
    public abstract BufferedImage pixels();

    /**
     * This stub frees nothing here, unlike Minecraft, which releases the GPU texture.
     */
    @Override
    public void close() {}
}
