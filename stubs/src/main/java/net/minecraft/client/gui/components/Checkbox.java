// Stand-in for Minecraft's Checkbox: a box with a label that toggles on click and reports the new value.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class Checkbox extends AbstractButton {

    private static final int BOX = 17;
    private static final int GAP = 4;

    public interface OnValueChange {
        OnValueChange NOP = (box, value) -> {};

        void onValueChange(Checkbox checkbox, boolean value);
    }

    private final Font font;
    private final OnValueChange onValueChange;
    private boolean selected;

    protected Checkbox(int x, int y, Component message, Font font, boolean selected, OnValueChange onValueChange) {
        super(x, y, BOX + GAP + font.width(message), BOX, message);
        this.font = font;
        this.selected = selected;
        this.onValueChange = onValueChange;
    }

    public static Builder builder(Component message, Font font) {
        return new Builder(message, font);
    }

    @Override
    public void onPress() {
        selected = !selected;
        onValueChange.onValueChange(this, selected);
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int x = getX();
        int y = getY();
        // Flat fills are drawn here, where Minecraft draws the checkbox sprites.
        graphics.fill(x, y, x + BOX, y + BOX, isHoveredOrFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.fill(x + 1, y + 1, x + BOX - 1, y + BOX - 1, 0xFF000000);
        if (selected) {
            graphics.fill(x + 4, y + 4, x + BOX - 4, y + BOX - 4, active ? 0xFFFFFFFF : 0xFF808080);
        }
        graphics.drawString(font, getMessage(), x + BOX + GAP, y + (BOX - 8) / 2, active ? 0xFFE0E0E0 : 0xFF808080);
    }

    public static final class Builder {
        private final Component message;
        private final Font font;
        private boolean selected;
        private OnValueChange onValueChange = OnValueChange.NOP;

        private Builder(Component message, Font font) {
            this.message = message;
            this.font = font;
        }

        public Builder selected(boolean selected) {
            this.selected = selected;
            return this;
        }

        public Builder onValueChange(OnValueChange onValueChange) {
            this.onValueChange = onValueChange;
            return this;
        }

        public Checkbox build() {
            // The box is always placed at 0,0, as Minecraft's builder places it by default, but
            // this builder has no pos setter to change that.
            return new Checkbox(0, 0, message, font, selected, onValueChange);
        }
    }
}
