// Stand-in for Minecraft's AbstractWidget: a rectangle on a screen that draws itself and takes input.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements Renderable, GuiEventListener {

    public boolean active = true;
    public boolean visible = true;
    protected int width;
    protected int height;
    protected boolean isHovered;
    private int x;
    private int y;
    private Component message;
    private Tooltip tooltip;
    private boolean focused;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    // --- bounds

    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getRight() { return x + width; }
    public int getBottom() { return y + height; }
    public void setX(int x) { this.x = x; }
    public void setY(int y) { this.y = y; }
    public void setWidth(int width) { this.width = width; }
    public void setHeight(int height) { this.height = height; }

    public void setPosition(int x, int y) {
        setX(x);
        setY(y);
    }

    public void setSize(int width, int height) {
        setWidth(width);
        setHeight(height);
    }

    /** Note the order: size first, then position. */
    public void setRectangle(int width, int height, int x, int y) {
        setSize(width, height);
        setPosition(x, y);
    }

    // --- state

    public Component getMessage() { return message; }
    public void setMessage(Component message) { this.message = message; }
    public void setTooltip(Tooltip tooltip) { this.tooltip = tooltip; }
    public boolean isHoveredOrFocused() { return isHovered || focused; }

    @Override
    public void setFocused(boolean focused) { this.focused = focused; }

    public boolean isFocused() { return focused; }

    /** Whether the point is inside the widget while it is shown. */
    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return visible && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    // --- drawing

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) {
            return;
        }
        isHovered = isMouseOver(mouseX, mouseY);
        extractWidgetRenderState(graphics, mouseX, mouseY, partialTick);
        // The tooltip shows at once and only while hovered, while Minecraft's widget tooltip can
        // wait for a set delay and can also show for keyboard focus.
        if (tooltip != null && isHovered) {
            Font font = Minecraft.getInstance().font;
            graphics.setTooltipForNextFrame(font, tooltip.toCharSequence(font), mouseX, mouseY);
        }
    }

    /** The widget's own drawing; called only while it is visible. */
    protected abstract void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick);

    // --- input: a left press inside an active widget is a click; drags and releases follow it

    protected boolean isValidClickButton(MouseButtonEvent event) {
        return event.button() == 0;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (!active || !visible || !isValidClickButton(event) || !isMouseOver(event.x(), event.y())) {
            return false;
        }
        // Minecraft plays the button click sound before onClick, while this stub makes no sound.
        onClick(event, doubleClick);
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (!isValidClickButton(event)) {
            return false;
        }
        onRelease(event);
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        if (!isValidClickButton(event)) {
            return false;
        }
        onDrag(event, deltaX, deltaY);
        return true;
    }

    public void onClick(MouseButtonEvent event, boolean doubleClick) {
    }

    public void onRelease(MouseButtonEvent event) {
    }

    protected void onDrag(MouseButtonEvent event, double deltaX, double deltaY) {
    }

    // --- narration (nothing in the stand-in reads it aloud)

    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }

    protected Component createNarrationMessage() {
        return message;
    }

    protected void defaultButtonNarrationText(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE, createNarrationMessage());
    }
}
