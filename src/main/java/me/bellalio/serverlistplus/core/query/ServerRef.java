package me.bellalio.serverlistplus.core.query;

/**
 * What a query can read about a server: identity plus live data. Terms reading live data do not
 * match while that data is unknown.
 */
public interface ServerRef {

    /**
     * UNKNOWN is the default status.
     */
    enum Status {UNKNOWN, ONLINE, OFFLINE}

    String name();

    String address();

    String motd();

    /** Round-trip latency in ms, or -1 if unknown. */
    default long ping() { return -1; }

    /** Current player count, or -1 if unknown. */
    default int onlinePlayers() { return -1; }

    /**
     * While the status is UNKNOWN, neither is:online nor is:offline matches.
     */
    default Status status() { return Status.UNKNOWN; }

    /** Wall-clock millis of the last visit, or 0 if unknown. */
    default long lastPlayed() { return 0; }

    /** Accumulated playtime on this server in ms. */
    default long playtimeMs() { return 0; }
}
