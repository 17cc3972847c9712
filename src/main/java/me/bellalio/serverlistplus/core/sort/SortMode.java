package me.bellalio.serverlistplus.core.sort;

public enum SortMode {
	/** Manual order. */
	MANUAL,
	/** Alphabetical by name. */
	NAME,
	/** Lowest ping first. Servers with no measurement yet sort last. */
	PING,
	/** Most online players first. Servers with no query yet sort last. */
	PLAYERS,
	/** Most recently played first. Servers never played sort last. */
	LAST_PLAYED;

	/** Whether the mode depends on live query data (ping or player count). */
	public boolean isLive() {
		// Only these modes read ping or player count, so only they can change as query results
		// arrive.
		return this == PING || this == PLAYERS;
	}
}
