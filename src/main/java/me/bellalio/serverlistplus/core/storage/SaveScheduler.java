package me.bellalio.serverlistplus.core.storage;

/**
 * Turns a burst of mutations into one save. Every mutation marks the scheduler dirty; the save runs at the first
 * {@link #tick} at least {@code delayMs} after the beginning of the dirty period. Further mutations do not extend the
 * delay. {@link #flush} saves immediately if anything is dirty.
 */
public final class SaveScheduler {
	private final long delayMs;
	private final Runnable save;
	/**
	 * A value of -1 means clean. Any value of zero or more is the time the current dirty period
	 * began.
	 */
	private long dirtySince = -1L;

	public SaveScheduler(long delayMs, Runnable save) {
		this.delayMs = delayMs;
		this.save = save;
	}

	/** A mutation happened. A dirty period already in progress keeps its old deadline (no push-back). */
	public void markDirty(long now) {
		if (dirtySince < 0) {dirtySince = now;}
	}

	public boolean isDirty() {
		return dirtySince >= 0;
	}

	/** Call per frame tick: writes when the dirty period is older than the delay. */
	public void tick(long now) {
		// The deadline counts from the first mutation, so a steady stream of changes still saves
		// every delayMs.
		if (dirtySince >= 0 && now - dirtySince >= delayMs) {flush();}
	}

	/** Writes NOW if there is anything dirty. */
	public void flush() {
		if (dirtySince < 0) {return;}
		// This is cleared before the save runs, so a mutation made during the save starts a new
		// dirty period.
		dirtySince = -1;
		save.run();
	}
}
