// Stand-in for Minecraft's Tooltip: the text a widget shows while hovered.
package net.minecraft.client.gui.components;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class Tooltip {

    private static final int MAX_WIDTH = 170;

    private final Component message;
    private final Component narration;

    private Tooltip(Component message, Component narration) {
        this.message = message;
        this.narration = narration;
    }

    public static Tooltip create(Component message) {
        return new Tooltip(message, message);
    }

    public static Tooltip create(Component message, Component narration) {
        return new Tooltip(message, narration == null ? message : narration);
    }

    public Component message() {
        return message;
    }

    public Component narration() {
        return narration;
    }

    /** The message wrapped to the tooltip width. */
    public List<FormattedCharSequence> toCharSequence(Font font) {
        return font.split(message, MAX_WIDTH);
    }
}
