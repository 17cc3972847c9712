/*
 * Orders rows of any type using three accessors given at construction: the server reference, the
 * last-played time and the pin test. Each mode's comparator puts pinned rows first, then applies
 * the mode's key, with unknown keys after known ones. sorted returns a sorted copy, and isSorted
 * checks each adjacent pair against the same comparator.
 */
package me.bellalio.serverlistplus.core.sort;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;

import me.bellalio.serverlistplus.core.query.PlainText;
import me.bellalio.serverlistplus.core.query.ServerRef;

/**
 * Applies the active ordering on top of the manual order: {@link SortMode#MANUAL} only moves the pinned servers to the
 * top, every other mode additionally sorts the rest while keeping the pinned servers on top. Generic over the row type.
 */
public final class ServerSorter<T> {
	private final Function<T, ServerRef> ref;
	private final ToLongFunction<T> lastPlayed;
	private final Predicate<T> pinned;

	public ServerSorter(Function<T, ServerRef> ref, ToLongFunction<T> lastPlayed, Predicate<T> pinned) {
		this.ref = ref;
		this.lastPlayed = lastPlayed;
		this.pinned = pinned;
	}

	public List<T> sorted(List<T> items, SortMode mode) {
		List<T> result = new ArrayList<>(items);
		result.sort(comparator(mode));
		return result;
	}

	public boolean isSorted(List<T> items, SortMode mode) {
		Comparator<T> comparator = comparator(mode);
		for (int i = 1; i < items.size(); i++) {
			if (comparator.compare(items.get(i - 1), items.get(i)) > 0) {return false;}
		}
		return true;
	}

	public boolean isPinned(T item) {
		return pinned.test(item);
	}

	private Comparator<T> comparator(SortMode mode) {
		// Boolean false orders before true, so negating the pin test puts pinned rows first; the
		// stable list sort keeps the input order inside each group.
		Comparator<T> pinnedFirst = Comparator.comparing(item -> !isPinned(item));
		return switch (mode) {
			case MANUAL -> pinnedFirst;
			case NAME -> pinnedFirst.thenComparing(item -> PlainText.of(ref.apply(item).name()));
			case PING -> pinnedFirst.thenComparing(unknownLast(item -> ref.apply(item).ping()));
			// Negating the count makes more players come first: 40 players gives -40, which
			// precedes -5. A negative count marks a server with no query yet.
			case PLAYERS -> pinnedFirst.thenComparing(unknownLast(
					item -> -(long) ref.apply(item).onlinePlayers(),
					item -> ref.apply(item).onlinePlayers() < 0
			));
			case LAST_PLAYED -> pinnedFirst.thenComparing(unknownLast(
					item -> -lastPlayed(item),
					item -> lastPlayed(item) <= 0
			));
		};
	}

	private long lastPlayed(T item) {
		return lastPlayed.applyAsLong(item);
	}

	private static <T> Comparator<T> unknownLast(Function<T, Long> key) {
		return unknownLast(key, item -> key.apply(item) < 0);
	}

	/**
	 * Rows whose unknown test is false sort before true ones, and known rows then compare by key
	 * ascending.
	 */
	private static <T> Comparator<T> unknownLast(Function<T, Long> key, Function<T, Boolean> unknown) {
		return Comparator.<T, Boolean>comparing(unknown).thenComparing(key);
	}
}
