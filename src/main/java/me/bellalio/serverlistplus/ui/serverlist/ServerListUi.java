package me.bellalio.serverlistplus.ui.serverlist;

import java.util.List;

import me.bellalio.serverlistplus.ServerListPlus;
import me.bellalio.serverlistplus.bridge.MultiplayerScreenHook;
import me.bellalio.serverlistplus.bridge.ServerEntryHook;
import me.bellalio.serverlistplus.bridge.ServerListBridge;
import me.bellalio.serverlistplus.bridge.ServerView;
import me.bellalio.serverlistplus.compat.Key;
import me.bellalio.serverlistplus.compat.Pointer;
import me.bellalio.serverlistplus.core.style.Styled;
import me.bellalio.serverlistplus.ui.widget.ContextMenu;
import me.bellalio.serverlistplus.ui.widget.TabStrip;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.multiplayer.ServerSelectionList;
import net.minecraft.client.multiplayer.ServerData;

/**
 * The embedded UI of ServerListPlus: everything it adds to the vanilla multiplayer screen, stitched
 * together from its owned parts — {@link TabController} (tab strip and sidebar), {@link HeaderRow}
 * (search, sort, add, manage), {@link WallpaperAdjuster} and {@link DividerController} (the two style
 * layers), {@link ServerMenu} (the right-click menus), {@link ServerDragging} (the server drag) and
 * {@link InfoCardController} (the docked per-server info card).
 *
 * <p>The screen only calls in here: it builds the UI once, positions it on layout, and forwards
 * input. Server-list changes go through {@link MultiplayerScreenHook}.
 *
 * <p>The parts talk back through their {@link UiContext}: this class owns the things every part shares
 * (saving, relaying out, the open context menu) and delegates the rest.
 */
public final class ServerListUi implements UiContext {
    /**
     * Height of the tab row above the list; the list gives this up unless the sidebar carries the
     * tabs.
     */
    public static final int TAB_ROW = 24;
    private static final int SIDEBAR_HEADER = 26;
    private static final int MARGIN = 6;
    /**
     * A docked info card needs this much list width left over, else it is not docked.
     */
    private static final int MIN_DOCKED_LIST_WIDTH = 260;
    /**
     * Vanilla's row width; rows are never drawn wider than this.
     */
    private static final int VANILLA_ROW_WIDTH = 305;
    public static final int ROW_SIDE_ROOM = 30;

    private final Screen screen;
    private final MultiplayerScreenHook hook;
    private final Font font = Minecraft.getInstance().font;

    private final HeaderRow header;
    private final TabController tabs;
    private final WallpaperAdjuster wallpaper;
    private final DividerController dividers;
    private final ServerDragging dragging;
    private final ServerMenu serverMenu;
    private final InfoCardController infoCard;

    /** The open right-click menu overlay, if any. */
    private ContextMenu menu;

    /** Which servers the selection is working on. */
    private final ServerSelection selection = new ServerSelection();
    /** A plain click on one of several selected servers waits here until it turns out not to be a drag. */
    private ServerData selectOnlyOnRelease;
    /** A widget to focus once the click has been handled. */
    private AbstractWidget focusAfterClick;

    private int listX;
    private int listY;
    private int listWidth;
    private int listHeight;

    /**
     * The screen is passed once but held twice, as a Screen and as its hook. Part order matters:
     * the style menus need the wallpaper adjuster, and the server menu needs the tab, divider and
     * info card controllers.
     */
    public <S extends Screen & MultiplayerScreenHook> ServerListUi(S screen) {
        this.screen = screen;
        this.hook = screen;
        this.wallpaper = new WallpaperAdjuster(this);
        StyleMenus styles = new StyleMenus(this, this::adjustWallpaper);
        this.tabs = new TabController(this, styles);
        this.header = new HeaderRow(this);
        this.dividers = new DividerController(this, styles);
        this.dragging = new ServerDragging(this);
        this.infoCard = new InfoCardController(this);
        this.serverMenu = new ServerMenu(this, tabs, dividers, infoCard);
        tabs.update();
    }

    @Override
    public Screen screen() {
        return screen;
    }

    @Override
    public MultiplayerScreenHook hook() {
        return hook;
    }

    @Override
    public Font font() {
        return font;
    }

    @Override
    public TabStrip tabs() {
        return tabs.strip();
    }

    /**
     * Every change is saved first, then the list is rebuilt from it, then tabs and layout follow
     * the new content.
     */
    @Override
    public void changed() {
        ServerListPlus.save();
        hook.serverlistplus$refresh();
        tabs.update();
        relayout();
    }

    @Override
    public void openMenu(List<ContextMenu.Item> items, int x, int y) {
        // Only one menu is ever open; an older one is removed from the overlays first.
        closeMenu();
        menu = new ContextMenu(font, items, x, y, screen.width, screen.height);
        hook.serverlistplus$addOverlay(menu);
        // Header tooltips are off while a menu is open and back on once it closes.
        header.showTooltips(false);
    }

    @Override
    public boolean menuOpen() {
        return menu != null;
    }

    @Override
    public ServerSelection selection() {
        return selection;
    }

    public boolean isMultiSelected(ServerData server) {
        return selection.contains(server);
    }

    public void selectedChanged() {
        selection.selectedChanged(list());
    }

    private void closeMenu() {
        if (menu == null) {
            return;
        }
        hook.serverlistplus$remove(menu);
        menu = null;
        header.showTooltips(true);
    }

    @Override
    public void focusAfterClick(AbstractWidget widget) {
        focusAfterClick = widget;
    }

    /** Takes over the list's vanilla bounds as the area to lay out in. */
    public void layoutList() {
        ServerSelectionList list = list();
        listX = list.getX();
        listY = list.getY();
        listWidth = list.getWidth();
        listHeight = list.getHeight();
        relayout();
        // Bring the current tab into view.
        tabs().scrollIntoView(ServerView.tab());
    }

    /**
     * Positions sidebar, header, list and the docked info card within the area taken over in
     * {@link #layoutList}.
     */
    @Override
    public void relayout() {
        // Zero width means layoutList has not run yet, so there is nothing to lay out against.
        if (listWidth == 0) {
            return;
        }
        int sidebar = tabs.chooseLayout(listWidth, ServerListUi.MARGIN);

        // The tabs are hidden while the wallpaper adjuster is active.
        boolean showHeader = !wallpaper.isActive();

        // The top row is only free for the list when the sidebar shows the tabs.
        int rowOffset = sidebar > 0 && showHeader ? 0 : TAB_ROW;
        int listTop = listY + rowOffset;
        int listHeight = this.listHeight - rowOffset;

        if (sidebar > 0) {
            tabs.placeSidebar(listX + MARGIN, listTop + SIDEBAR_HEADER, listHeight - SIDEBAR_HEADER,
                    listTop, MARGIN);
        }

        // Dock the info card beside the list when there is room for both.
        int contentX = listX + sidebar;
        int contentWidth = listWidth - sidebar;
        InfoCardController.Dock dock = null;
        if (infoCard.isOpen()) {
            // The card is at most 280 wide and only docks if at least 200 fits. For example, 900
            // of content gives min(280, 900 - 260 - 12) = 280, leaving 608 for the list.
            int cardWidth = Math.min(ServerInfoPanel.WIDTH,
                    contentWidth - MIN_DOCKED_LIST_WIDTH - MARGIN * 2);
            if (cardWidth >= ServerInfoPanel.MIN_WIDTH) {
                contentWidth -= cardWidth + MARGIN * 2;
                // The card uses the full height from the list's top, including the tab row.
                dock = new InfoCardController.Dock(contentX + contentWidth + MARGIN,
                        listY + 2, cardWidth, this.listHeight - 2);
            }
        }

        // The list centers its rows; if the centered rows would reach into the sidebar, the list
        // takes only the room beside it.
        int left = listX;
        int width = contentX + contentWidth - listX;
        // Example: a 700-wide list has rows of 305, starting at left + 197; a 220-wide sidebar
        // would cover them, so the list moves next to the sidebar.
        if (sidebar > 0 && left + (width - rowWidth(width)) / 2 < contentX) {
            left = contentX;
            width = contentWidth;
        }
        int height = listHeight;
        ServerSelectionList list = list();
        // The list is only resized when its bounds actually change.
        if (list.getX() != left || list.getY() != listTop || list.getWidth() != width
                || list.getHeight() != height) {
            list.updateSizeAndPosition(width, height, left, listTop);
        }

        int rowY = listY + 2;
        // The header stops short of a docked card, otherwise at the screen edge.
        int hRight = dock != null ? dock.x() - MARGIN : screen.width - MARGIN;
        if (sidebar > 0) {
            int slide = tabs.slide(); // the header moves with the sidebar's slide
            header.layoutInSidebar(
                    listX + MARGIN + slide, listX + sidebar + slide, listTop + 2, showHeader && !tabs.collapsed());
        } else {
            int headerLeft = header.layout(MARGIN, hRight, rowY, showHeader);
            // Without a sidebar the tabs fill the row left of the header, centred on the list.
            tabs.placeRow(MARGIN, rowY, headerLeft - MARGIN, left + width / 2);
        }
        tabs.show(showHeader);

        infoCard.place(dock);
    }

    /** The width entries are drawn in within a list of the given width — vanilla's centered rows. */
    public static int rowWidth(int listWidth) {
        // Example: a 200-wide list gives min(305, 170) = 170. A list narrower than ROW_SIDE_ROOM
        // gives a negative width.
        return Math.min(VANILLA_ROW_WIDTH, listWidth - ROW_SIDE_ROOM);
    }

    private void adjustWallpaper(String tab, Styled style) {
        // Commit any open rename and switch to the tab whose wallpaper is adjusted.
        tabs.finishEditing(true);
        tabs.selectTab(tab);

        wallpaper.start(tab, style, MARGIN, listY + 2);
        relayout();
    }

    /** One animation frame of the tabs. */
    public void frame() {
        tabs.frame();
    }

    public void pointerMoved(double mouseX, double mouseY) {
        tabs.pointerMoved(mouseX, mouseY);
    }

    public void tick() {
        header.tick();
        tabs.tick();
        dividers.tick();
        // The docked card follows the selection.
        if (infoCard.isDocked()
                && list().getSelected() instanceof ServerSelectionList.OnlineServerEntry online
                && online.getServerData() != infoCard.server()) {
            infoCard.show(online.getServerData());
        }
    }

    public void openSearch() {
        tabs.expand();
        header.openSearch();
    }

    /** Updates the header's tooltips, among them the sort button's. */
    public void updateSortTooltip() {
        header.updateTooltips();
    }

    public void close() {
        // The card is closed quietly before the last save.
        infoCard.closeQuietly();

        ServerListPlus.save();
    }

    /** Whether the info card covers the screen. */
    public boolean isCardCovering() {
        return infoCard.isCovering();
    }

    public boolean scroll(double mouseX, double mouseY, double scroll) {
        return wallpaper.scroll(mouseX, mouseY, scroll);
    }

    public boolean press(Pointer click) {
        // Focus requests from an earlier click are dropped, so only this click's request is
        // applied in afterClick.
        focusAfterClick = null;
        header.pressAnywhere(click);

        // Info card has priority:
        if (infoCard.isOpen()) {
            // INPUT sends the click on to vanilla, unchanged by the rest of this method.
            switch (infoCard.press(click)) {
                case USED -> { return true; }
                case INPUT -> { return false; }
                default -> {}
            }
        }

        // While the wallpaper adjuster is active it handles every click.
        if (wallpaper.isActive()) {
            return wallpaper.press(click);
        }

        // A click outside the menu or on one of its items closes it; either way the click is used.
        if (menu != null) {
            // A click inside the menu but not on an item leaves the menu open, yet the click is
            // still used.
            if (!menu.contains(click.x(), click.y()) || menu.click(click.x(), click.y())) {
                closeMenu();
            }
            return true;
        }

        tabs.pressAnywhere(click);
        dividers.pressAnywhere(click);
        ServerSelectionList.Entry over = ServerListBridge.childAt(list(), click.x(), click.y());

        if (over instanceof HiddenSectionEntry) {
            if (click.isLeft()) {
                hook.serverlistplus$setHiddenExpanded(!hook.serverlistplus$hiddenExpanded());
                hook.serverlistplus$refresh();
            }
            return true;
        }

        if (over instanceof DividerEntry divider) {
            // Any earlier drag state is reset, with no entry to drag.
            dragging.press(null, click); // no server drag starts from a divider
            return dividers.press(divider, click);
        }
        // A click anywhere else ends divider-specific state.
        dividers.pressElsewhere();

        ServerSelectionList.OnlineServerEntry entry =
                over instanceof ServerSelectionList.OnlineServerEntry e ? e : null;

        // Clicking the notes mark selects the server and opens its info card.
        if (click.isLeft() && entry != null
                && ((ServerEntryHook) entry).serverlistplus$isOverNotes(click.x(), click.y())) {
            list().setSelected(entry);
            infoCard.open(entry.getServerData());
            return true;
        }
        // Right-clicking a server that belongs to the selection gives a combined menu — otherwise the
        // single menu, below.
        if (click.isRight() && entry != null && selection.contains(entry.getServerData())) {
            serverMenu.openForSelection(selection.shown(list()), (int) click.x(), (int) click.y());
            return true;
        }
        // Shift extends the selection by a range, control toggles the clicked server.
        if (click.isLeft() && entry != null && (click.shift() || click.control())) {
            selection.extend(list(), entry.getServerData(), click.shift());
            return true;
        }
        if (click.isLeft() && entry != null) {
            if (selection.contains(entry.getServerData())) {
                // The selection may still be dragged; only a release without a drop narrows it.
                selectOnlyOnRelease = entry.getServerData();
            } else {
                selection.single(entry.getServerData());
            }
        }
        // The entry is selected first, then its menu opens at the click.
        if (click.isRight() && entry != null) {
            list().setSelected(entry);
            serverMenu.open(entry.getServerData(), (int) click.x(), (int) click.y());
            return true;
        }

        if (click.isLeft()) {
            dragging.press(entry, click);
        }
        // A left click still goes to vanilla after drag.press, so the vanilla selection moves as
        // usual.
        return false; // vanilla handles the rest
    }

    public void afterClick() {
        if (focusAfterClick != null) {
            hook.serverlistplus$focus(focusAfterClick);
        }
        focusAfterClick = null;
    }

    public boolean drag(Pointer click) {
        // An active divider drag owns the whole pointer.
        if (dividers.isDragging()) {
            return dividers.drag(click);
        }
        if (wallpaper.drag(click)) {
            return true;
        }
        if (tabs.drag(click)) {
            return true;
        }

        return dragging.drag(click);
    }

    public boolean release(Pointer click) {
        // The wallpaper release is checked before the divider drag, unlike in drag.
        if (wallpaper.release()) {
            return true;
        }
        if (dividers.isDragging()) {
            return dividers.release();
        }
        if (tabs.release()) {
            return true;
        }
        boolean dropped = dragging.release();
        // The held click never turned into a drop: now only the clicked server stays selected.
        if (!dropped && selectOnlyOnRelease != null) {
            selection.single(selectOnlyOnRelease);
        }
        // Cleared on every release, so a pending narrow never carries into a later click.
        selectOnlyOnRelease = null;
        return dropped;
    }

    public boolean key(Key key) {
        // The open card gets the keys first; while it covers the screen or has focus, the keys it
        // does not use go no further here.
        if (infoCard.isOpen()) {
            if (infoCard.key(key)) {
                return true;
            }
            // While one of the card's widgets has focus, vanilla hands it the key; while the card
            // covers the screen without focus, the key is used up so the list behind it neither
            // moves nor joins.
            if (infoCard.isCovering() || infoCard.hasFocus()) {
                return !infoCard.hasFocus();
            }
        }
        // Each part can use a key before the menu's Escape is handled.
        if (wallpaper.key(key) || dividers.key(key) || tabs.key(key)) {
            return true;
        }

        if (menu != null && key == Key.ESCAPE) {
            closeMenu();
            return true;
        }
        // Escape clears a multi-selection before it reaches the screen, unless the search box is
        // focused.
        if (key == Key.ESCAPE && selection.isMulti() && !hook.serverlistplus$searchBox().isFocused()) {
            selection.clear();
            return true;
        }
        // The header gets any key that is left.
        return header.key(key);
    }

}
