package me.bellalio.serverlistplus.ui.serverlist;

import java.util.ArrayList;
import java.util.List;

import me.bellalio.serverlistplus.ServerListPlus;
import me.bellalio.serverlistplus.bridge.ServerView;
import me.bellalio.serverlistplus.compat.Key;
import me.bellalio.serverlistplus.compat.Pointer;
import me.bellalio.serverlistplus.compat.Screens;
import me.bellalio.serverlistplus.core.model.Folder;
import me.bellalio.serverlistplus.core.model.TabLayout;
import me.bellalio.serverlistplus.core.model.ViewSettings;
import me.bellalio.serverlistplus.core.style.Styled;
import me.bellalio.serverlistplus.ui.widget.ContextMenu;
import me.bellalio.serverlistplus.ui.widget.DragGhost;
import me.bellalio.serverlistplus.ui.widget.TabBar;
import me.bellalio.serverlistplus.ui.widget.TabSidebar;
import me.bellalio.serverlistplus.ui.widget.TabStrip;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.multiplayer.ServerList;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;

/**
 * The tab strip: the bar or sidebar, its auto-hide reveal, and all tab editing — selection,
 * renaming, styling, and deleting.
 */
final class TabController implements TabStrip.Listener {

    /** The narrowest list that still leaves room for the sidebar beside it. */
    private static final int MIN_LIST_WIDTH_WITH_SIDEBAR = 330;

    /**
     * Tab counts are recounted once every 20 ticks rather than each frame.
     */
    private static final int TICKS_PER_COUNT_UPDATE = 20;

    /** How long the cursor may stay off an auto-hiding sidebar before it slides away. */
    private static final int COLLAPSE_DELAY_TICKS = 6;

    /** How long the reveal and hide take. */
    private static final long SLIDE_NANOS = 160_000_000L;

    private final UiContext ui;

    private final StyleMenus styles;

    /** The bar is always built; it is simply hidden whenever the sidebar is shown instead. */
    private final TabBar bar;

    private final TabSidebar sidebar;

    /** Whether the sidebar is the active strip right now, as opposed to the bar. */
    private boolean sidebarShown;

    /** Tracks retract/reveal. The bar never collapses — it is already a thin row. */
    private boolean collapsed = true;
    private boolean pointerInside;
    private int collapseIn;

    /** Start time and starting openness of the current slide. */
    private long slideStart;
    private double slideFrom;

    /** Whether the previous frame was still mid-slide, so the last relayout runs exactly at rest. */
    private boolean sliding;

    private boolean autoHideSetting;

    /** Where the strip sits while revealed, so hovering it can keep it open. */
    private int areaLeft, areaTop, areaRight;
    private int ticks;

    // Tab drag: the pressed tab and where to drop it.
    private String pressedTab;
    private double tabPressX, tabPressY;
    private DragGhost tabGhost;

    /** Drop position for a tab being reordered. */
    private int tabDropIndex = -1;

    // Inline tab rename.

    private EditBox editor;

    private String editedFolder;

    /** True when editing a folder's search query instead of its name. */
    private boolean editsQuery;

    TabController(UiContext ui, StyleMenus styles) {
        this.ui = ui;
        this.styles = styles;
        this.bar = new TabBar(ui.font(), this);
        this.sidebar = new TabSidebar(ui.font(), this);
        ui.hook().serverlistplus$add(bar);
        ui.hook().serverlistplus$addInFront(sidebar);
        this.autoHideSetting = ui.store().view().autoHideSidebar();
    }

    TabStrip strip() {
        return sidebarShown ? sidebar : bar;
    }

    // region Layout

    /**
     * Chooses between bar and sidebar from the list width, and says what the list must give up to
     * make room for the sidebar.
     *
     * @return the left offset the list needs (0 in bar mode)
     */
    int chooseLayout(int listWidth, int gap) {
        // The sidebar is used only when the layout asks for it and the list keeps at least 330
        // pixels beside it; for example, a 500-wide list with a 150 column leaves 350, so it fits.
        int column = sidebarWidth() + gap;
        sidebarShown = ui.store().view().tabLayout() == TabLayout.SIDEBAR
                && listWidth - column >= MIN_LIST_WIDTH_WITH_SIDEBAR;
        return sidebarShown ? column : 0;
    }

    /**
     * Places the sidebar and records the area that keeps it revealed while hovered.
     *
     * @param headerTop the top of the hover area
     * @param gap the margin around the sidebar that still counts as hovering it
     */
    void placeSidebar(int x, int y, int height, int headerTop, int gap) {
        int width = sidebarWidth();
        // The hover area reaches one gap past each side of the sidebar, and its width also sets
        // how far the sidebar slides.
        this.areaLeft = x - gap;
        this.areaTop = headerTop;
        this.areaRight = x + width + gap;

        // The slide offset is negative or zero, so a retracting sidebar moves left off its resting
        // x.
        sidebar.setRectangle(width, height, x + slide(), y);
    }

    /** True while the sidebar should not be visible. Always false in bar mode. */
    boolean collapsed() {
        // Hidden only once the slide has fully finished; while it is still retracting it stays
        // visible.
        return autoHides() && collapsed && openness() == 0;
    }

    private boolean autoHides() {
        boolean setting = ui.store().view().autoHideSidebar();
        // Turning the setting on starts with the sidebar open and gives the cursor a moment.
        if (setting && !autoHideSetting) {
            collapsed = false;
            collapseIn = COLLAPSE_DELAY_TICKS;
            // Starting the slide from fully open with collapsed false means no movement plays.
            slideFrom = 1;
        }
        autoHideSetting = setting;
        return sidebarShown && setting;
    }

    /** 0 = hidden, 1 = revealed, eased so the slide stops gently. */
    private double openness() {
        double target = collapsed ? 0 : 1;
        // t runs from 0 to 1 over the slide time and then holds at 1.
        double t = Math.min(1, (System.nanoTime() - slideStart) / (double) SLIDE_NANOS);
        // Ease-out cubic: at t = 0.5 the slide has covered 1 - 0.125 = 0.875 of the distance.
        return slideFrom + (target - slideFrom) * (1 - Math.pow(1 - t, 3));
    }

    /** How far off-screen the sidebar sits this frame — the whole list moves with it. */
    int slide() {
        if (!autoHides()) return 0;
        // At openness 0.5 and an area 120 wide, the sidebar sits 60 pixels off to the left.
        return (int) -Math.round((1 - openness()) * (areaRight - areaLeft));
    }

    private void setCollapsed(boolean value) {
        // Repeating the current state must not restart the slide timer.
        if (collapsed == value) return;
        // Keep the openness reached so far, so reversing mid-slide does not jump.
        slideFrom = openness();
        slideStart = System.nanoTime();
        collapsed = value;
        // Each change resets the delay, so a reveal gets the full grace time before it can
        // collapse again.
        collapseIn = COLLAPSE_DELAY_TICKS;
        ui.relayout();
    }

    /** Reveals the sidebar if it auto-hides. */
    void expand() {
        if (autoHides()) setCollapsed(false);
    }

    void pointerMoved(double mx, double my) {
        if (!autoHides()) return;
        // The bottom edge follows the sidebar itself, while the top starts at the header.
        pointerInside = mx >= areaLeft && mx < areaRight && my >= areaTop && my < sidebar.getBottom();
        if (pointerInside) setCollapsed(false);
    }

    /** Steps the slide once per frame rather than per mouse event. */
    void frame() {
        if (!autoHides()) return;
        // Relayout while the slide runs, plus once more after it settles.
        boolean moving = System.nanoTime() - slideStart < SLIDE_NANOS;
        // Relayout runs on every frame of the slide and on the first frame after it ends, so the
        // resting position is always laid out.
        if (moving || sliding) ui.relayout();
        sliding = moving;
    }

    /** Something important is happening over in the sidebar — keep it revealed. */
    private boolean keepsOpen() {
        EditBox search = ui.hook().serverlistplus$searchBox();
        // Hover, an open editor, a tab drag, an open menu, or a focused or non-empty search each
        // hold the sidebar open.
        return pointerInside
                || editor != null
                || tabGhost != null
                || ui.menuOpen()
                || search.isFocused()
                || !search.getValue().isEmpty();
    }

    /** At least as wide as the header row requires. */
    private int sidebarWidth() {
        return Math.max(sidebar.preferredWidth(), HeaderRow.sidebarMinWidth());
    }

    /** Places the tab bar row. */
    void placeRow(int x, int y, int width, int center) {
        // The bar is always 20 tall and never gets a negative width.
        bar.setRectangle(Math.max(0, width), 20, x, y);
        bar.setCenter(center);
    }

    /** Shows and enables whichever strip is in use. */
    void show(boolean present) {
        bar.visible = present && !sidebarShown;
        // Both strips stop taking input while an inline editor is open.
        bar.active = bar.visible && editor == null;
        sidebar.visible = present && sidebarShown && !collapsed();
        sidebar.active = sidebar.visible && editor == null;
        // Keeps the editor over its tab after each layout pass.
        if (editor != null) placeEditor();
    }

    // endregion
    // region Model sync

    private int count(String tab) {
        // Counts servers that belong to this tab in one linear pass over the server list.
        int matches = 0;
        ServerList servers = ui.servers();
        for (int i = 0; i < servers.size(); i++) {
            if (ServerView.inTab(servers.get(i), tab)) matches++;
        }
        return matches;
    }

    /** Rebuilds the tabs from the model into both strips: one is visible, the other keeps its
     *  slots current so a layout switch never shows stale tabs. */
    void update() {
        List<TabStrip.Tab> tabs = new ArrayList<>();
        ViewSettings view = ui.store().view();
        // The all tab always comes first, followed by folders in store order.
        tabs.add(tab("all", Component.translatable("serverlistplus.tab.all"), count("all"), view.allStyle()));

        for (Folder folder : ui.store().folders()) {
            // Italic marks smart folders so they read differently from manual ones.
            Component label = folder.isSmart()
                    ? Component.literal(folder.name()).withStyle(ChatFormatting.ITALIC)
                    : Component.literal(folder.name());
            tabs.add(tab(folder.id(), label, count(folder.id()), folder));
        }
        // Both strips are given the same tabs and the same selected id.
        bar.setTabs(tabs, ServerView.tab());
        sidebar.setTabs(tabs, ServerView.tab());
    }

    /** Icons follow the color's visibility: an explicit icon always wins, and a colored tab with
     *  no icon gets a dot — so color never fails to show just because no icon was picked. */
    private static TabStrip.Tab tab(String id, Component label, int count, Styled style) {
        // No color is sent as 0; a set color is sent fully opaque.
        int color = style.color() == null ? 0 : style.color().argb(255);
        String icon = style.icon() != null ? style.icon() : style.color() != null ? "●" : null;
        return new TabStrip.Tab(id, label, count, color, icon);
    }

    void tick() {
        // Finish an inline tab rename if the editor loses focus.
        if (editor != null && !editor.isFocused()) {
            // Losing focus applies the edit, just as confirming does.
            finishEditing(true);
        }
        if (autoHides() && !collapsed) {
            if (keepsOpen()) {
                collapseIn = COLLAPSE_DELAY_TICKS;
            } else if (--collapseIn <= 0) {
                setCollapsed(true);
            }
        }
        // Recount tab membership periodically.
        if (++ticks % TICKS_PER_COUNT_UPDATE == 0) {
            update();
            ui.relayout();
        }
    }

    // endregion
    // region Selection

    @Override
    public void selectTab(String id) {
        // Selecting the current tab does nothing, so the selection and scroll position are kept.
        if (id.equals(ServerView.tab())) return;
        // The selection is cleared before switching, since selected servers may not be in the new
        // tab.
        ui.selection().clear();
        ui.store().view().setTab(id);
        ServerListPlus.save();
        ServerView.showFromTop(ui.list(), ui.servers());
        update();
        ui.relayout();
        // Rebuilding the strip recomputes every slot, so scroll against the fresh layout.
        strip().scrollIntoView(id);
    }

    @Override
    public void createFolder() {
        String query = ui.hook().serverlistplus$search().trim();
        // With a search typed, the new folder becomes a smart folder named after the query;
        // otherwise it gets a free default name.
        Folder folder = ui.store().addFolder(query.isEmpty() ? new Folder(uniqueFolderName()) : new Folder(query, query));
        // A folder created from a live search takes over the query, so the search box is cleared.
        if (folder.isSmart()) ui.hook().serverlistplus$setSearch("");
        selectTab(folder.id());
        startEditing(folder, false);
    }

    /** A default folder name that no folder uses yet. */
    String uniqueFolderName() {
        String base = I18n.get("serverlistplus.folder.new");
        String name = base;
        // Tries base, then base 2, base 3, and so on until no folder has that name.
        for (int n = 2; ui.store().folderNamed(name).isPresent(); n++) name = base + " " + n;
        return name;
    }

    @Override
    public void renameTab(String id) {
        ui.store().folder(id).ifPresent(folder -> startEditing(folder, false));
    }

    @Override
    public void openTabMenu(String id, int mouseX, int mouseY) {
        Styled style = ui.store().style(id);
        // Ids without a style get no menu.
        if (style == null) return;
        // A null folder here means the all tab, which cannot be renamed, moved or deleted.
        Folder folder = ui.store().folder(id).orElse(null);

        List<ContextMenu.Item> items = new ArrayList<>();
        items.add(ContextMenu.Item.title(folder != null
                ? Component.literal(folder.name())
                : Component.translatable("serverlistplus.tab.all")));
        items.add(ContextMenu.Item.separator());
        if (folder != null) {
            items.add(ContextMenu.Item.action(Component.translatable("serverlistplus.menu.rename"), () -> startEditing(folder, false)));
            items.add(ContextMenu.Item.action(Component.translatable(folder.isSmart()
                            ? "serverlistplus.menu.edit_search"
                            : "serverlistplus.menu.make_smart"),
                    () -> startEditing(folder, true)));
            items.add(ContextMenu.Item.separator());
        }
        // The default-tab toggle captures its state at menu build, so a click sets this tab or
        // clears it.
        boolean isDefault = id.equals(ui.store().view().defaultTab());
        items.add(ContextMenu.Item.action(Component.translatable("serverlistplus.menu.default_tab"),
                () -> {
                    ui.store().view().setDefaultTab(isDefault ? null : id);
                    ui.changed();
                }).checked(isDefault));
        items.add(ContextMenu.Item.separator());
        items.add(ContextMenu.Item.submenu(Component.translatable("serverlistplus.menu.color"),
                styles.colors(style.color(), style::setColor, "serverlistplus.color.none")));
        items.add(ContextMenu.Item.submenu(Component.translatable("serverlistplus.menu.icon"), styles.icons(style)));
        items.add(ContextMenu.Item.submenu(Component.translatable("serverlistplus.menu.background"), styles.backgrounds(id, style)));

        if (folder != null) {
            // Move entries are disabled at the ends of the folder order.
            int index = ui.store().folders().indexOf(folder);
            boolean vertical = strip().vertical();
            items.add(ContextMenu.Item.separator());
            items.add(new ContextMenu.Item(Component.translatable(vertical ? "serverlistplus.menu.move_up" : "serverlistplus.menu.move_left"),
                    () -> moveFolder(folder, -1), List.of(), index > 0));
            items.add(new ContextMenu.Item(Component.translatable(vertical ? "serverlistplus.menu.move_down" : "serverlistplus.menu.move_right"),
                    () -> moveFolder(folder, 1), List.of(), index < ui.store().folders().size() - 1));
            items.add(ContextMenu.Item.separator());
            items.add(ContextMenu.Item.action(Component.translatable("serverlistplus.menu.delete_folder"),
                    () -> confirmDelete(folder)));
        }
        ui.openMenu(items, mouseX, mouseY);
    }

    @Override
    public void openTabList(int mouseX, int mouseY) {
        // Lists every tab in a menu, so any folder can be reached without scrolling.
        List<ContextMenu.Item> items = new ArrayList<>();
        for (TabStrip.Tab tab : strip().tabs()) {
            MutableComponent label = Component.empty();
            if (tab.icon() != null) {
                // Icons without a color fall back to grey; the alpha is dropped before it is used
                // as RGB.
                int dot = tab.color() != 0 ? tab.color() : 0xA8A8A8;
                label.append(Component.literal(tab.icon() + " ").withStyle(s -> s.withColor(TextColor.fromRgb(dot & 0xFFFFFF))));
            }
            label.append(tab.label()).append(Component.literal(" " + tab.count()).withStyle(ChatFormatting.DARK_GRAY));
            items.add(ContextMenu.Item.action(label, () -> selectTab(tab.id())).checked(tab.id().equals(ServerView.tab())));
        }
        ui.openMenu(items, mouseX, mouseY);
    }

    private void moveFolder(Folder folder, int delta) {
        ui.store().moveFolder(folder.id(), delta);
        ui.changed();
    }

    private void confirmDelete(Folder folder) {
        // Cancelling the dialog also returns to this screen, but only a confirmed dialog removes
        // the folder.
        Screens.open(new ConfirmScreen(confirmed -> {
            if (confirmed) {
                ui.store().removeFolder(folder.id());
                ui.changed();
            }
            Screens.open(ui.screen());
        },
                Component.translatable("serverlistplus.folder.delete.title", folder.name()),
                Component.translatable(folder.isSmart() ? "serverlistplus.folder.delete.smart" : "serverlistplus.folder.delete.message")));
    }

    /**
     * Opens an inline editor for a folder's name or its search query.
     */
    void startEditing(Folder folder, boolean editQuery) {
        // Applies any edit already open before replacing it.
        finishEditing(true);
        editedFolder = folder.id();
        editsQuery = editQuery;
        editor = new EditBox(ui.font(), 0, 0, 100, 20,
                Component.translatable(editQuery ? "serverlistplus.menu.edit_search" : "serverlistplus.menu.rename"));
        // Queries may be up to 256 characters, names up to 32.
        editor.setMaxLength(editQuery ? 256 : 32);
        // Making a manual folder smart starts from an empty query.
        editor.setValue(editQuery ? (folder.isSmart() ? folder.query() : "") : folder.name());
        if (editQuery) {
            editor.setHint(Component.translatable("serverlistplus.folder.query_hint").withStyle(ChatFormatting.ITALIC, ChatFormatting.GRAY));
        } else {
            // The name editor is borderless and resizes on each keystroke so it blends into the
            // tab.
            editor.setBordered(false);
            editor.setResponder(text -> placeEditor());
        }
        ui.hook().serverlistplus$add(editor);
        // Keep the strip from taking input while editing.
        strip().active = false;

        // Scroll the edited tab into view first, then place the editor over the settled slot.
        placeEditor();
        strip().scrollIntoView(folder.id());
        placeEditor();
        ui.hook().serverlistplus$focus(editor);
        ui.focusAfterClick(editor);
    }

    /** Moves the inline editor onto its tab's current slot, growing with the typed name. */
    private void placeEditor() {
        TabStrip strip = strip();

        // The query field sits beside (sidebar) or below (bar) its tab, clamped to the screen.
        if (editsQuery) {
            TabStrip.Slot slot = strip.slot(editedFolder).orElse(null);
            if (slot == null) return;
            int screenWidth = ui.screen().width;
            // The query field is at most 220 wide and keeps at least 6 pixels of margin from each
            // screen edge.
            int width = Math.min(220, screenWidth - 12);
            int x = strip.vertical()
                    ? slot.right() + 4
                    : slot.x();
            int y = strip.vertical()
                    ? slot.y() + (slot.height() - 20) / 2
                    : slot.bottom() + 2;
            // On a 200-wide screen, width becomes 188 and x is clamped between 6 and 6.
            editor.setRectangle(width, 20, Math.max(6, Math.min(x, screenWidth - 6 - width)), y);
            return;
        }

        // The width is the text plus 6, but never under 24, so an empty name still leaves room to
        // click.
        int textWidth = Math.max(ui.font().width(editor.getValue()) + 6, 24);
        strip.setEditing(editedFolder, textWidth);
        TabStrip.Slot slot = strip.slot(editedFolder).orElse(null);
        if (slot == null) return;
        // Centers the 8-pixel text line vertically in the slot.
        int textY = slot.y() + (slot.height() - 8) / 2;
        editor.setRectangle(strip.editorWidth(editedFolder, textWidth), 10,
                slot.x() + strip.textInset(editedFolder), textY);
    }

    void finishEditing(boolean apply) {
        if (editor == null) return;
        // The state is copied before the fields are cleared, because the apply step below needs
        // it.
        String text = editor.getValue().trim();
        String tab = editedFolder;
        boolean editQuery = editsQuery;

        ui.hook().serverlistplus$remove(editor);
        editor = null;
        editedFolder = null;
        // Drop the live editing width before the revert relayout, or the tabs keep it.
        bar.setEditing(null, 0);
        sidebar.setEditing(null, 0);

        if (apply) {
            ui.store().folder(tab).ifPresent(folder -> {
                // An empty query is stored as given, while an empty name keeps the old name.
                if (editQuery) folder.setQuery(text);
                else if (!text.isEmpty()) folder.setName(text);
            });
        }
        ui.changed();
    }

    // endregion
    // === Interaction ===

    /**
     * A press anywhere on screen, before any widget has it: finishes an open rename, and remembers
     * what was pressed so a drag can turn it into a move.
     */
    void pressAnywhere(Pointer pointer) {
        // A press outside the editor commits the edit first, so the press can still start a drag.
        if (editor != null && !editor.isMouseOver(pointer.x(), pointer.y())) finishEditing(true);

        // Tab drag starts from a folder tab, not from the synthetic all.
        // Folders are draggable in either layout; the axis decides which way of a tab's slot the
        // drop cursor lands.
        pressedTab = null;
        // The all tab cannot be dragged, because it has no folder.
        if (pointer.isLeft() && editor == null) {
            String tab = strip().tabAt(pointer.x(), pointer.y());
            if (tab != null && ui.store().folder(tab).isPresent()) {
                pressedTab = tab;
                tabPressX = pointer.x();
                tabPressY = pointer.y();
            }
        }
    }

    /** Drives the tab drag, if one is in progress. */
    boolean drag(Pointer pointer) {
        if (pressedTab == null || !pointer.isLeft()) return false;
        if (tabGhost == null) {
            // A drag starts only after the pointer moves 5 pixels, so a plain click still selects.
            if (Math.hypot(pointer.x() - tabPressX, pointer.y() - tabPressY) < ServerDragging.THRESHOLD) return false;

            Folder folder = ui.store().folder(pressedTab).orElse(null);
            // The folder may have been removed between press and drag.
            if (folder == null) {
                pressedTab = null;
                return false;
            }
            tabGhost = new DragGhost(ui.font(), Component.literal(folder.name()));
            ui.hook().serverlistplus$addOverlay(tabGhost);
        }
        updateTabDrop(pointer.x(), pointer.y());
        return true;
    }

    /** Drop position and marker for folder reordering, reusing {@link #tabDropIndex}. */
    private void updateTabDrop(double mouseX, double mouseY) {
        TabStrip strip = strip();
        // Only folder slots count as drop targets, so nothing can drop before the all tab.
        List<TabStrip.Slot> slots = strip.slots().stream()
                .filter(slot -> ui.store().folder(slot.id()).isPresent())
                .toList();
        tabDropIndex = -1;
        tabGhost.setMarker(null);

        // Hold the tab near the strip even off an edge.
        int reach = 12;
        boolean insideStrip = mouseX >= strip.getX() - reach && mouseX < strip.getRight() + reach
                && mouseY >= strip.getY() - reach && mouseY < strip.getBottom() + reach;
        tabGhost.setValid(insideStrip && !slots.isEmpty());
        if (!insideStrip || slots.isEmpty()) return;

        // Before the first folder whose middle is past the cursor; otherwise after the last one.
        boolean vertical = strip.vertical();
        TabStrip.Slot slot = null;
        for (TabStrip.Slot candidate : slots) {
            double middle = vertical ? candidate.y() + candidate.height() / 2.0 : candidate.x() + candidate.width() / 2.0;
            if ((vertical ? mouseY : mouseX) < middle) {
                slot = candidate;
                break;
            }
        }
        boolean before = slot != null;
        TabStrip.Slot anchor = before ? slot : slots.getLast();
        int target = folderIndex(anchor.id());
        // Dropping after the last folder gives an index one past its position.
        tabDropIndex = before ? target : target + 1;

        if (vertical) {
            // The marker is a 2-pixel line at the drop edge: horizontal in the sidebar, vertical
            // in the bar.
            int line = before ? anchor.y() : anchor.bottom() + 1;
            tabGhost.setMarker(new int[]{anchor.x(), line - 1, anchor.right(), line + 1});
        } else {
            int line = before ? anchor.x() - 1 : anchor.right() + 1;
            tabGhost.setMarker(new int[]{line - 1, anchor.y() + 2, line + 1, anchor.bottom() - 2});
        }
    }

    private int folderIndex(String id) {
        List<Folder> folders = ui.store().folders();
        for (int i = 0; i < folders.size(); i++) {
            if (folders.get(i).id().equals(id)) return i;
        }
        // An unknown id maps to the end of the list.
        return folders.size();
    }

    /** Completes a tab drag on release. Returns true if one was in progress. */
    boolean release() {
        String moved = pressedTab;
        pressedTab = null;
        // A press that never turned into a drag returns false, so the click is handled elsewhere.
        if (tabGhost == null) return false;

        ui.hook().serverlistplus$remove(tabGhost);
        tabGhost = null;
        if (moved != null && tabDropIndex >= 0) {
            ui.store().moveFolderTo(moved, tabDropIndex);
            ServerListPlus.save();
            update();
            ui.relayout();
            strip().scrollIntoView(moved);
        }
        tabDropIndex = -1;
        return true;
    }

    /** Handles Enter/Escape on a focused inline rename. */
    boolean key(Key key) {
        // Enter applies the edit and Escape discards it; both consume the key.
        if (editor != null && (key == Key.CONFIRM || key == Key.ESCAPE)) {
            finishEditing(key == Key.CONFIRM);
            return true;
        }
        return false;
    }
}
