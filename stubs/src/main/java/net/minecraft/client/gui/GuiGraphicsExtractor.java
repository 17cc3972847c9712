// Stand-in for Minecraft's GuiGraphicsExtractor: paints fills, gradients, textures and text straight into a BufferedImage.
package net.minecraft.client.gui;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import org.joml.Matrix3x2fStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

/**
 * Every call paints at once, in call order, later over earlier (alpha-blended ARGB); tooltips wait
 * for {@link #finish()}. Coordinates pass through the current offset; the scissor clips what follows.
 * Text: each non-space character is a 5x7 block in its run's colour (a style colour replaces the RGB
 * of the given colour, the alpha stays); a text colour whose alpha byte is 0 (e.g. 0xFFFFFF) counts
 * as opaque; no drop shadow; underlined runs get a line under them. Every non-empty string that is
 * at least partly inside the clip is kept as a {@link DrawnText} at its absolute position.
 */
public class GuiGraphicsExtractor {

    /** A string as it was drawn, at its absolute position. */
    public record DrawnText(int x, int y, String text) {}

    private record Tooltip(List<FormattedCharSequence> lines, int x, int y) {}

    private static final int GLYPH_WIDTH = 5;
    private static final int GLYPH_HEIGHT = 7;
    private static final int TOOLTIP_BACKGROUND = 0xF0100010;
    private static final int TOOLTIP_BORDER = 0xFF5028A0;
    private static final int TOOLTIP_TEXT = 0xFFFFFFFF;

    private final BufferedImage target;
    private final int[] pixels; // the raster of a TYPE_INT_ARGB target, else null
    private final int width;
    private final int height;
    private TextureManager textures;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final List<DrawnText> texts = new ArrayList<>();
    private Tooltip tooltip;

    /** Draws into the image; textures come from {@code Minecraft.getInstance().getTextureManager()}. */
    public GuiGraphicsExtractor(BufferedImage target) {
        this(target, null);
    }

    public GuiGraphicsExtractor(BufferedImage target, TextureManager textures) {
        this.target = target;
        this.width = target.getWidth();
        this.height = target.getHeight();
        this.textures = textures;
        int[] data = null;
        if (target.getType() == BufferedImage.TYPE_INT_ARGB
                && target.getRaster().getDataBuffer() instanceof DataBufferInt buffer
                && buffer.getSize() == width * height) {
            data = buffer.getData();
        }
        this.pixels = data;
    }

    // ---- offsets and clipping -------------------------------------------------------------

    /** The transform of what is drawn afterwards; only its translation is applied. */
    public Matrix3x2fStack pose() {
        return pose;
    }

    private int offsetX() {
        return Math.round(pose.m20());
    }

    private int offsetY() {
        return Math.round(pose.m21());
    }

    /** Clips what follows to the rectangle (intersected with an enclosing scissor). */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        int[] clip = clip();
        scissors.push(new int[] {
            Math.max(clip[0], x1 + offsetX()), Math.max(clip[1], y1 + offsetY()),
            Math.min(clip[2], x2 + offsetX()), Math.min(clip[3], y2 + offsetY())});
    }

    public void disableScissor() {
        // An unmatched disable does nothing here; Minecraft throws IllegalStateException on
        // scissor stack underflow.
        if (!scissors.isEmpty()) scissors.pop();
    }

    /** A new layer over what was drawn; painting is immediate, so nothing to do. */
    public void nextStratum() {}

    // ---- fills --------------------------------------------------------------------------

    public void fill(int x1, int y1, int x2, int y2, int color) {
        rect(x1 + offsetX(), y1 + offsetY(), x2 + offsetX(), y2 + offsetY(), color);
    }

    /** A vertical gradient from the top colour to the bottom colour (all four channels). */
    public void fillGradient(int x1, int y1, int x2, int y2, int top, int bottom) {
        int ax1 = Math.min(x1, x2) + offsetX(), ax2 = Math.max(x1, x2) + offsetX();
        int ay1 = Math.min(y1, y2) + offsetY(), ay2 = Math.max(y1, y2) + offsetY();
        int rows = ay2 - ay1;
        for (int y = ay1; y < ay2; y++) {
            float t = rows <= 1 ? 0 : (y - ay1) / (float) (rows - 1);
            rect(ax1, y, ax2, y + 1, lerp(top, bottom, t));
        }
    }

    // ---- textures -----------------------------------------------------------------------

    /**
     * Paints the region (u, v, regionWidth, regionHeight) of a texture of size textureWidth x
     * textureHeight, scaled to width x height at (x, y), each texel multiplied by the ARGB tint.
     * An id with no registered texture paints nothing.
     */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width,
            int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight, int tint) {
        // The pipeline argument is ignored and every texel is alpha-blended; in Minecraft the
        // pipeline decides the blending.
        BufferedImage image = texturePixels(texture);
        // An unknown id paints nothing here; Minecraft draws its missing-texture pattern.
        if (image == null || width <= 0 || height <= 0 || textureWidth <= 0 || textureHeight <= 0) return;
        double scaleX = image.getWidth() / (double) textureWidth;
        double scaleY = image.getHeight() / (double) textureHeight;
        int[] clip = clip();
        int ax = x + offsetX(), ay = y + offsetY();
        for (int dy = 0; dy < height; dy++) {
            int py = ay + dy;
            if (py < clip[1] || py >= clip[3]) continue;
            double tv = v + (dy + 0.5) * regionHeight / height;
            int sy = clamp((int) Math.floor(tv * scaleY), image.getHeight());
            for (int dx = 0; dx < width; dx++) {
                int px = ax + dx;
                if (px < clip[0] || px >= clip[2]) continue;
                double tu = u + (dx + 0.5) * regionWidth / width;
                int sx = clamp((int) Math.floor(tu * scaleX), image.getWidth());
                blend(px, py, multiply(image.getRGB(sx, sy), tint));
            }
        }
    }

    private BufferedImage texturePixels(Identifier id) {
        if (textures == null) {
            try {
                textures = Minecraft.getInstance().getTextureManager();
            } catch (RuntimeException e) {
                return null;
            }
            if (textures == null) return null;
        }
        AbstractTexture texture = textures.getTexture(id);
        return texture == null ? null : texture.pixels();
    }

    // ---- text ---------------------------------------------------------------------------

    public void drawString(Font font, String text, int x, int y, int color) {
        drawString(font, FormattedCharSequence.forward(text == null ? "" : text, Style.EMPTY), x, y, color);
    }

    public void drawString(Font font, Component text, int x, int y, int color) {
        drawString(font, text.getVisualOrderText(), x, y, color);
    }

    public void drawString(Font font, FormattedCharSequence text, int x, int y, int color) {
        // The font argument is ignored: glyphs are fixed blocks at Font.CHAR_WIDTH steps, whatever
        // font is passed.
        paintText(text, x + offsetX(), y + offsetY(), color);
    }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color);
    }

    private void paintText(FormattedCharSequence text, int ax, int ay, int color) {
        if ((color >>> 24) == 0) color |= 0xFF000000;
        int alpha = color & 0xFF000000;
        int cx = ax;
        for (FormattedCharSequence.Run run : text.runs()) {
            int rgb = run.style().getColor() != null ? run.style().getColor().getValue() : color & 0xFFFFFF;
            int argb = alpha | rgb;
            int runStart = cx;
            int[] cps = run.text().codePoints().toArray();
            for (int cp : cps) {
                if (!Character.isWhitespace(cp) && !Character.isSpaceChar(cp)) {
                    rect(cx, ay, cx + GLYPH_WIDTH, ay + GLYPH_HEIGHT, argb);
                }
                cx += Font.CHAR_WIDTH;
            }
            if (run.style().isUnderlined() && cx > runStart) rect(runStart, ay + 8, cx - 1, ay + 9, argb);
        }
        String plain = text.plain();
        int[] clip = clip();
        if (!plain.isEmpty() && ax < clip[2] && cx > clip[0] && ay < clip[3] && ay + 9 > clip[1]) {
            texts.add(new DrawnText(ax, ay, plain));
        }
    }

    // ---- tooltips -----------------------------------------------------------------------

    /** A one-line tooltip near the mouse, painted by {@link #finish()}; the last one set wins. */
    public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
        setTooltipForNextFrame(font, List.of(text.getVisualOrderText()), x, y);
    }

    /** A tooltip of several lines near the mouse, painted by {@link #finish()}; the last one set wins. */
    public void setTooltipForNextFrame(Font font, List<FormattedCharSequence> lines, int x, int y) {
        tooltip = lines == null || lines.isEmpty() ? null : new Tooltip(List.copyOf(lines), x, y);
    }

    /** Ends the frame: paints the pending tooltip over everything, unclipped, at absolute coordinates. */
    public void finish() {
        Tooltip t = tooltip;
        tooltip = null;
        if (t == null) return;
        List<int[]> savedScissors = new ArrayList<>(scissors);
        scissors.clear();
        int w = 0;
        for (FormattedCharSequence line : t.lines()) w = Math.max(w, line.plain().codePointCount(0, line.plain().length()) * Font.CHAR_WIDTH);
        int h = t.lines().size() * 10 - 2;
        int tx = t.x() + 12;
        int ty = t.y() - 12;
        if (tx + w + 4 > width) tx = Math.max(4, t.x() - 16 - w);
        if (ty + h + 4 > height) ty = height - h - 4;
        if (ty < 4) ty = 4;
        rect(tx - 3, ty - 4, tx + w + 3, ty + h + 4, TOOLTIP_BACKGROUND);
        rect(tx - 3, ty - 4, tx + w + 3, ty - 3, TOOLTIP_BORDER);
        rect(tx - 3, ty + h + 3, tx + w + 3, ty + h + 4, TOOLTIP_BORDER);
        rect(tx - 3, ty - 3, tx - 2, ty + h + 3, TOOLTIP_BORDER);
        rect(tx + w + 2, ty - 3, tx + w + 3, ty + h + 3, TOOLTIP_BORDER);
        for (int i = 0; i < t.lines().size(); i++) paintText(t.lines().get(i), tx, ty + i * 10, TOOLTIP_TEXT);
        for (int i = savedScissors.size() - 1; i >= 0; i--) scissors.push(savedScissors.get(i));
    }

    /** Every string drawn so far, in draw order (tooltip lines once painted). */
    public List<DrawnText> texts() {
        return Collections.unmodifiableList(texts);
    }

    // ---- pixels -------------------------------------------------------------------------

    /** The current clip, absolute {x1, y1, x2, y2}: the innermost scissor or the whole image. */
    private int[] clip() {
        int[] s = scissors.peek();
        return s != null ? s : new int[] {0, 0, width, height};
    }

    /** A rectangle in absolute coordinates (corners in any order), clipped and blended. */
    private void rect(int x1, int y1, int x2, int y2, int argb) {
        if ((argb >>> 24) == 0) return;
        int[] clip = clip();
        int left = Math.max(Math.min(x1, x2), clip[0]), right = Math.min(Math.max(x1, x2), clip[2]);
        int top = Math.max(Math.min(y1, y2), clip[1]), bottom = Math.min(Math.max(y1, y2), clip[3]);
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) blend(x, y, argb);
        }
    }

    /** Source-over blend of one ARGB pixel; the caller has clipped. */
    private void blend(int x, int y, int src) {
        int sa = src >>> 24;
        if (sa == 0) return;
        int out;
        if (sa == 255) {
            out = src;
        } else {
            int dst = pixels != null ? pixels[y * width + x] : target.getRGB(x, y);
            int da = dst >>> 24;
            int dw = da * (255 - sa) / 255; // weight of the destination
            int oa = sa + dw;
            out = oa << 24;
            for (int shift = 0; shift <= 16; shift += 8) {
                int c = (((src >> shift) & 0xFF) * sa + ((dst >> shift) & 0xFF) * dw) / oa;
                out |= c << shift;
            }
        }
        if (pixels != null) {
            pixels[y * width + x] = out;
        } else {
            target.setRGB(x, y, out);
        }
    }

    private static int multiply(int a, int b) {
        int out = 0;
        for (int shift = 0; shift <= 24; shift += 8) {
            int c = ((a >>> shift) & 0xFF) * ((b >>> shift) & 0xFF) / 255;
            out |= c << shift;
        }
        return out;
    }

    private static int lerp(int a, int b, float t) {
        int out = 0;
        for (int shift = 0; shift <= 24; shift += 8) {
            int ca = (a >>> shift) & 0xFF, cb = (b >>> shift) & 0xFF;
            out |= Math.round(ca + (cb - ca) * t) << shift;
        }
        return out;
    }

    private static int clamp(int value, int size) {
        return value < 0 ? 0 : Math.min(value, size - 1);
    }
}
