package me.bellalio.serverlistplus.ui.serverlist;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.bellalio.serverlistplus.ServerListPlus;
import me.bellalio.serverlistplus.UpdateCheck;
import me.bellalio.serverlistplus.bridge.ServerView;
import me.bellalio.serverlistplus.compat.Key;
import me.bellalio.serverlistplus.compat.Links;
import me.bellalio.serverlistplus.compat.Pointer;
import me.bellalio.serverlistplus.core.model.DetailsMode;
import me.bellalio.serverlistplus.core.model.Store;
import me.bellalio.serverlistplus.core.model.TabLayout;
import me.bellalio.serverlistplus.core.model.ViewSettings;
import me.bellalio.serverlistplus.core.sort.SortMode;
import me.bellalio.serverlistplus.ui.widget.ContextMenu;
import me.bellalio.serverlistplus.ui.widget.Glyph;
import me.bellalio.serverlistplus.ui.widget.IconButton;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

/**
 * The strip right of the tab row: collapsible search box plus the search, settings (sort + view) and update buttons.
 */
final class HeaderRow {

    private static final Component HINT = Component.translatable("serverlistplus.search.hint")
            .withStyle(ChatFormatting.ITALIC, ChatFormatting.GRAY);
    /** Shorter hint for a narrow search box in the sidebar. */
    private static final Component SHORT_HINT = Component.translatable("serverlistplus.search.hint_short")
            .withStyle(ChatFormatting.ITALIC, ChatFormatting.GRAY);
    /** Inset before the search box's text. */
    private static final int SEARCH_TEXT_INSET = 8;
    /** Gap between the header row's controls. */
    private static final int GAP = 2;
    /** Bounds of the search box width in the tabs layout. */
    private static final int SEARCH_MIN_WIDTH = 80;
    private static final int SEARCH_MAX_WIDTH = 150;
    /** Minimum search box width in the sidebar layout. */
    private static final int SIDEBAR_SEARCH_MIN_WIDTH = 64;
    /** Header minimum in the sidebar without the update button. */
    private static final int SIDEBAR_MIN_WIDTH = 86;

    private final UiContext ui;

    private final IconButton searchButton;
    private final IconButton settingsButton;
    private final IconButton updateButton;

    private boolean updateShown;     // whether the update button was placed in the last layout
    private boolean searchOpen;      // the search box is expanded; always so in the sidebar
    private boolean inSidebar;       // the current layout is the sidebar mode
    private boolean tooltipsShown = true;

    HeaderRow(UiContext ui) {
        this.ui = ui;
        searchButton = new IconButton(Glyph.SEARCH, Component.translatable("serverlistplus.search.open"), button -> {
            openSearch();
            // Focus is set again after the click so the click that opened the box does not
            // immediately take focus away.
            ui.focusAfterClick(search());
        }, () -> !ui.hook().serverlistplus$query().isEmpty());
        settingsButton = new IconButton(Glyph.SETTINGS, Component.translatable("serverlistplus.settings"),
                this::openSettingsMenu,
                () -> ServerView.sortMode() != SortMode.MANUAL);
        updateButton = new IconButton(Glyph.UPDATE, Component.empty(), this::openUpdateMenu, () -> true);
        updateTooltips();

        // All buttons are added once; placeIcons hides the update button while no update is pending.
        for (IconButton button : List.of(searchButton, settingsButton, updateButton)) {
            ui.hook().serverlistplus$addInFront(button);
        }
        // Start open when the search already holds text.
        searchOpen = !ui.hook().serverlistplus$search().isEmpty();
    }

    /** Header minimum in the sidebar: room for the controls plus a usable search box. */
    static int sidebarMinWidth() {
        // With an update pending, the sidebar minimum grows by one 20-wide button plus its gap: 86
        // becomes 108.
        return UpdateCheck.pending() != null ? SIDEBAR_MIN_WIDTH + IconButton.SIZE + GAP : SIDEBAR_MIN_WIDTH;
    }

    /** The search box. */
    private EditBox search() {
        return ui.hook().serverlistplus$searchBox();
    }

    /**
     * Places the header for the tabs layout and returns the left x of the first header control. Reserves room for
     * the update button while a notification is pending.
     */
    int layout(int contentLeft, int contentRight, int y, boolean showHeader) {
        // Coming back from the sidebar, the box stays open only while it holds a query.
        if (inSidebar) searchOpen = !search().getValue().isEmpty();
        inSidebar = false;

        int cursor = placeIcons(contentRight, y, showHeader);

        EditBox search = search();
        search.setHint(HINT);
        search.setVisible(showHeader && searchOpen);
        searchButton.visible = searchButton.active = showHeader && !searchOpen;
        if (searchOpen) {
            // A third of the free width, clamped to the search box bounds.
            int width = Math.clamp((cursor - contentLeft) / 3, SEARCH_MIN_WIDTH, SEARCH_MAX_WIDTH);
            cursor -= width;
            search.setRectangle(width, 20, cursor, y);
        } else {
            cursor -= IconButton.SIZE;
            searchButton.setPosition(cursor, y);
        }
        // The gap is left before the returned edge so the caller's controls do not touch the
        // search box.
        return cursor - GAP;
    }

    /**
     * Places the header for the sidebar layout: the buttons against the right edge, and a search box always open
     * for the remaining width.
     */
    void layoutInSidebar(int contentLeft, int contentRight, int y, boolean showHeader) {
        inSidebar = true;
        searchOpen = true; // the box is always live here

        int cursor = placeIcons(contentRight, y, showHeader);

        // The box takes all remaining width.
        // The search icon is never shown in the sidebar, since the box itself is always present
        // there.
        searchButton.active = searchButton.visible = false;
        EditBox input = search();
        // Clamped at zero so a very narrow sidebar never yields a negative width.
        int width = Math.max(0, cursor - contentLeft);
        // The full hint is used only when it fits after the 8-pixel text inset; otherwise the
        // short one.
        input.setHint(ui.font().width(HINT) <= width - SEARCH_TEXT_INSET ? HINT : SHORT_HINT);
        input.setVisible(showHeader);
        input.setRectangle(width, 20, contentLeft, y);
    }

    /**
     * Places the trailing header icons (settings, then the update button only while a notification is pending)
     * from the right edge leftwards and returns the search-box right bound.
     */
    private int placeIcons(int contentRight, int y, boolean showHeader) {
        updateShown = UpdateCheck.pending() != null;
        // Hidden first, then re-shown by the loop only when it is in the placed list.
        updateButton.active = updateButton.visible = false;
        int cursor = contentRight;
        // Settings always sits at the right edge; the update button, when shown, goes to its left.
        for (IconButton icon : updateShown ? List.of(settingsButton, updateButton) : List.of(settingsButton)) {
            cursor -= IconButton.SIZE;
            icon.setPosition(cursor, y);
            icon.active = icon.visible = showHeader;
            cursor -= GAP;
        }
        // After each button the cursor also moves back by GAP, so the result already includes the
        // gap before the search box.
        return cursor;
    }

    void openSearch() {
        searchOpen = true;
        ui.relayout();
        ui.hook().serverlistplus$focus(search());
    }

    private void closeSearch() {
        searchOpen = false;
        ui.relayout();
    }

    /** Per-frame maintenance: reveal the update button, collapse the box when it loses focus and empties. */
    void tick() {
        // Pending update appeared or went away: show/hide the button.
        if ((UpdateCheck.pending() != null) != updateShown) {
            updateTooltips();
            ui.relayout();
        }
        EditBox search = search();
        // The sidebar box never collapses, and a box with text stays open even without focus.
        if (searchOpen && !inSidebar && !search.isFocused() && search.getValue().isEmpty()) closeSearch();
    }

    /** Pressing anywhere outside the open, empty search box collapses it to its icon. */
    void pressAnywhere(Pointer pointer) {
        EditBox search = search();
        if (searchOpen && !inSidebar && !search.isMouseOver(pointer.x(), pointer.y()) && search.getValue().isEmpty()) {
            // Focus is dropped before collapsing so hidden text input does not keep receiving
            // keys.
            if (search.isFocused()) ui.hook().serverlistplus$focus(null);
            closeSearch();
        }
    }

    /** Escape unfocuses and collapses a focused, empty search box. Returns true when consumed. */
    boolean key(Key key) {
        EditBox search = search();
        if (key == Key.ESCAPE && searchOpen && search.isFocused() && search.getValue().isEmpty()) {
            ui.hook().serverlistplus$focus(null);
            // In the sidebar Escape only removes focus; it is still consumed.
            if (!inSidebar) closeSearch(); // the sidebar box is always live
            return true;
        }
        return false;
    }

    /** Short human label of a sort mode, shared by the settings button tooltip and its sort submenu. */
    private static Component sortLabel(SortMode mode) {
        // The translation key comes from the enum name, so renaming a SortMode constant needs a
        // matching key.
        return Component.translatable("serverlistplus.sort." + mode.name().toLowerCase(Locale.ROOT));
    }

    /** Turns the header buttons' tooltips on or off. */
    void showTooltips(boolean shown) {
        tooltipsShown = shown;
        updateTooltips();
    }

    void updateTooltips() {
        searchButton.setTooltip(tooltip(Component.translatable("serverlistplus.search.open")));
        SortMode sort = ServerView.sortMode();
        settingsButton.setTooltip(tooltip(sort == SortMode.MANUAL
                ? Component.translatable("serverlistplus.settings")
                : Component.translatable("serverlistplus.settings.sorted", sortLabel(sort))));
        String update = UpdateCheck.pending();
        updateButton.setTooltip(update == null ? null
                : tooltip(Component.translatable("serverlistplus.update.available", update)));
    }

    /** Wraps text into a tooltip, or null while tooltips are off. */
    private Tooltip tooltip(Component text) {
        // Passing null removes any tooltip already set on the button.
        return tooltipsShown ? Tooltip.create(text) : null;
    }

    /** The sort submenu: the sort modes as checked items, then a pinned-first note under a separator. */
    private List<ContextMenu.Item> sortItems() {
        List<ContextMenu.Item> items = new ArrayList<>();
        for (SortMode mode : SortMode.values()) {
            items.add(ContextMenu.Item.action(sortLabel(mode),
                    () -> ui.hook().serverlistplus$setSort(mode)).checked(mode == ServerView.sortMode()));
        }
        items.add(ContextMenu.Item.separator());
        items.add(ContextMenu.Item.title(Component.translatable("serverlistplus.sort.pinned_first")));
        return items;
    }

    /**
     * The settings menu: sort, server details, auto refresh and tab layout as checkable submenus, then the
     * update-check toggle below a separator.
     */
    private void openSettingsMenu(IconButton button) {
        ViewSettings view = ui.store().view();
        List<ContextMenu.Item> items = new ArrayList<>();
        items.add(ContextMenu.Item.title(Component.translatable("serverlistplus.name")));
        items.add(ContextMenu.Item.separator());

        items.add(ContextMenu.Item.submenu(
                Component.translatable("serverlistplus.sort", sortLabel(ServerView.sortMode())), sortItems()));

        List<ContextMenu.Item> details = new ArrayList<>();
        for (DetailsMode mode : DetailsMode.values()) {
            details.add(ContextMenu.Item.action(Component.translatable(
                    "serverlistplus.details." + mode.name().toLowerCase(Locale.ROOT)), () -> {
                view.setDetails(mode);
                ServerListPlus.save();
            }).checked(mode == view.details()));
        }
        items.add(ContextMenu.Item.submenu(Component.translatable("serverlistplus.details"), details));

        List<ContextMenu.Item> refresh = new ArrayList<>();
        for (int seconds : ViewSettings.AUTO_REFRESH_SECONDS) {
            // A value of 0 in the auto-refresh options means refresh is off.
            Component label = seconds == 0
                    ? Component.translatable("serverlistplus.auto_refresh.off")
                    : Component.translatable("serverlistplus.auto_refresh.every", seconds);
            refresh.add(ContextMenu.Item.action(label, () -> {
                view.setAutoRefreshSeconds(seconds);
                ServerListPlus.save();
            }).checked(seconds == view.autoRefreshSeconds()));
        }
        items.add(ContextMenu.Item.submenu(Component.translatable("serverlistplus.auto_refresh"), refresh));

        List<ContextMenu.Item> layouts = new ArrayList<>();
        for (TabLayout layout : TabLayout.values()) {
            layouts.add(ContextMenu.Item.action(Component.translatable(
                    "serverlistplus.tab_layout." + layout.name().toLowerCase(Locale.ROOT)), () -> {
                view.setTabLayout(layout);
                ServerListPlus.save();
                ui.relayout();
                // Switching layout moves the tabs, so the active tab is scrolled back into view
                // after relayout.
                ui.tabs().scrollIntoView(ServerView.tab()); // keep the active tab in view
            }).checked(layout == view.tabLayout()));
        }
        layouts.add(ContextMenu.Item.separator());
        layouts.add(ContextMenu.Item.action(Component.translatable("serverlistplus.tab_layout.auto_hide"), () -> {
            view.setAutoHideSidebar(!view.autoHideSidebar());
            ServerListPlus.save();
            ui.relayout();
        }).checked(view.autoHideSidebar()));
        items.add(ContextMenu.Item.submenu(Component.translatable("serverlistplus.tab_layout"), layouts));

        Store store = ui.store();
        items.add(ContextMenu.Item.separator());
        items.add(ContextMenu.Item.action(Component.translatable("serverlistplus.update.check"), () -> {
            store.setCheckUpdates(!store.checksUpdates());
            ServerListPlus.save();
            // Turning checks back on starts a check at once; turning them off does not cancel one
            // in flight.
            if (store.checksUpdates()) UpdateCheck.start();
        }).checked(store.checksUpdates()));
        ui.openMenu(items, button.getX(), button.getBottom() + 2);
    }

    /** The update menu: open the download page or dismiss this version. */
    private void openUpdateMenu(IconButton button) {
        String version = UpdateCheck.pending();
        // The pending update may have gone away between layout and click; then nothing opens.
        if (version == null) return;
        List<ContextMenu.Item> items = List.of(
                ContextMenu.Item.title(Component.translatable("serverlistplus.update.available", version)),
                ContextMenu.Item.separator(),
                ContextMenu.Item.action(Component.translatable("serverlistplus.update.open"),
                        () -> Links.open(ui.screen(), UpdateCheck.downloadPage())),
                ContextMenu.Item.action(Component.translatable("serverlistplus.update.dismiss"), () -> {
                    // The version captured when the menu opened is dismissed, not whatever is
                    // pending at click time.
                    ui.store().setDismissedUpdate(version);
                    ServerListPlus.save();
                }));
        ui.openMenu(items, button.getX(), button.getBottom() + 2);
    }

}
