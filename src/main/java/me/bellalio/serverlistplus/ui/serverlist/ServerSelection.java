package me.bellalio.serverlistplus.ui.serverlist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import me.bellalio.serverlistplus.bridge.ServerListBridge;
import me.bellalio.serverlistplus.bridge.ServerView;

import net.minecraft.client.gui.screens.multiplayer.ServerSelectionList;
import net.minecraft.client.multiplayer.ServerData;

/**
 * The multi-selection of the server list, kept beside vanilla's single selection. Servers are held
 * by identity, together with the anchor for shift-click ranges.
 */
final class ServerSelection {
    /**
     * Identity, not equals: two entries with equal data stay separate members.
     */
    private final Set<ServerData> servers = Collections.newSetFromMap(new IdentityHashMap<>());

    /** The shift-click range's anchor — set by a plain or control click. */
    private ServerData anchor;

    /** More than one server in the selection — only then does the selection count. */
    boolean isMulti() {
        return servers.size() > 1;
    }

    boolean contains(ServerData server) {
        // One member alone is treated as no selection.
        return isMulti() && servers.contains(server);
    }

    void clear() {
        servers.clear();
    }

    void single(ServerData server) {
        // A plain click clears the members but keeps the clicked server as the next range anchor.
        servers.clear();
        anchor = server;
    }

    /** The member servers as the list currently carries them, in list order. */
    List<ServerData> shown(ServerSelectionList list) {
        List<ServerData> shown = new ArrayList<>();
        for (ServerSelectionList.OnlineServerEntry entry : ServerListBridge.shownServers(list)) {
            if (servers.contains(entry.getServerData())) {
                shown.add(entry.getServerData());
            }
        }
        return shown;
    }

    /**
     * Modifier click on a server entry: control adds or removes the server, shift selects the range
     * between the anchor and the click. The vanilla selection moves to the clicked server if it is
     * selected, else to another member, else it is cleared.
     */
    void extend(ServerSelectionList list, ServerData clicked, boolean range) {
        ServerData current = list.getSelected() instanceof ServerSelectionList.OnlineServerEntry online
                ? online.getServerData() : null;
        // The first modifier click takes the vanilla selection in as a member, so ranges and
        // toggles include it.
        if (servers.isEmpty() && current != null) {
            servers.add(current);
        }

        // Without an anchor among the selected servers, the current selection (or the click) takes
        // its place.
        if (anchor == null || !servers.contains(anchor)) {
            anchor = current != null ? current : clicked;
        }

        if (range) {
            List<ServerData> shown = ServerListBridge.shownServers(list).stream()
                    .map(ServerSelectionList.OnlineServerEntry::getServerData)
                    .toList();
            int from = shown.indexOf(anchor);
            // The click is on a shown entry, so to is never negative.
            int to = shown.indexOf(clicked);
            if (from < 0) {
                from = to; // anchor not shown — the range collapses to the click
            }
            // A range replaces the members, it does not add to them. For example, with the anchor
            // at 2 and a click at 5, it holds entries 2 to 5.
            servers.clear();
            for (int i = Math.min(from, to); i <= Math.max(from, to); i++) {
                servers.add(shown.get(i));
            }
        } else {
            // A failed add means the server was already there, so a control click toggles it off.
            // It still becomes the anchor.
            if (!servers.add(clicked)) {
                servers.remove(clicked);
            }
            anchor = clicked;
        }

        ServerData select = servers.contains(clicked)
                ? clicked : servers.stream().findFirst().orElse(null);
        if (select != null) {
            ServerView.select(list, select);
        } else {
            list.setSelected(null);
        }
    }

    /** After a vanilla selection change: not a selected member anymore means there is no selection. */
    void selectedChanged(ServerSelectionList list) {
        ServerSelectionList.Entry selected = list.getSelected();
        if (selected == null) {
            return;
        }
        // Any entry other than a member, including a non-server entry, ends the multi-selection.
        if (!(selected instanceof ServerSelectionList.OnlineServerEntry online)
                || !servers.contains(online.getServerData())) {
            servers.clear();
        }
    }
}
