/*
 * Square button, 20 px each side, that draws a glyph centered and calls its action on a left
 * press. The highlighted supplier is read on every draw, so the lit state follows outside state
 * and is never stored here. Highlight takes priority over hover for both the background and the
 * glyph color.
 */
package me.bellalio.serverlistplus.ui.widget;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import me.bellalio.serverlistplus.compat.Gfx;
import me.bellalio.serverlistplus.compat.Pointer;

import net.minecraft.network.chat.Component;

public final class IconButton extends SlpWidget {
    /**
     * Public so layouts can reserve space for the button.
     */
    public static final int SIZE = 20;
    // Halbtransparente Hintergründe für Hover und Hervorhebung
    private static final int HOVER_BG = 0x18FFFFFF;
    private static final int HIGHLIGHT_BG = 0x30FFFFFF;
    private static final int COLOR = 0xFFA8A8A8;
    private static final int COLOR_HOVER = 0xFFFFFFFF;
    private static final int COLOR_HIGHLIGHT = 0xFFFFAA00;

    private final Glyph glyph;
    private final Consumer<IconButton> action;
    private final BooleanSupplier highlighted;

    public IconButton(Glyph glyph, Component label, Consumer<IconButton> action, BooleanSupplier highlighted) {
        super(0, 0, SIZE, SIZE, label);
        this.glyph = glyph;
        this.action = action;
        this.highlighted = highlighted;
    }

    @Override
    protected void draw(Gfx gfx, int mouseX, int mouseY) {
        boolean hovered = isMouseOver(mouseX, mouseY);
        boolean on = highlighted.getAsBoolean();

        if (on) {
            gfx.roundedRect(getX(), getY(), getRight(), getBottom(), HIGHLIGHT_BG);
        } else if (hovered) {
            gfx.roundedRect(getX(), getY(), getRight(), getBottom(), HOVER_BG);
        }

        // Centers the glyph: a 12-px-wide glyph sits 4 px from the left edge.
        int x = getX() + (getWidth() - glyph.width()) / 2;
        int y = getY() + (getHeight() - glyph.height()) / 2;
        glyph.draw(gfx, x, y, on ? COLOR_HIGHLIGHT : hovered ? COLOR_HOVER : COLOR);
    }

    @Override
    protected boolean press(Pointer pointer, boolean doubleClick) {
        // Any button other than the left one returns false, and the action is not run.
        if (!pointer.isLeft()) {
            return false;
        }
        // The action receives this button, so it can read the button's position or state.
        action.accept(this);
        return true;
    }
}
