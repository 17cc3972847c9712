// Stand-in for Minecraft's Tooltip: the text a widget shows while hovered.
package net.minecraft.client.gui.components;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class Tooltip {

    private static final int MAX_WIDTH = 170;

    private final Component message;

    private Tooltip(Component message) {
        this.message = message;
    }

    public static Tooltip create(Component message) {
        return new Tooltip(message);
    }

    /** The message wrapped to the tooltip width. */
    public List<FormattedCharSequence> toCharSequence(Font font) {
        return font.split(message, MAX_WIDTH);
    }
}
