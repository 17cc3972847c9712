// Stand-in for Minecraft's Screen: a full-window GUI that holds widgets, draws them and routes input to them.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Input goes to {@link #children()} in list order: a press goes to each child until one uses it,
 * and that child becomes focused (and, for a left press, is dragging); drags and releases go to the
 * focused child; keys and typed characters go to the focused child; the wheel goes to the children
 * under the pointer. Escape closes the screen ({@link #onClose()}), Tab moves the focus.
 * {@link #extractRenderState} draws the background, then the renderables in the order they were added.
 */
public abstract class Screen {

    protected final Component title;
    public int width;
    public int height;
    protected Font font;
    protected Minecraft minecraft;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private GuiEventListener focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.title = title;
    }

    // --- life cycle

    /** Called when the screen is shown: takes the client, font and size, then builds the widgets. */
    public final void init(int width, int height) {
        this.minecraft = Minecraft.getInstance();
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        clearWidgets();
        init();
    }

    /** A new window size for a screen already shown. */
    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        repositionElements();
    }

    /** Adds the screen's widgets. */
    protected void init() {
    }

    /** After a resize: by default the widgets are built again. */
    protected void repositionElements() {
        rebuildWidgets();
    }

    protected void rebuildWidgets() {
        clearWidgets();
        init();
    }

    public void tick() {
    }

    /** Called when another screen (or none) replaces this one. */
    public void removed() {
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    // --- widgets

    /** The live list of input children, typed with a wildcard as the game's is (the front gets input first). */
    public List<? extends GuiEventListener> children() {
        return children;
    }

    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    protected <T extends Renderable> T addRenderableOnly(T renderable) {
        renderables.add(renderable);
        return renderable;
    }

    /** Takes the widget out of the children and the renderables, and drops its focus. */
    protected void removeWidget(GuiEventListener listener) {
        if (listener instanceof Renderable renderable) {
            renderables.remove(renderable);
        }
        children.remove(listener);
        if (focused == listener) {
            setFocused(null);
        }
    }

    protected void clearWidgets() {
        setFocused(null);
        dragging = false;
        renderables.clear();
        children.clear();
    }

    public GuiEventListener getFocused() {
        return focused;
    }

    public void setFocused(GuiEventListener listener) {
        if (focused != null && focused != listener) {
            focused.setFocused(false);
        }
        focused = listener;
        if (listener != null) {
            listener.setFocused(true);
        }
    }

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    // --- drawing

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractBackground(graphics, mouseX, mouseY, partialTick);
        for (Renderable renderable : List.copyOf(renderables)) {
            renderable.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }
    }

    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // A flat fill here; the game draws its menu background or blurs the world.
        graphics.fill(0, 0, width, height, 0xFF202020);
    }

    // --- input

    public void mouseMoved(double mouseX, double mouseY) {
        for (GuiEventListener child : List.copyOf(children)) {
            child.mouseMoved(mouseX, mouseY);
        }
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.mouseClicked(event, doubleClick)) {
                // A child that removed itself while handling the click (or closed the screen) takes no focus.
                if (children.contains(child)) {
                    setFocused(child);
                    setDragging(event.button() == 0);
                }
                return true;
            }
        }
        return false;
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        if (event.button() == 0) {
            setDragging(false);
        }
        return focused != null && focused.mouseReleased(event);
    }

    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        return focused != null && dragging && event.button() == 0 && focused.mouseDragged(event, deltaX, deltaY);
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        for (GuiEventListener child : List.copyOf(children)) {
            // Each child under the pointer is tried in turn; the game offers the wheel only to the
            // first child under it.
            if (child.isMouseOver(mouseX, mouseY) && child.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) {
                return true;
            }
        }
        return false;
    }

    public boolean keyPressed(KeyEvent event) {
        if (event.isEscape() && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        if (focused != null && focused.keyPressed(event)) {
            return true;
        }
        // Only Tab moves focus here; the game also moves it with the arrow keys.
        if (event.key() == KeyEvent.KEY_TAB) {
            moveFocus(!event.hasShiftDown());
            return true;
        }
        return false;
    }

    public boolean charTyped(CharacterEvent event) {
        return focused != null && focused.charTyped(event);
    }

    /** Tab: the next (or previous) visible, active widget among the children takes the focus. */
    private void moveFocus(boolean forward) {
        List<GuiEventListener> targets = children.stream()
                .filter(child -> child instanceof AbstractWidget widget && widget.visible && widget.active)
                .toList();
        if (targets.isEmpty()) {
            return;
        }
        int index = targets.indexOf(focused);
        int next = index < 0 ? (forward ? 0 : targets.size() - 1)
                : Math.floorMod(index + (forward ? 1 : -1), targets.size());
        setFocused(targets.get(next));
    }
}
