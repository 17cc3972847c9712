package me.bellalio.serverlistplus.core.session;

import java.util.function.LongSupplier;

import me.bellalio.serverlistplus.core.model.Activity;
import me.bellalio.serverlistplus.core.model.Store;

/**
 * Accumulates time spent on the current server into {@link Activity}.
 *
 * <p>Time is flushed on a server change ({@link #join}/{@link #leave}) or by the periodic
 * {@link #tick}.
 */
public final class PlaytimeTracker {

    public static final long FLUSH_INTERVAL_MS = 60_000;

    private final Store store;
    /**
     * Durations use the monotonic clock so wall-clock changes cannot distort playtime. Only the
     * lastPlayed timestamps use wall time.
     */
    private final LongSupplier monotonicMillis;
    private final LongSupplier wallMillis;

    private String server;
    /**
     * Monotonic time at which the not-yet-flushed interval started.
     */
    private long counted;

    public PlaytimeTracker(Store store, LongSupplier monotonicMillis, LongSupplier wallMillis) {
        this.store = store;
        this.monotonicMillis = monotonicMillis;
        this.wallMillis = wallMillis;
    }

    /** The server playtime is currently being counted against, or null. */
    public String currentServer() {
        return server;
    }

    /** Starts counting against {@code key}, flushing any previous server first. */
    public void join(String key) {
        // Flushes the previous server's time against the old key before server is reassigned.
        leave();
        server = key;
        counted = monotonicMillis.getAsLong();
        // entered, so roughly now
        store.activityOrCreate(key).setLastPlayed(wallMillis.getAsLong());
    }

    /** Flushes only once {@link #FLUSH_INTERVAL_MS} has passed since the last flush. */
    public boolean tick() {
        if (server == null || monotonicMillis.getAsLong() - counted < FLUSH_INTERVAL_MS) {
            return false;
        }
        flush();
        return true;
    }

    public boolean leave() {
        if (server == null) {
            return false;
        }
        flush();
        // Cleared only after flush(), which needs server to find the Activity.
        server = null;
        return true;
    }

    private void flush() {
        long now = monotonicMillis.getAsLong();
        Activity activity = store.activityOrCreate(server);
        activity.addPlaytime(now - counted);
        activity.setLastPlayed(wallMillis.getAsLong());
        // Reuses the same reading as the added playtime, so no milliseconds are lost or counted
        // twice between flushes.
        counted = now;
    }
}
