package me.bellalio.serverlistplus.core.model;

/**
 * Passive activity data for a server: when it was last played, how long it was
 * played in total.
 *
 * <p>Kept outside {@link ServerMeta} under its own bucket in the store, keyed
 * by normalized address.</p>
 */
public final class Activity {
    private long lastPlayed;
    private long playtimeMs;

    /** When the server was last connected to (epoch millis); 0 if never. */
    public long lastPlayed() {
        return lastPlayed;
    }

    public void setLastPlayed(long lastPlayed) {
        this.lastPlayed = lastPlayed;
    }

    /** Total playtime on this server in milliseconds. */
    public long playtimeMs() {
        return playtimeMs;
    }

    /** Adds a finished session to the playtime. Non-positive durations are ignored. */
    public void addPlaytime(long millis) {
        // A zero or negative session cannot lower the total, so a clock going backwards does no
        // harm.
        if (millis > 0) {
            playtimeMs += millis;
        }
    }
}
