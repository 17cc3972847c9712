// Stand-in for Minecraft's AbstractSliderButton: a slider whose value (0..1) follows clicks and drags.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {

    private static final int HANDLE = 8;

    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    /** Sets the message from {@link #value}. */
    protected abstract void updateMessage();

    /** Hands {@link #value} on to whatever the slider controls. */
    protected abstract void applyValue();

    private void setValue(double next) {
        double old = value;
        value = Math.max(0.0, Math.min(1.0, next));
        if (old != value) {
            applyValue();
        }
        updateMessage();
    }

    private void setValueFromMouse(double mouseX) {
        setValue((mouseX - (getX() + HANDLE / 2.0)) / (getWidth() - HANDLE));
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        setValueFromMouse(event.x());
    }

    @Override
    protected void onDrag(MouseButtonEvent event, double deltaX, double deltaY) {
        setValueFromMouse(event.x());
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Minecraft's slider needs Enter or Space to switch it into value-changing mode before
        // Left or Right move it, while this stub moves on any Left or Right press.
        if (!active || !visible || !(event.isLeft() || event.isRight())) {
            return false;
        }
        setValue(value + (event.isLeft() ? -1.0 : 1.0) / (getWidth() - HANDLE));
        return true;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Flat coloured fills are drawn here, where Minecraft draws the slider sprites.
        graphics.fill(getX(), getY(), getRight(), getBottom(), isFocused() ? 0xFFFFFFFF : 0xFF000000);
        graphics.fill(getX() + 1, getY() + 1, getRight() - 1, getBottom() - 1, 0xFF303030);
        int handleX = getX() + (int) Math.round(value * (getWidth() - HANDLE));
        graphics.fill(handleX, getY(), handleX + HANDLE, getBottom(), isHovered ? 0xFFC0C0C0 : 0xFF909090);
        graphics.drawCenteredString(Minecraft.getInstance().font, getMessage(),
                getX() + getWidth() / 2, getY() + (getHeight() - 8) / 2, active ? 0xFFFFFFFF : 0xFFA0A0A0);
    }
}
