// Stand-in for Minecraft's NativeImage: an image held in a BufferedImage.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public final class NativeImage implements AutoCloseable {

    private final BufferedImage image;

    public NativeImage(BufferedImage image) {
        this.image = image;
    }

    /** Decodes PNG (or any ImageIO format) bytes; bad data throws IOException. */
    public static NativeImage read(byte[] bytes) throws IOException {
        BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(bytes));
        if (decoded == null) throw new IOException("Not an image (" + bytes.length + " bytes)");
        BufferedImage argb = new BufferedImage(decoded.getWidth(), decoded.getHeight(), BufferedImage.TYPE_INT_ARGB);
        argb.createGraphics().drawImage(decoded, 0, 0, null);
        return new NativeImage(argb);
    }

    /** The pixels (stand-in's own accessor for drawing). */
    public BufferedImage image() {
        return image;
    }

    /**
     * Empty here; Minecraft's close frees the image's native memory.
     */
    @Override
    public void close() {}
}
