package me.bellalio.serverlistplus.bridge;

import java.util.ArrayList;
import java.util.List;

import me.bellalio.serverlistplus.ServerListPlus;
import me.bellalio.serverlistplus.compat.Gfx;
import me.bellalio.serverlistplus.core.model.Divider;
import me.bellalio.serverlistplus.core.view.DividerLayout;
import me.bellalio.serverlistplus.mixin.AbstractSelectionListInvoker;
import me.bellalio.serverlistplus.mixin.ServerListAccessor;
import me.bellalio.serverlistplus.ui.serverlist.DividerEntry;

import net.minecraft.client.gui.screens.multiplayer.ServerSelectionList;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerList;

/** Bridge between the screen's geometry and the store, for placement and real reordering. */
public final class ServerListBridge {

    private ServerListBridge() {
    }

    /** The server's position in the saved list; {@code -1} if absent. */
    public static int indexOf(ServerList servers, ServerData data) {
        for (int i = 0; i < servers.size(); i++) {
            if (servers.get(i) == data) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Swaps the servers at two VISIBLE row indexes by swapping them in the saved list, then rebuilds
     * the visible list and focuses the moved server. Visible and saved indexes may differ, so both
     * are looked up. Pairs that mix pinned and unpinned servers, or involve a non-server row, are
     * refused. Dividers anchored on the upper server move to the lower one so they keep their place.
     */
    public static void swapVisible(ServerSelectionList list, ServerList servers, int from, int to) {
        List<ServerSelectionList.Entry> children = list.children();
        // Out-of-range indexes are ignored rather than thrown.
        if (from < 0 || to < 0 || from >= children.size() || to >= children.size()) return;
        if (!(children.get(from) instanceof ServerSelectionList.OnlineServerEntry moved)) return;
        if (!(children.get(to) instanceof ServerSelectionList.OnlineServerEntry other)) return;
        // Pinned and unpinned servers never swap, so pins stay in their own block.
        if (ServerView.isPinned(moved.getServerData()) != ServerView.isPinned(other.getServerData())) return;
        int movedIndex = indexOf(servers, moved.getServerData());
        int otherIndex = indexOf(servers, other.getServerData());
        // A visible row whose server is not in the saved list cannot be swapped.
        if (movedIndex < 0 || otherIndex < 0) return;

        // A divider anchored on the upper server follows to the lower one, so it stays in place.
        ServerData upper = to > from ? moved.getServerData() : other.getServerData();
        ServerData lower = to > from ? other.getServerData() : moved.getServerData();
        for (Divider divider : ServerListPlus.store().dividers(ServerView.tab())) {
            if (ServerView.key(upper).equals(divider.beforeKey())) {
                divider.setBeforeKey(ServerView.key(lower));
            }
        }

        // The visible list is rebuilt from the saved list, so the swap happens there first.
        servers.swap(movedIndex, otherIndex);
        list.updateOnlineServers(servers);
        focus(list, moved.getServerData());
    }

    /** Selects the entry of the given server and scrolls to it (highlight for the moved row). */
    private static void focus(ServerSelectionList list, ServerData data) {
        ServerView.select(list, data);
        ServerSelectionList.Entry entry = list.getSelected();
        if (entry == null) return;
        list.setFocused(entry);
        ((ServerSelectionListHook) list).serverlistplus$scrollTo(entry);
    }

    /**
     * One step of key-driven reordering: moves {@code moved} one row {@code up} or down. If the
     * neighboring row is a divider, the divider is re-anchored so the server ends up on its other
     * side; pinned servers never cross a divider. Otherwise the server swaps with its neighbor.
     */
    public static void moveByKey(ServerSelectionList list, ServerList servers,
                                  ServerSelectionList.OnlineServerEntry moved, boolean up) {
        List<ServerSelectionList.Entry> children = list.children();
        int from = children.indexOf(moved);
        if (from < 0) return;
        int to = up ? from - 1 : from + 1;
        if (to < 0 || to >= children.size()) return;
        if (children.get(to) instanceof DividerEntry crossed) {
            // A pinned server meeting a divider does not move at all.
            if (ServerView.isPinned(moved.getServerData())) return; // pinned servers stay outside groups
            Divider divider = crossed.divider();
            List<Divider> dividers =
                    ServerListPlus.store().dividers();
            // Removing and reinserting changes the divider's position in the stored list, not just
            // its anchor.
            dividers.remove(divider);
            String key = ServerView.key(moved.getServerData());
            if (up) {
                // Anchor on the server after the moved one and reinsert the divider first.
                divider.setBeforeKey(DividerLayout
                        .nextAnchor(shownServers(list),
                                e -> ServerView.key(e.getServerData()), key));
                dividers.add(0, divider);
            } else {
                divider.setBeforeKey(key); // the divider now sits right before the moved server
                dividers.add(divider);
            }
            ServerListPlus.save();
            ServerView.refresh(list, servers);
            focus(list, moved.getServerData());
            return;
        }
        swapVisible(list, servers, from, to);
    }

    /** Single-server convenience over {@link #moveAllNextTo}. */
    public static void moveNextTo(ServerList servers, ServerData moved, ServerData target, boolean after) {
        moveAllNextTo(servers, List.of(moved), target, after);
    }

    /**
     * Moves all of {@code moved} (in the given order) immediately before or after {@code target},
     * for drag and drop. A target inside the moved set does nothing; a target that is not in the list
     * puts the servers at the end.
     */
    public static void moveAllNextTo(ServerList servers, List<ServerData> moved, ServerData target, boolean after) {
        // A target inside the moved set has no stable position once the set is removed.
        if (moved.contains(target)) return;
        List<ServerData> list = ((ServerListAccessor) servers).serverlistplus$serverList();
        // If none of the moved servers were in the list, nothing is added or saved.
        if (!list.removeIf(moved::contains)) return;
        // The target index is looked up after removal, so it reflects the shortened list.
        int index = list.indexOf(target);
        if (index < 0) {
            // A target not in the list puts the moved servers at the end.
            list.addAll(moved);
        } else {
            list.addAll(after ? index + 1 : index, moved);
        }
        servers.save();
    }

    /** The entry row under the mouse, or null when the mouse is outside the list or over no row. */
    public static ServerSelectionList.Entry childAt(ServerSelectionList list, double mouseX, double mouseY) {
        if (!list.isMouseOver(mouseX, mouseY)) {
            return null;
        }
        return list.getChildAt(mouseX, mouseY).orElse(null) instanceof ServerSelectionList.Entry entry
                ? entry : null;
    }

    /** The server entries currently shown in the list, in display order (other rows excluded). */
    public static List<ServerSelectionList.OnlineServerEntry> shownServers(ServerSelectionList list) {
        List<ServerSelectionList.OnlineServerEntry> shown = new ArrayList<>();
        for (ServerSelectionList.Entry entry : list.children()) {
            if (entry instanceof ServerSelectionList.OnlineServerEntry online) {
                shown.add(online);
            }
        }
        return shown;
    }

    /**
     * Before a server LEAVES the visible list, shifts any divider of the current tab anchored on it
     * to the next shown server, so the divider keeps its position. Callers still have to persist and
     * refresh.
     */
    public static void keepDividersInPlace(ServerSelectionList list, ServerData leaving) {
        String leavingKey = ServerView.key(leaving);
        List<ServerSelectionList.OnlineServerEntry> shown = shownServers(list);
        // Computed before the server leaves, while it still has a following shown server.
        String next = DividerLayout
                .nextAnchor(shown, e -> ServerView.key(e.getServerData()), leavingKey);
        for (Divider divider
                : ServerListPlus.store().dividers(ServerView.tab())) {
            // Only dividers of the current tab are shifted; dividers in other tabs keep their
            // anchor.
            if (leavingKey.equals(divider.beforeKey())) {
                divider.setBeforeKey(next);
            }
        }
    }

    /** The server entry row under the mouse, or null (outside the list, over gaps or other rows). */
    public static ServerSelectionList.OnlineServerEntry entryAt(ServerSelectionList list, double mouseX, double mouseY) {
        if (!list.isMouseOver(mouseX, mouseY)) {
            return null;
        }
        return list.getChildAt(mouseX, mouseY).orElse(null) instanceof ServerSelectionList.OnlineServerEntry entry
                ? entry : null;
    }

    /** {left, top, right, bottom} of the entry's row, as currently drawn (scrolled). */
    public static int[] rowBox(ServerSelectionList list, ServerSelectionList.Entry entry) {
        return new int[]{entry.getX(), entry.getY(), entry.getX() + entry.getWidth(),
                entry.getY() + entry.getHeight()};
    }

    /** Redraws an entry offset by {@code dx/dy}, for the floating drag copy. */
    public static void drawRowMoved(Gfx gfx, ServerSelectionList list,
                                    ServerSelectionList.Entry entry, int dx, int dy) {
        // Drawing with the mouse far off screen keeps the floating copy free of hover highlights.
        int off = -10000; // mouse far away, so no hover state is drawn
        // The flag lets entry rendering tell the floating copy from the real row while this draw
        // runs.
        drawingMoved = true;
        gfx.push(dx, dy);
        entry.extractContent(gfx.raw(), off, off, false, 0.0F);
        gfx.pop();
        drawingMoved = false;
    }

    private static boolean drawingMoved;

    /** True only while {@link #drawRowMoved} draws. */
    public static boolean isDrawingMoved() {
        return drawingMoved;
    }

    /** Top and bottom Y of the row at the entry's index. */
    public static int[] rowBounds(ServerSelectionList list, ServerSelectionList.Entry entry) {
        // An entry not in the list gives index -1, which is passed on unchecked.
        int index = list.children().indexOf(entry);
        var accessor = (AbstractSelectionListInvoker) list;
        return new int[]{accessor.serverlistplus$rowTop(index), accessor.serverlistplus$rowBottom(index)};
    }
}
