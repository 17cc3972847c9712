/*
 * Draws its message in gray on one line, centered vertically in a 20-px-high widget. Characters
 * are cut from the end until the text plus "…" fits the current width.
 */
package me.bellalio.serverlistplus.ui.widget;

import me.bellalio.serverlistplus.compat.Gfx;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/** Einzeiliger Hinweistext, der bei Platzmangel mit '…' gekürzt wird. */
public final class HintLabel extends SlpWidget {
    private static final int COLOR = 0xFFB0B0B0;
    private final Font font;

    public HintLabel(Font font, Component text) {
        // Height 20 sets the vertical centering; width starts at 0.
        super(0, 0, 0, 20, text);
        this.font = font;
    }

    @Override
    protected void draw(Gfx gfx, int mouseX, int mouseY) {
        String text = getMessage().getString();
        if (font.width(text) > getWidth()) {
            // Removes one character per pass. If even "…" alone is too wide, the loop stops with
            // empty text and only "…" is drawn.
            while (!text.isEmpty() && font.width(text + "…") > getWidth()) {
                text = text.substring(0, text.length() - 1);
            }
            text = text + "…";
        }
        // (20-8)/2 places the 8-px text 6 px below the top.
        gfx.text(font, Component.literal(text), getX(), getY() + (getHeight() - 8) / 2, COLOR);
    }
}
