package me.bellalio.serverlistplus.bridge;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import me.bellalio.serverlistplus.ServerListPlus;
import me.bellalio.serverlistplus.core.model.Activity;
import me.bellalio.serverlistplus.core.model.DetailsMode;
import me.bellalio.serverlistplus.core.model.Divider;
import me.bellalio.serverlistplus.core.model.Folder;
import me.bellalio.serverlistplus.core.model.ServerMeta;
import me.bellalio.serverlistplus.core.model.Store;
import me.bellalio.serverlistplus.core.query.Query;
import me.bellalio.serverlistplus.core.query.ServerRef;
import me.bellalio.serverlistplus.core.sort.ServerSorter;
import me.bellalio.serverlistplus.core.sort.SortMode;
import me.bellalio.serverlistplus.core.view.DividerLayout;
import me.bellalio.serverlistplus.core.view.Tabs;

import net.minecraft.client.gui.screens.multiplayer.ServerSelectionList;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerList;

/**
 * How the server list is seen right now: which sort is active, which servers pass the
 * search, and which ServerList+ metadata goes with an entry. Everything the list and the
 * entries need in order to agree on the arrangement lives here, so none of them has to
 * reach into the Store itself.
 */
public final class ServerView {

    /** Sorts list entries by their server data, last activity and pin state. */
    public static final ServerSorter<ServerSelectionList.OnlineServerEntry> SORTER =
            new ServerSorter<>(
                    entry -> ref(entry.getServerData()),
                    entry -> {
                        // Entries without recorded activity sort as if last played at time zero,
                        // so they end up wherever the sorter puts the oldest entries.
                        Activity activity = activity(entry.getServerData());
                        return activity == null ? 0L : activity.lastPlayed();
                    },
                    entry -> isPinned(entry.getServerData())
            );

    private ServerView() {}

    /** How the list is ordered. */
    public static SortMode sortMode() {
        return ServerListPlus.store().view().sort();
    }

    /** How much of the extra data is shown. */
    public static DetailsMode detailsMode() {
        return ServerListPlus.store().view().details();
    }

    /** The ServerList+ metadata belonging to this server, when there is any. */
    public static ServerMeta meta(ServerData data) {
        // Returns null rather than an empty Optional, so every caller has to null-check, as
        // isPinned and isHiddenInAll do.
        return ServerListPlus.store().get(key(data)).orElse(null);
    }

    /** What this device did with the server, when anything. */
    public static Activity activity(ServerData data) {
        // Activity is looked up by the raw address, not by key(data), so two entries with the same
        // address share one activity record.
        return ServerListPlus.store().activity(data.ip).orElse(null);
    }

    /** The metadata belonging to this server, creating it if needed. */
    public static ServerMeta metaOrCreate(ServerData data) {
        return ServerListPlus.store().getOrCreate(key(data));
    }

    /** Whether this server is pinned in the current tab. */
    public static boolean isPinned(ServerData data) {
        ServerMeta meta = meta(data);
        return meta != null && meta.isPinnedIn(tab());
    }

    /** Does this server pass the search? */
    public static boolean matches(ServerData data, Query query) {
        // An empty query skips the store lookups and the folder-name resolver entirely.
        if (query.isEmpty()) {
            return true;
        }
        Store store = ServerListPlus.store();
        // Folder ids are resolved to names lazily, so the store is only consulted when the query
        // actually asks about folders.
        return query.matches(ref(data), meta(data),
                id -> store.folder(id).map(Folder::name).orElse(null));
    }

    /** The tab the list is on. */
    public static String tab() {
        return ServerListPlus.store().view().tab();
    }

    /** Is this server on that tab? */
    public static boolean inTab(ServerData data, String tab) {
        return Tabs.contains(ServerListPlus.store(), tab, ref(data), meta(data));
    }

    /** The visible entries in display order and the hidden ones tucked in behind them. */
    public record Arrangement(
            List<ServerSelectionList.OnlineServerEntry> visible,
            int hiddenCount,
            List<ServerSelectionList.OnlineServerEntry> hiddenShown
    ) {
        /**
         * Shared instance for a list with nothing to show: no visible entries, no hidden section.
         */
        public static final Arrangement EMPTY =
                new Arrangement(List.of(), 0, List.of());

        public boolean hasHiddenSection() {
            return hiddenCount > 0;
        }

        public boolean hiddenExpanded() {
            return !hiddenShown.isEmpty();
        }
    }

    /**
     * Filters and sorts the entries into the visible and the hidden ones, closes the entries
     * that drop out, and refills {@code entries} in display order.
     *
     * <p>Hidden entries are only appended behind the visible ones when the hidden section is
     * expanded.</p>
     */
    public static Arrangement arrange(
            List<ServerSelectionList.OnlineServerEntry> entries,
            Query query,
            boolean hiddenExpanded
    ) {
        String tab = tab();
        // In the "all" tab a query that wants hidden servers lets them into the visible list.
        // Otherwise they are collected separately below.
        boolean all = "all".equals(tab);
        List<ServerSelectionList.OnlineServerEntry> visible = SORTER.sorted(
                entries.stream()
                .filter(entry -> (inTab(entry.getServerData(), tab) || all && query.wantsHidden())
                        && matches(entry.getServerData(), query))
                .toList(),
                sortMode()
        );
        // The hidden section only exists on the "all" tab and only when the query does not already
        // pull hidden servers into the visible list, so no entry is counted twice.
        List<ServerSelectionList.OnlineServerEntry> hidden = all && !query.wantsHidden()
                ? SORTER.sorted(
                entries.stream()
                .filter(entry -> isHiddenInAll(entry.getServerData())
                        && matches(entry.getServerData(), query))
                .toList(),
                sortMode()
        ) : List.of();
        // The hidden count is reported even when collapsed, so the section header can show how
        // many servers it holds.
        List<ServerSelectionList.OnlineServerEntry> hiddenShown =
                hiddenExpanded ? hidden : List.of();

        // Identity set: entries are matched as objects, so two entries with equal data are still
        // treated as distinct.
        Set<ServerSelectionList.OnlineServerEntry> keep =
                Collections.newSetFromMap(new IdentityHashMap<>());
        keep.addAll(visible);
        keep.addAll(hiddenShown);
        // Every entry that is not shown again gets closed. Closing must happen before the list is
        // cleared, while the dropped entries are still reachable.
        for (ServerSelectionList.OnlineServerEntry entry : entries) {
            if (!keep.contains(entry)) {
                entry.close();
            }
        }
        // The caller's list is mutated in place and ends up holding exactly the shown entries:
        // visible first, then the expanded hidden ones.
        entries.clear();
        entries.addAll(visible);
        entries.addAll(hiddenShown);
        return new Arrangement(visible, hidden.size(), hiddenShown);
    }

    /** Is this server hidden from the "all" tab? */
    public static boolean isHiddenInAll(ServerData data) {
        ServerMeta meta = meta(data);
        return meta != null && meta.hiddenInAll();
    }

    /** The store key of this server. */
    public static String key(ServerData data) {
        return ServerKeys.of(data);
    }

    /** Dividers are only shown without a search and in manual order. */
    public static boolean dividersShown(Query query) {
        return query.isEmpty() && sortMode() == SortMode.MANUAL;
    }

    /** The shown servers ordered and with the dividers threaded in. */
    public static List<DividerLayout.Row<ServerSelectionList.OnlineServerEntry>> withDividers(
            List<ServerSelectionList.OnlineServerEntry> shown,
            Query query
    ) {
        List<Divider> dividers = dividersShown(query)
                ? ServerListPlus.store().dividers(tab())
                : List.of();
        return DividerLayout.layout(shown, entry -> key(entry.getServerData()), dividers);
    }

    /** Has the list not changed the vanilla order? */
    public static boolean showsVanillaOrder(ServerList servers, Query query) {
        // The vanilla order holds only with no search, manual sort, the "all" tab, no dividers,
        // and no pinned or hidden server. Any one of these reorders or removes entries.
        if (!query.isEmpty() || sortMode() != SortMode.MANUAL || !"all".equals(tab())) {
            return false;
        }
        if (!ServerListPlus.store().dividers(tab()).isEmpty()) {
            return false;
        }
        // Checks every saved server, not just the shown ones, because a single pin or hide is
        // enough to change the order.
        for (int i = 0; i < servers.size(); i++) {
            if (isPinned(servers.get(i)) || isHiddenInAll(servers.get(i))) {
                return false;
            }
        }
        return true;
    }

    /** Rebuilds the list and puts the selected server back. */
    public static void refresh(ServerSelectionList list, ServerList servers) {
        ServerSelectionList.Entry selected = list.getSelected();
        // The selection is read before the rebuild, since updateOnlineServers replaces the entries
        // and the old entry object is no longer a child afterwards.
        list.updateOnlineServers(servers);
        if (selected instanceof ServerSelectionList.OnlineServerEntry online) {
            // Online entries are re-found by their ServerData, because the rebuilt list holds new
            // entry objects for the same data.
            select(list, online.getServerData());
        } else if (selected != null && !list.children().contains(selected)) {
            // Any other kind of selected entry is only kept if it survived the rebuild.
            list.setSelected(null);
        }
        // Re-apply the scroll offset so it gets clamped to the new content.
        list.setScrollAmount(list.scrollAmount());
    }

    /** Rebuilds the list and scrolls back to the top. */
    public static void showFromTop(ServerSelectionList list, ServerList servers) {
        refresh(list, servers);
        // refresh runs first so the scroll reset applies to the rebuilt content.
        list.setScrollAmount(0);
    }

    /** Selects the entry showing this server, or nothing when there is none. */
    public static void select(ServerSelectionList list, ServerData data) {
        for (ServerSelectionList.Entry entry : list.children()) {
            // Compared by identity: the entry must wrap this exact ServerData object, not just one
            // with equal fields.
            if (entry instanceof ServerSelectionList.OnlineServerEntry online
                    && online.getServerData() == data) {
                list.setSelected(online);
                return;
            }
        }
        list.setSelected(null);
    }

    /** Exposes a {@link ServerData} as a {@link ServerRef}. */
    public static ServerRef ref(ServerData data) {
        // A live view: every call reads the current fields of data, so later pings and state
        // changes show up without creating a new ref.
        return new ServerRef() {
            @Override
            public String name() {
                return data.name;
            }

            @Override
            public String address() {
                return data.ip;
            }

            @Override
            public String motd() {
                return data.motd == null ? "" : data.motd.getString();
            }

            @Override
            public long ping() {
                // -1 marks "no ping measured" for every state other than a successful ping.
                return data.state() == ServerData.State.SUCCESSFUL ? data.ping : -1;
            }

            @Override
            public int onlinePlayers() {
                return data.state() == ServerData.State.SUCCESSFUL && data.players != null
                        ? data.players.online() : -1;
            }

            @Override
            public Status status() {
                return switch (data.state()) {
                    // An incompatible server still answered the ping, so it counts as online.
                    case SUCCESSFUL, INCOMPATIBLE -> Status.ONLINE;
                    case UNREACHABLE -> Status.OFFLINE;
                    default -> Status.UNKNOWN;
                };
            }

            @Override
            public long lastPlayed() {
                Activity activity = ServerView.activity(data);
                return activity == null ? 0L : activity.lastPlayed();
            }

            @Override
            public long playtimeMs() {
                Activity activity = ServerView.activity(data);
                return activity == null ? 0L : activity.playtimeMs();
            }
        };
    }
}
