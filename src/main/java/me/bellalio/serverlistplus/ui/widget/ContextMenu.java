/*
 * Shows a floating menu as a stack of panels: panel 0 is the root, and each later panel is a
 * submenu opened from an item of the panel before it. Every draw first runs hover, which opens or
 * trims submenus under the pointer. click resolves the topmost panel under the pointer and then
 * opens a submenu, runs an action, or reports that the menu should close. Each panel's size and
 * position are computed once when it is created and kept on screen. Opening always trims the stack
 * above the parent level first, so only one chain of submenus exists.
 */
package me.bellalio.serverlistplus.ui.widget;

import java.util.ArrayList;
import java.util.List;

import me.bellalio.serverlistplus.compat.Gfx;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/**
 * Schwebendes Kontextmenü mit optionalen Untermenüs.
 */
public final class ContextMenu extends SlpWidget {
    private static final int ITEM_HEIGHT = 16;
    private static final int SEPARATOR_HEIGHT = 7;
    private static final int INSET = 4;
    private static final int PAD = 8;
    private static final int CHECK_SPACE = 12;
    private static final int ARROW_SPACE = 14;
    private static final int RADIUS = 4;

    private static final int SHADOW_NEAR = 0x50000000;
    private static final int SHADOW_FAR = 0x24000000;
    private static final int BORDER = 0xFF34343C;
    private static final int BACKGROUND = 0xFF1A1A1F;
    private static final int HOVER = 0xFF2E5FC7;
    private static final int TEXT = 0xFFEDEDF0;
    private static final int TEXT_DISABLED = 0xFF66666E;
    private static final int TITLE = 0xFF9C9CA6;
    private static final int CHECK = 0xFF6EA0FF;
    private static final int ARROW = 0xFF9C9CA6;
    private static final int SEPARATOR = 0xFF2C2C33;

    /**
     * Ein Eintrag ohne Aktion und ohne Untermenü ist eine Überschrift, ohne Label ein Trenner.
     * {@code checked} = {@code null} heißt: keine Prüfmarke; {@code true}/{@code false} reserviert
     * die Prüfmarkenspalte des Menüs, {@code true} zeigt dort ein Häkchen.
     */
    public record Item(Component label, Runnable action, List<Item> children, boolean enabled, Boolean checked) {
        /**
         * Leaves checked null, so such an item reserves no check column.
         */
        public Item(Component label, Runnable action, List<Item> children, boolean enabled) {
            this(label, action, children, enabled, null);
        }

        public static Item action(Component label, Runnable action) {
            return new Item(label, action, List.of(), true);
        }

        public static Item title(Component label) {
            return new Item(label, null, List.of(), false);
        }

        public static Item submenu(Component label, List<Item> children) {
            // An empty submenu is disabled, so neither hover nor click opens an empty panel.
            return new Item(label, null, children, !children.isEmpty());
        }

        public static Item separator() {
            // The null label is what isSeparator tests.
            return new Item(null, null, List.of(), false);
        }

        public Item checked(boolean on) {
            // Returns a copy, because records are immutable.
            return new Item(label, action, children, enabled, on);
        }

        boolean isSeparator() {
            return label == null;
        }

        boolean isTitle() {
            // Item.submenu with an empty list also matches, so it is drawn as a heading.
            return label != null && action == null && children.isEmpty();
        }

        boolean hasChildren() {
            return !children.isEmpty();
        }
    }

    /**
     * One laid-out menu level. openIndex is the item whose submenu is open, or -1 for none.
     */
    private static final class Panel {
        final List<Item> items;
        final boolean hasChecks;
        final int x;
        final int y;
        final int width;
        final int height;
        int openIndex = -1;

        Panel(List<Item> items, boolean hasChecks, int x, int y, int width, int height) {
            this.items = items;
            this.hasChecks = hasChecks;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        boolean contains(double mx, double my) {
            return mx >= x && mx < x + width && my >= y && my < y + height;
        }

        /**
         * Checks only the vertical position, so callers test contains first. For [action,
         * separator, action], rows start at y+4 and cover y+4..20, y+20..27 and y+27..43. The
         * insets return -1.
         */
        int indexAt(double my) {
            int top = y + INSET;
            for (int i = 0; i < items.size(); i++) {
                int height = items.get(i).isSeparator() ? SEPARATOR_HEIGHT : ITEM_HEIGHT;
                if (my >= top && my < top + height) {
                    return i;
                }
                top += height;
            }
            return -1;
        }

        /**
         * Adds row heights the same way indexAt does, so the two stay in step.
         */
        int itemTop(int index) {
            int top = y + INSET;
            for (int i = 0; i < index; i++) {
                top += items.get(i).isSeparator() ? SEPARATOR_HEIGHT : ITEM_HEIGHT;
            }
            return top;
        }
    }

    private final Font font;
    private final int screenWidth;
    private final int screenHeight;
    /**
     * The stack of open panels, root first and deepest submenu last.
     */
    private final List<Panel> panels = new ArrayList<>();

    public ContextMenu(Font font, List<Item> items, int x, int y, int screenWidth, int screenHeight) {
        super(0, 0, 0, 0, Component.empty());
        this.font = font;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        panels.add(panel(items, x, y));
    }

    private Panel panel(List<Item> items, int x, int y) {
        // Die Spalte nach Bedarf: ohne Prüfmarke kein Platzverlust
        boolean hasChecks = items.stream().anyMatch(item -> item.checked() != null);
        // Only labels are measured; separators add height but no width.
        int width = 0;
        int height = INSET * 2;
        for (Item item : items) {
            if (item.isSeparator()) {
                height += SEPARATOR_HEIGHT;
                continue;
            }
            width = Math.max(width, font.width(item.label()) + (item.hasChildren() ? ARROW_SPACE : 0));
            height += ITEM_HEIGHT;
        }
        // Innenabstand und Polsterung auf beiden Seiten, dazu die Prüfmarkenspalte (falls nötig)
        width += INSET * 2 + PAD * 2 + (hasChecks ? CHECK_SPACE : 0);

        // Auf dem Schirm halten; ein dabei nach links geschobenes Untermenü klappt open() auf die
        // linke Seite des Elternmenüs.
        x = Math.max(2, Math.min(x, screenWidth - width - 4));
        // Keeps the panel at least 2 px from the left and top and 4 px from the right and bottom.
        // On a 400-px screen, a 120-px panel asked for at x=350 lands at min(350, 276) = 276. A
        // panel wider than the screen falls back to 2.
        y = Math.max(2, Math.min(y, screenHeight - height - 4));
        return new Panel(items, hasChecks, x, y, width, height);
    }

    private int panelAt(double mx, double my) {
        // Searches from the deepest panel down, because submenus are drawn later and cover lower
        // panels.
        for (int i = panels.size() - 1; i >= 0; i--) {
            if (panels.get(i).contains(mx, my)) {
                return i;
            }
        }
        return -1;
    }

    public boolean contains(double mx, double my) {
        return panelAt(mx, my) >= 0;
    }

    // Öffnet beim Überfahren das Untermenü eines Eintrags und schließt tiefere Menüs, sobald ein
    // anderer Eintrag überfahren wird.
    private void hover(double mx, double my) {
        int level = panelAt(mx, my);
        if (level < 0) {
            return;
        }
        Panel panel = panels.get(level);
        int index = panel.indexAt(my);
        // Hovering the item that already owns the open submenu returns here, so that submenu is
        // not rebuilt on every frame.
        if (index < 0 || index == panel.openIndex) {
            return;
        }
        Item item = panel.items.get(index);
        if (item.hasChildren() && item.enabled()) {
            open(level, index);
        } else if (!item.isSeparator()) {
            closeAbove(level);
        }
    }

    private void closeAbove(int level) {
        while (panels.size() > level + 1) {
            panels.removeLast();
        }
        panels.get(level).openIndex = -1;
    }

    private void open(int level, int index) {
        // Deeper panels go first, and openIndex is then set to this item.
        closeAbove(level);
        Panel parent = panels.get(level);
        parent.openIndex = index;
        List<Item> children = parent.items.get(index).children();
        // The -INSET lines up the first child row with the parent row.
        Panel sub = panel(children, parent.x + parent.width + 2, parent.itemTop(index) - INSET);
        // Example: parent at x=300, width 100, on a 420-px screen, with an 80-px submenu. The
        // wanted x is 402, but clamping gives 336, so the submenu is rebuilt at 300-80-2 = 218.
        if (sub.x < parent.x + parent.width + 2) {
            sub = panel(children, parent.x - sub.width - 2, sub.y);
        }
        panels.add(sub);
    }

    /** @return {@code true}, sobald ein Aktionseintrag gewählt oder daneben geklickt wurde und das Menü schließen soll. */
    public boolean click(double mx, double my) {
        int level = panelAt(mx, my);
        if (level < 0) {
            return true; // klick raus: Menü zu
        }
        Panel panel = panels.get(level);
        int index = panel.indexAt(my);
        if (index < 0) {
            // Clicks in the panel's top or bottom inset keep the menu open.
            return false;
        }
        Item item = panel.items.get(index);
        // Headings and separators are disabled, so clicking them keeps the menu open.
        if (!item.enabled()) {
            return false;
        }
        if (item.hasChildren()) {
            // Clicking also opens the submenu, in case hover has not done so.
            open(level, index);
            return false;
        }
        if (item.action() != null) {
            item.action().run();
        }
        // An enabled item with no action and no children still closes the menu.
        return true;
    }

    @Override
    protected void draw(Gfx gfx, int mouseX, int mouseY) {
        // Submenus follow the pointer once per frame, not only on mouse events.
        hover(mouseX, mouseY);
        for (Panel panel : panels) {
            gfx.overlay();
            drawPanel(gfx, panel, mouseX, mouseY);
        }
    }

    private void drawPanel(Gfx gfx, Panel panel, int mouseX, int mouseY) {
        int left = panel.x;
        int top = panel.y;
        int right = panel.x + panel.width;
        int bottom = panel.y + panel.height;
        // Two shadow layers, then the border, then the background 1 px inside it. Each one paints
        // over the one before.
        gfx.roundedRect(left - 1, top + 1, right + 3, bottom + 4, RADIUS + 2, SHADOW_FAR);
        gfx.roundedRect(left, top + 1, right + 1, bottom + 2, RADIUS + 1, SHADOW_NEAR);
        gfx.roundedRect(left, top, right, bottom, RADIUS, BORDER);
        gfx.roundedRect(left + 1, top + 1, right - 1, bottom - 1, RADIUS - 1, BACKGROUND);

        // Rows are highlighted only when the pointer is inside this panel; otherwise a lower panel
        // would match on y alone.
        int hovered = panel.contains(mouseX, mouseY) ? panel.indexAt(mouseY) : -1;
        int textX = left + INSET + PAD + (panel.hasChecks ? CHECK_SPACE : 0);
        for (int i = 0; i < panel.items.size(); i++) {
            Item item = panel.items.get(i);
            int itemTop = panel.itemTop(i);
            if (item.isSeparator()) {
                gfx.fill(left + INSET + 4, itemTop + 3, right - INSET - 4, itemTop + 3 + 1, SEPARATOR);
                continue;
            }
            // Centers 8-px text in a 16-px row, an offset of 4.
            int textY = itemTop + (ITEM_HEIGHT - 8) / 2;
            if (item.isTitle()) {
                gfx.text(font, item.label(), left + INSET + PAD, textY, TITLE);
                continue;
            }
            // Der Eintrag eines offenen Untermenüs bleibt markiert
            boolean highlighted = item.enabled() && (i == hovered || i == panel.openIndex);
            if (highlighted) {
                gfx.roundedRect(left + INSET, itemTop, right - INSET, itemTop + ITEM_HEIGHT, RADIUS - 1, HOVER);
            }
            if (Boolean.TRUE.equals(item.checked())) {
                // The check sits 2 px left of where headings start, inside the check column.
                gfx.text(font, Component.literal("✔"), left + INSET + PAD - 2, textY, highlighted ? TEXT : CHECK);
            }
            gfx.text(font, item.label(), textX, textY, item.enabled() ? TEXT : TEXT_DISABLED);
            if (item.hasChildren()) {
                gfx.text(font, Component.literal("›"), right - INSET - PAD - 2, textY, highlighted ? TEXT : ARROW);
            }
        }
    }
}
