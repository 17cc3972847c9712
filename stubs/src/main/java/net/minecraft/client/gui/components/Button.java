// Stand-in for Minecraft's Button: a labelled box that runs its action on a left click or Enter.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class Button extends AbstractButton {

    public static final int DEFAULT_WIDTH = 150;
    public static final int DEFAULT_HEIGHT = 20;

    public interface OnPress {
        void onPress(Button button);
    }

    protected final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    /** Runs the button's action. */
    @Override
    public void onPress() {
        onPress.onPress(this);
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Flat fills are drawn here, where Minecraft draws button sprites, and the label is always
        // drawn centred even when it is too wide, where Minecraft scrolls a label that does not
        // fit.
        int border = !active ? 0xFF202020 : isHoveredOrFocused() ? 0xFFFFFFFF : 0xFF000000;
        int fill = !active ? 0xFF303030 : isHovered ? 0xFF707070 : 0xFF505050;
        graphics.fill(getX(), getY(), getRight(), getBottom(), border);
        graphics.fill(getX() + 1, getY() + 1, getRight() - 1, getBottom() - 1, fill);
        graphics.drawCenteredString(Minecraft.getInstance().font, getMessage(),
                getX() + getWidth() / 2, getY() + (getHeight() - 8) / 2, active ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    public static final class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x;
        private int y;
        private int width = DEFAULT_WIDTH;
        private int height = DEFAULT_HEIGHT;

        private Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder pos(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder size(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder bounds(int x, int y, int width, int height) {
            return pos(x, y).size(width, height);
        }

        public Button build() {
            return new Button(x, y, width, height, message, onPress);
        }
    }
}
