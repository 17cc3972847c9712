package me.bellalio.serverlistplus.ui.directjoin;

import java.util.List;
import java.util.function.Consumer;

import me.bellalio.serverlistplus.ServerListPlus;
import me.bellalio.serverlistplus.bridge.MultiplayerScreenHook;
import me.bellalio.serverlistplus.bridge.Pings;
import me.bellalio.serverlistplus.core.key.AddressKey;
import me.bellalio.serverlistplus.ui.text.NameText;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerList;
import net.minecraft.client.multiplayer.ServerStatusPinger;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;

/**
 * Everything the direct join dialog gains: a ping preview and a list of recently joined
 * addresses.
 */
public final class DirectJoinUi implements DirectHistory.Listener {
    /** So the screen does not open a ping per keystroke. */
    private static final long PING_DELAY_MILLIS = 400;
    private static final int TOP = 36;
    /** The gap between the parts of the dialog. */
    private static final int GAP = 6;
    private static final int MIN_WIDTH = 200;
    private static final int MAX_WIDTH = 320;

    private final Screen parent;
    private final Consumer<String> setAddress;
    private final Runnable join;
    private final ServerStatusPinger pinger = new ServerStatusPinger();
    private final ServerPreview preview;
    private final DirectHistory history;

    private String pinged;
    private long pingAt;

    /**
     * @param parent           the server list, asked about the saved names and used to mirror
     *                         what the dialog saves
     * @param setAddress       typing this into the vanilla field
     * @param join             pressing the vanilla connect button
     */
    public DirectJoinUi(Font font, Screen parent, Consumer<String> setAddress, Runnable join) {
        this.parent = parent;
        this.setAddress = setAddress;
        this.join = join;
        this.preview = new ServerPreview(font);
        this.history = new DirectHistory(font, this, this::savedName);
        this.history.setAddresses(ServerListPlus.store().recentDirect());
    }

    public List<AbstractWidget> layout(int width, int height, EditBox input, Button select, Button cancel) {
        // The dialog column stays between 200 and 320 wide, with 20 pixels kept at each side when
        // there is room.
        int columnWidth = Math.clamp(width - 40, MIN_WIDTH, MAX_WIDTH);
        int x = (width - columnWidth) / 2;
        input.setRectangle(columnWidth, 20, x, 52);

        preview.setRectangle(columnWidth, ServerPreview.HEIGHT, x, input.getBottom() + GAP);

        int buttonY = height - 28;
        // Two buttons share the column with a 4 pixel gap; the cancel button takes the odd pixel
        // left over.
        int buttonWidth = (columnWidth - 4) / 2;
        select.setRectangle(buttonWidth, 20, x, buttonY);
        // A dialog may come without a cancel button.
        if (cancel != null) {
            cancel.setRectangle(columnWidth - buttonWidth - 4, 20, x + buttonWidth + 4, buttonY);
        }

        int historyY = preview.getBottom() + GAP + 2;
        // The history fills what is left between the preview and the buttons, and gets no height
        // when nothing is left.
        history.setRectangle(columnWidth, Math.max(0, buttonY - GAP - historyY), x, historyY);

        return List.of(preview, history);
    }

    public static int labelY() {
        return 40;
    }

    public void addressChanged(String address) {
        // Returning to the address already pinged drops any pending ping, so it is not pinged
        // again.
        if (address.trim().equals(pinged)) {
            pingAt = 0;
            return;
        }
        // The first ping happens at once, every following one is debounced
        pingAt = System.currentTimeMillis() + (pinged == null ? 0 : PING_DELAY_MILLIS);
    }

    public void tick(String address) {
        // The pinger is ticked every time, even with no ping pending, so replies in flight are
        // handled.
        pinger.tick();
        // Zero means no ping is pending.
        if (pingAt != 0 && System.currentTimeMillis() >= pingAt) {
            pingAt = 0;
            // The address passed to tick is pinged, not the one seen in addressChanged, so the
            // last typed text wins.
            ping(address.trim());
        }
    }

    private void ping(String address) {
        // Recorded before the validity check, so an invalid address is not retried either.
        pinged = address;
        // Drops the previous address's pings before starting a new one.
        pinger.removeAll();
        if (!ServerAddress.isValidAddress(address)) {
            preview.show(null);
            return;
        }
        // The name stays empty; the preview shows the ip instead.
        ServerData data = new ServerData("", address, ServerData.Type.OTHER);
        // The motd and the status start out empty until the ping answers
        data.motd = Component.empty();
        data.status = Component.empty();
        preview.show(Pings.start(pinger, data));
    }

    /** Remembers the address as a recent direct join. */
    public void joining(String address) {
        ServerListPlus.store().rememberDirect(address);
        // Saved at once, so the history survives even if the join fails.
        ServerListPlus.save();
    }

    public void close() {
        pinger.removeAll();
        preview.releaseIcon();
    }

    private ServerList servers() {
        // Null when the parent is not the multiplayer screen; then no names are known and nothing
        // can be added.
        return parent instanceof MultiplayerScreenHook hook ? hook.serverlistplus$servers() : null;
    }

    /** The name the list knows the address under, or null if it is not in the list. */
    private String savedName(String address) {
        ServerList servers = servers();
        if (servers == null) {
            return null;
        }
        // Addresses are matched by their normalized form, not by exact text.
        String key = AddressKey.normalize(address);
        for (int i = 0; i < servers.size(); i++) {
            if (AddressKey.normalize(servers.get(i).ip).equals(key)) {
                return NameText.plain(servers.get(i).name);
            }
        }
        return null;
    }

    // === History ===

    @Override
    public void pick(String address) {
        setAddress.accept(address);
    }

    @Override
    public void join(String address) {
        setAddress.accept(address);
        join.run();
    }

    @Override
    public void remove(String address) {
        ServerListPlus.store().forgetDirect(address);
        ServerListPlus.save();
        // Reloaded from the store after forgetting, so the widget shows what the store holds.
        history.setAddresses(ServerListPlus.store().recentDirect());
    }

    @Override
    public void addToList(String address) {
        ServerList servers = servers();
        if (servers == null) {
            return;
        }
        // Saved with the address as its name, then the list screen is refreshed
        servers.add(new ServerData(address, address, ServerData.Type.OTHER), false);
        servers.save();
        ((MultiplayerScreenHook) parent).serverlistplus$refresh();
    }
}
