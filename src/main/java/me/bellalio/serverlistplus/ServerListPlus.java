package me.bellalio.serverlistplus;

import java.io.IOException;

import me.bellalio.serverlistplus.bridge.ServerView;
import me.bellalio.serverlistplus.compat.Toasts;
import me.bellalio.serverlistplus.core.key.AddressKey;
import me.bellalio.serverlistplus.core.model.ServerMeta;
import me.bellalio.serverlistplus.core.model.Store;
import me.bellalio.serverlistplus.core.session.PlaytimeTracker;
import me.bellalio.serverlistplus.core.storage.JsonStore;
import me.bellalio.serverlistplus.platform.Platform;
import me.bellalio.serverlistplus.ui.widget.NotesToast;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entry point for ServerListPlus.
 *
 * <p>The state of the mod is {@link Store}, loaded from disk on startup. A platform initializer
 * calls {@link #init()}; {@link #save()} persists that state.
 */
public final class ServerListPlus {

    /** The mod id. */
    public static final String MOD_ID = "serverlistplus";

    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /** The running version. */
    public static final String VERSION = "1.2.0";

    /** The Minecraft version this build targets. */
    public static final String MINECRAFT = "26.3";

    private static JsonStore jsonStore;
    /**
     * Starts as an empty store so store() never returns null before init; loadStore replaces it.
     */
    private static Store store = new Store();
    /**
     * Stays false unless a load succeeds and reports the file writable, so save never overwrites a
     * file it could not read.
     */
    private static boolean writable;
    private static PlaytimeTracker tracker;

    private ServerListPlus() {
    }

    /** Loads the store from its file on disk, starts playtime tracking and the optional update check. */
    public static void init() {
        jsonStore = new JsonStore(Platform.INSTANCE.configDir()
                .resolve(MOD_ID).resolve("servers.json"));
        // Must run before the tracker is built, since loadStore replaces the store field and the
        // tracker keeps the store it is given.
        loadStore();
        // The tracker gets a monotonic millisecond clock for elapsed time and the wall clock for
        // timestamps, so clock changes do not skew credited playtime.
        tracker = new PlaytimeTracker(store,
                () -> System.nanoTime() / 1_000_000L, System::currentTimeMillis);
        LOGGER.info("ServerListPlus {} initialized on {} (Minecraft {})",
                VERSION, Platform.INSTANCE.loaderName(), MINECRAFT);
        if (store.checksUpdates()) {
            UpdateCheck.start();
        }
    }

    /** The shared store. */
    public static Store store() {
        return store;
    }

    /**
     * Persists the store to disk, pruning empty entries first.
     *
     * <p>A no-op when loading found the file unsafe to overwrite (newer version or unreadable).
     * Write failures are logged.
     */
    public static void save() {
        // Refusing to write keeps a file from a newer version, or one that could not be read,
        // intact on disk.
        if (!writable) {
            return;
        }
        // Pruning happens on every save, so empty entries never reach the file.
        store.pruneEmpty();
        try {
            jsonStore.save(store);
        } catch (IOException e) {
            LOGGER.error("Could not save {}", jsonStore.file(), e);
        }
    }

    /**
     * Called when the client joins a server. Starts a playtime session for non-LAN, non-Realms
     * servers and then pops the reminder notes toast if the server asks to be reminded.
     */
    public static void onJoin() {
        ServerData server = Minecraft.getInstance().getCurrentServer();
        // LAN worlds and Realms are not tracked; the tracker is left untouched for them.
        if (server == null || server.isLan() || server.isRealm()) {
            return;
        }
        // The address is normalized so different spellings of one server share a playtime record.
        tracker.join(AddressKey.normalize(server.ip));
        save();
        ServerMeta meta = ServerView.meta(server);
        if (meta != null && meta.remindsOnJoin()) {
            Toasts.show(new NotesToast(server.name, meta.notes()));
        }
    }

    /** Called when the client leaves a server. Closes the session. */
    public static void onLeave() {
        // The null check covers ticks and leaves that arrive before init has built the tracker.
        if (tracker != null && tracker.leave()) {
            save();
        }
    }

    /** Called every client tick. Credits playtime and saves when the tracker asks for it. */
    public static void onTick() {
        if (tracker != null && tracker.tick()) {
            save();
        }
    }

    /**
     * On an IOException the previous store stays in use and writable is forced false, so nothing
     * is saved over the unread file.
     */
    private static void loadStore() {
        try {
            JsonStore.LoadResult result = jsonStore.load();
            store = result.store();
            writable = result.writable();
            // Start on the default tab.
            store.view().openDefaultTab();
            // Only the two problem statuses are logged; every other status is silent.
            switch (result.status()) {
                case CORRUPT -> LOGGER.error("{} is unreadable, a copy was saved as {} and an empty list is used",
                        jsonStore.file(), jsonStore.backupFile().getFileName());
                case NEWER_VERSION -> LOGGER.warn("{} was written by a newer ServerListPlus version, changes will not be saved",
                        jsonStore.file());
                default -> {
                }
            }
        } catch (IOException e) {
            LOGGER.error("Could not read {}, changes will not be saved", jsonStore.file(), e);
            writable = false;
        }
    }
}
