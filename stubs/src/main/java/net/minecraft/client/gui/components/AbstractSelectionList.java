// Stand-in for Minecraft's AbstractSelectionList: a scrolling list of fixed-height rows with one selected row.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Rows are {@code itemHeight} tall, laid out from the list's top plus {@link #TOP_PADDING}, centred
 * horizontally at {@link #getRowWidth()}. Each frame draws {@link #extractListBackground}, then the
 * rows clipped to the list (the selected one inside a box), then a scrollbar when the rows overflow.
 */
public abstract class AbstractSelectionList<E extends AbstractSelectionList.Entry<E>> extends AbstractWidget {

    public static final int TOP_PADDING = 4;
    private static final int SCROLLBAR_WIDTH = 6;

    protected final int itemHeight;
    private final List<E> children = new ArrayList<>();
    private double scrollAmount;
    private E selected;
    private GuiEventListener focusedChild;
    private boolean scrolling;

    public AbstractSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, Component.empty());
        this.itemHeight = itemHeight;
    }

    // --- entries

    /** The live list of rows, top to bottom. */
    public List<E> children() {
        return children;
    }

    /** Keeps the selection, so a row that is added again stays selected. */
    protected void clearEntries() {
        // Minecraft's clearEntries also sets the selection to null.
        children.clear();
        setScrollAmount(scrollAmount);
    }

    protected void replaceEntries(Collection<E> entries) {
        children.clear();
        children.addAll(entries);
        if (selected != null && !children.contains(selected)) {
            selected = null;
        }
        setScrollAmount(scrollAmount);
    }

    protected int addEntry(E entry) {
        children.add(entry);
        repositionEntries();
        return children.size() - 1;
    }

    public E getSelected() {
        return selected;
    }

    public void setSelected(E entry) {
        selected = entry;
    }

    public void setFocused(GuiEventListener child) {
        if (focusedChild != null && focusedChild != child) {
            focusedChild.setFocused(false);
        }
        focusedChild = child;
        if (child != null) {
            child.setFocused(true);
        }
    }

    // --- geometry

    public int getRowWidth() {
        return 220;
    }

    public int getRowLeft() {
        return getX() + (getWidth() - getRowWidth()) / 2;
    }

    public int getRowRight() {
        return getRowLeft() + getRowWidth();
    }

    protected int getRowTop(int index) {
        return getY() + TOP_PADDING - (int) scrollAmount + index * itemHeight;
    }

    protected int getRowBottom(int index) {
        return getRowTop(index) + itemHeight;
    }

    protected int contentHeight() {
        return TOP_PADDING + children.size() * itemHeight + TOP_PADDING;
    }

    public int maxScrollAmount() {
        return Math.max(0, contentHeight() - getHeight());
    }

    public double scrollAmount() {
        return scrollAmount;
    }

    /** Clamps to 0..maxScrollAmount and moves the rows. */
    public void setScrollAmount(double amount) {
        scrollAmount = Math.max(0, Math.min(maxScrollAmount(), amount));
        repositionEntries();
    }

    public void updateSizeAndPosition(int width, int height, int x, int y) {
        setRectangle(width, height, x, y);
        setScrollAmount(scrollAmount);
    }

    /** Puts every row's bounds where the current scroll and size say. */
    protected void repositionEntries() {
        for (int i = 0; i < children.size(); i++) {
            children.get(i).setBounds(getRowLeft(), getRowTop(i), getRowWidth(), itemHeight);
        }
    }

    /** Scrolls just enough to show the whole row. */
    protected void scrollToEntry(E entry) {
        int index = children.indexOf(entry);
        if (index < 0) {
            return;
        }
        int top = getRowTop(index);
        int bottom = getRowBottom(index);
        if (top < getY()) {
            setScrollAmount(scrollAmount - (getY() - top));
        } else if (bottom > getBottom()) {
            setScrollAmount(scrollAmount + (bottom - getBottom()));
        }
    }

    protected E getEntryAtPosition(double x, double y) {
        if (x < getRowLeft() || x >= getRowRight() || y < getY() || y >= getBottom()) {
            return null;
        }
        int index = (int) Math.floor((y - getY() - TOP_PADDING + scrollAmount) / itemHeight);
        return index >= 0 && index < children.size() ? children.get(index) : null;
    }

    public Optional<GuiEventListener> getChildAt(double x, double y) {
        return Optional.ofNullable(isMouseOver(x, y) ? getEntryAtPosition(x, y) : null);
    }

    private int scrollbarX() {
        return getRight() - SCROLLBAR_WIDTH;
    }

    // --- input

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (!visible || !isValidClickButton(event) || !isMouseOver(event.x(), event.y())) {
            return false;
        }
        scrolling = maxScrollAmount() > 0 && event.x() >= scrollbarX();
        if (scrolling) {
            return true;
        }
        E entry = getEntryAtPosition(event.x(), event.y());
        if (entry != null) {
            setSelected(entry);
            setFocused(entry);
            entry.mouseClicked(event, doubleClick);
        }
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        if (scrolling) {
            int track = Math.max(1, getHeight() - scrollbarHeight());
            setScrollAmount(scrollAmount + deltaY * maxScrollAmount() / track);
            return true;
        }
        return focusedChild != null && focusedChild.mouseDragged(event, deltaX, deltaY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        scrolling = false;
        return focusedChild != null && focusedChild.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (!isMouseOver(mouseX, mouseY)) {
            return false;
        }
        setScrollAmount(scrollAmount - scrollY * itemHeight / 2.0);
        return true;
    }

    /** The selected row gets the key first; Up/Down then move the selection. */
    @Override
    public boolean keyPressed(KeyEvent event) {
        E current = getSelected();
        if (current != null && current.keyPressed(event)) {
            return true;
        }
        if (!event.isUp() && !event.isDown() || children.isEmpty()) {
            return false;
        }
        int index = current == null ? -1 : children.indexOf(current);
        int next = Math.max(0, Math.min(children.size() - 1, index + (event.isUp() ? -1 : 1)));
        if (index < 0) {
            next = event.isUp() ? children.size() - 1 : 0;
        }
        E entry = children.get(next);
        setSelected(entry);
        setFocused(entry);
        scrollToEntry(entry);
        return true;
    }

    // --- drawing

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        repositionEntries();
        extractListBackground(graphics);
        graphics.enableScissor(getX(), getY(), getRight(), getBottom());
        extractListItems(graphics, mouseX, mouseY, partialTick);
        graphics.disableScissor();
        extractScrollbar(graphics);
    }

    protected void extractListBackground(GuiGraphicsExtractor graphics) {
        graphics.fill(getX(), getY(), getRight(), getBottom(), 0x80000000);
    }

    protected void extractListItems(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        E hovered = isMouseOver(mouseX, mouseY) ? getEntryAtPosition(mouseX, mouseY) : null;
        for (E entry : List.copyOf(children)) {
            if (entry.getY() + entry.getHeight() < getY() || entry.getY() > getBottom()) {
                continue;
            }
            if (entry == selected) {
                extractSelection(graphics, entry, isFocused() ? 0xFFFFFFFF : 0xFF808080);
            }
            entry.extractContent(graphics, mouseX, mouseY, entry == hovered, partialTick);
        }
    }

    /** A 1 px outline in {@code color} around the row, black inside. */
    protected void extractSelection(GuiGraphicsExtractor graphics, E entry, int color) {
        int x1 = entry.getX();
        int y1 = entry.getY();
        int x2 = x1 + entry.getWidth();
        int y2 = y1 + entry.getHeight();
        graphics.fill(x1, y1, x2, y2, color);
        graphics.fill(x1 + 1, y1 + 1, x2 - 1, y2 - 1, 0xFF000000);
    }

    private int scrollbarHeight() {
        int content = Math.max(1, contentHeight());
        return Math.max(16, Math.min(getHeight(), getHeight() * getHeight() / content));
    }

    private void extractScrollbar(GuiGraphicsExtractor graphics) {
        int max = maxScrollAmount();
        if (max <= 0) {
            return;
        }
        int barHeight = scrollbarHeight();
        int barY = getY() + (int) (scrollAmount * (getHeight() - barHeight) / max);
        graphics.fill(scrollbarX(), getY(), getRight(), getBottom(), 0xFF000000);
        graphics.fill(scrollbarX(), barY, getRight(), barY + barHeight, 0xFF808080);
    }

    /** One row. Its bounds are set by the list; the content area is the row less 2 px on each side. */
    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {

        private int x;
        private int y;
        private int width;
        private int height;

        void setBounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        public int getX() { return x; }
        public int getY() { return y; }
        public int getWidth() { return width; }
        public int getHeight() { return height; }
        public int getContentX() { return x + 2; }
        public int getContentY() { return y + 2; }
        public int getContentWidth() { return width - 4; }
        public int getContentHeight() { return height - 4; }
        public abstract void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick);

        @Override
        public boolean isMouseOver(double mouseX, double mouseY) {
            return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
        }

        @Override
        public void setFocused(boolean focused) {}
    }
}
