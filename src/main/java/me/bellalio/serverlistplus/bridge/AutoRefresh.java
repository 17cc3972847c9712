package me.bellalio.serverlistplus.bridge;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.multiplayer.ServerSelectionList;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.network.chat.Component;

/**
 * Re-queries every visible server on a fixed interval, so the list's player counts, ping bars and
 * online/offline state stay roughly current without manual refreshes.
 *
 * <p>Pings answer on their own threads ({@link Pings}) and their results are collected every tick.
 */
public final class AutoRefresh {

    /**
     * A ping older than this is treated as failed, even if its thread never reports back.
     */
    private static final long TIMEOUT_MILLIS = 10_000;

    private static final Component CANT_CONNECT = Component
            .translatable("multiplayer.status.cannot_connect")
            .withStyle(ChatFormatting.DARK_RED);

    private final JoinMultiplayerScreen screen;
    private final Map<ServerSelectionList.OnlineServerEntry, Pings.Ping> pending = new HashMap<>();
    private long lastRefresh;

    /** The interval counts from opening the screen. */
    public AutoRefresh(JoinMultiplayerScreen screen) {
        this.screen = screen;
        // Starting the clock here means the first automatic pass waits a full interval after
        // opening.
        this.lastRefresh = System.currentTimeMillis();
    }

    /**
     * Collects finished pings (every tick, cheap) and, once the interval elapsed, starts a fresh
     * batch for every visible server. {@code intervalSeconds <= 0} only collects.
     */
    public void tick(ServerSelectionList list, int intervalSeconds) {
        applyResults();
        long now = System.currentTimeMillis();
        if (intervalSeconds <= 0) {
            // Keeping lastRefresh current while disabled avoids an immediate pass the moment an
            // interval is turned back on.
            lastRefresh = now;
            return;
        }
        // The multiplication is done in long, so large intervals cannot overflow int.
        if (now - lastRefresh < intervalSeconds * 1000L) {
            return;
        }
        lastRefresh = now;
        for (var entry : list.children()) {
            if (entry instanceof ServerSelectionList.OnlineServerEntry online) {
                refresh(online);
            }
        }
    }

    /** Starts a ping for one server; skipped if it is still pending from the previous pass. */
    private void refresh(ServerSelectionList.OnlineServerEntry entry) {
        ServerData data = entry.getServerData();
        // Servers still on their first ping or being pinged by the screen itself are left alone,
        // as are ones with a ping of ours still pending.
        if (data.state() == ServerData.State.INITIAL || data.state() == ServerData.State.PINGING
                || pending.containsKey(entry)) {
            return;
        }
        // Ping a fresh copy and write back only real answers: a failed ping must never clobber the
        // server's last known status (and reported protocol).
        ServerData target = new ServerData(data.name, data.ip, data.type());
        target.setIconBytes(data.getIconBytes()); // keep the shown icon, never flicker to blank
        target.motd = data.motd;
        target.status = data.status;
        pending.put(entry, Pings.start(screen.getPinger(), target));
    }

    /** Writes finished (or timed-out) pings back to the live server data. */
    private void applyResults() {
        Iterator<Map.Entry<ServerSelectionList.OnlineServerEntry, Pings.Ping>> iterator = pending.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            Pings.Ping ping = entry.getValue();
            // Applied results come from this pass's check; a ping that answers after being dropped
            // as timed out is ignored.
            boolean timedOut = ping.ageMillis() > TIMEOUT_MILLIS;
            if (!ping.answered() && !ping.failed() && !timedOut) {
                continue;
            }
            iterator.remove();
            ServerData data = entry.getKey().getServerData();
            // An incompatible answer still carries real data, so it is applied rather than shown
            // as unreachable.
            if (ping.answered() || ping.data().state() == ServerData.State.INCOMPATIBLE) {
                apply(ping.data(), data);
            } else {
                data.setState(ServerData.State.UNREACHABLE);
                data.motd = CANT_CONNECT;
                data.status = Component.empty();
                data.playerList = List.of();
            }
            ((ServerEntryHook) entry.getKey()).serverlistplus$refreshStatus();
        }
    }

    /** Copies a ping's results onto the live server data and persists a changed icon. */
    private void apply(ServerData from, ServerData to) {
        to.motd = from.motd;
        to.status = from.status;
        to.players = from.players;
        to.playerList = from.playerList;
        to.protocol = from.protocol;
        to.version = from.version;
        to.ping = from.ping;
        to.neoForgeData = from.neoForgeData;
        to.setState(Pings.isCompatible(from) ? ServerData.State.SUCCESSFUL : ServerData.State.INCOMPATIBLE);
        // Saving the server list only when the icon bytes differ avoids a disk write on every
        // refresh.
        if (!Arrays.equals(from.getIconBytes(), to.getIconBytes())) {
            to.setIconBytes(from.getIconBytes());
            screen.getServers().save();
        }
    }
}
