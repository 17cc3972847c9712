package me.bellalio.serverlistplus.compat;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

/** Drawing primitives over a graphics context. The calls forward to the context's own methods; everything else here is composed out of those. */
public final class Gfx {

    private final GuiGraphicsExtractor graphics;

    public Gfx(GuiGraphicsExtractor graphics) {
        this.graphics = graphics;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        graphics.fill(x1, y1, x2, y2, color);
    }

    public void outline(int x1, int y1, int x2, int y2, int color) {
        // Top and bottom rows span the full width; the side columns skip those rows so no pixel is
        // filled twice.
        fill(x1, y1, x2, y1 + 1, color);
        fill(x1, y2 - 1, x2, y2, color);
        fill(x1, y1 + 1, x1 + 1, y2 - 1, color);
        fill(x2 - 1, y1 + 1, x2, y2 - 1, color);
    }

    /** A rect with notched corners, drawn from three fills. */
    public void roundedRect(int x1, int y1, int x2, int y2, int color) {
        // The middle fill is one pixel narrower on each side, and the side fills skip the first
        // and last row, so the four corner pixels stay empty.
        fill(x1 + 1, y1, x2 - 1, y2, color);
        fill(x1, y1 + 1, x1 + 1, y2 - 1, color);
        fill(x2 - 1, y1 + 1, x2, y2 - 1, color);
    }

    /** A rect with corners rounded by {@code radius}, drawn as one fill for the middle band plus a pair of curve rows per radius step. */
    public void roundedRect(int x1, int y1, int x2, int y2, int radius, int color) {
        // The radius is capped at half the width and half the height, so opposite curves never
        // cross.
        int r = Math.min(radius, Math.min((x2 - x1) / 2, (y2 - y1) / 2));

        // Radius 0 or 1 falls back to the notched corners, as a one-pixel curve needs no rows.
        if (r <= 1) {
            roundedRect(x1, y1, x2, y2, color);
            return;
        }

        fill(x1, y1 + r, x2, y2 - r, color);

        for (int row = 0; row < r; row++) {
            // Each row is measured at its vertical centre. For r=4, row 0: dy=3.5,
            // sqrt(16-12.25)≈1.94, inset=round(2.06)=2.
            double dy = r - row - 0.5;
            int inset = (int) Math.round(r - Math.sqrt(r * r - dy * dy));
            fill(x1 + inset, y1 + row, x2 - inset, y1 + row + 1, color);
            // The bottom row mirrors the top one, so both curves use the same inset.
            fill(x1 + inset, y2 - row - 1, x2 - inset, y2 - row, color);
        }
    }

    /** A vertical gradient between the two colours. */
    public void gradient(int x1, int y1, int x2, int y2, int topColor, int bottomColor) {
        graphics.fillGradient(x1, y1, x2, y2, topColor, bottomColor);
    }

    /** A section of a texture, positioned from its top-left corner and drawn with the given tint. */
    public void image(Identifier texture, int x, int y, int width, int height, int u, int v, int partWidth, int partHeight, int textureWidth, int textureHeight, int tint) {
        graphics.blit(RenderPipelines.GUI_TEXTURED, texture, x, y, u, v, width, height, partWidth, partHeight, textureWidth, textureHeight, tint);
    }

    public void text(Font font, Component text, int x, int y, int color) {
        graphics.drawString(font, text, x, y, color);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color) {
        graphics.drawString(font, text, x, y, color);
    }

    /** A single-line tooltip. */
    public void tooltip(Font font, Component text, int x, int y) {
        graphics.setTooltipForNextFrame(font, text, x, y);
    }

    /** A tooltip of several lines. */
    public void tooltip(Font font, List<FormattedCharSequence> lines, int x, int y) {
        graphics.setTooltipForNextFrame(font, lines, x, y);
    }

    /** Moves the drawing that follows by {@code dx/dy}, until {@link #pop()}. */
    public void push(int dx, int dy) {
        graphics.pose().pushMatrix();
        graphics.pose().translate(dx, dy);
    }

    public void pop() {
        graphics.pose().popMatrix();
    }

    /** The context itself, for the game's own draw calls. */
    public GuiGraphicsExtractor raw() {
        return graphics;
    }

    /** Starts an overlay layer for the drawing that follows. */
    public void overlay() {
        graphics.nextStratum();
    }
}
