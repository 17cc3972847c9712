/*
 * Checks ServerSorter, which orders rows by a SortMode with pinned rows first in every mode. It is
 * built from a mapping to ServerRef, a last-played getter and a pin test; here each Row is its own
 * ServerRef and the input list's order stands for the manual order. The tests check that sorted
 * returns a new list, that isSorted agrees with sorted, and where each mode puts unknown values
 * and ties.
 */
package me.bellalio.serverlistplus.core.sort;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import me.bellalio.serverlistplus.core.query.ServerRef;

import org.junit.jupiter.api.Test;

class ServerSorterTest {

    /**
     * Only name, ping, players and lastPlayed vary; address and motd are fixed because ordering
     * does not read them here.
     */
    record Row(String name, long ping, int onlinePlayers, long lastPlayed) implements ServerRef {
        @Override
        public String address() {
            return "h";
        }

        @Override
        public String motd() {
            return "";
        }
    }

    static List<String> names(List<Row> rows) {
        return rows.stream().map(Row::name).toList();
    }

    /**
     * Pins are matched by row name, and the row's own lastPlayed feeds the last-played mode.
     */
    static ServerSorter<Row> sorter(String... pinned) {
        Set<String> pins = Set.of(pinned);
        return new ServerSorter<>(row -> row, Row::lastPlayed, row -> pins.contains(row.name()));
    }

    @Test
    void pinnedFirstInEveryModeAndManualKeepsTheRest() {
        List<Row> rows = List.of(new Row("c", 5, 1, 1), new Row("P2", -1, -1, 0), new Row("a", 9, 9, 9),
                new Row("P1", 1, 50, 50));
        ServerSorter<Row> sorter = sorter("P1", "P2");
        // Pinned servers keep their manual order among themselves in manual mode
        assertEquals(List.of("P2", "P1", "c", "a"), names(sorter.sorted(rows, SortMode.MANUAL)));
        assertEquals(List.of("P1", "P2", "a", "c"), names(sorter.sorted(rows, SortMode.NAME)));
        // Among pinned rows P2 has no ping (-1) and goes after P1; among the rest c (5) beats a
        // (9).
        assertEquals(List.of("P1", "P2", "c", "a"), names(sorter.sorted(rows, SortMode.PING)));
        assertEquals(List.of("P1", "P2", "a", "c"), names(sorter.sorted(rows, SortMode.PLAYERS)));
        // P1 (50) beats P2 (0, never played); a (9) beats c (1).
        assertEquals(List.of("P1", "P2", "a", "c"), names(sorter.sorted(rows, SortMode.LAST_PLAYED)));
        assertEquals(List.of("c", "P2", "a", "P1"), names(rows), "the caller's list is untouched");

        // For every mode the sorted output passes isSorted and the original input fails it.
        for (SortMode mode : SortMode.values()) {
            assertTrue(sorter.isSorted(sorter.sorted(rows, mode), mode), mode.name());
            assertFalse(sorter.isSorted(rows, mode), mode.name());
        }
        assertTrue(sorter.isSorted(List.of(), SortMode.NAME));
        // With no pins, manual mode accepts any order.
        assertTrue(sorter().isSorted(List.of(new Row("b", 1, 1, 1), new Row("a", 1, 1, 1)), SortMode.MANUAL));
    }

    @Test
    void sortKeysWithUnknownValuesLast() {
        ServerSorter<Row> sorter = sorter();
        // Names: formatting codes and MiniText tags are ignored, case does not count
        List<Row> named = List.of(new Row("§cZed", 0, 0, 0), new Row("<bold>beta</bold>", 0, 0, 0),
                new Row("Alpha", 0, 0, 0));
        // § codes and tags are stripped, giving alpha, beta, zed.
        assertEquals(List.of("Alpha", "<bold>beta</bold>", "§cZed"), names(sorter.sorted(named, SortMode.NAME)));

        // Ping: lowest first, no measurement (-1) last; ties keep the manual order
        List<Row> pinged = List.of(new Row("none", -1, 0, 0), new Row("slow", 300, 0, 0),
                new Row("zero", 0, 0, 0), new Row("tie", 300, 0, 0));
        // "slow" and "tie" share 300 and keep their input order.
        assertEquals(List.of("zero", "slow", "tie", "none"), names(sorter.sorted(pinged, SortMode.PING)));

        // Players: most first, an empty server before one not queried yet; no overflow at the edges
        List<Row> players = List.of(new Row("unknown", 0, -1, 0), new Row("empty", 0, 0, 0),
                new Row("min", 0, Integer.MIN_VALUE, 0), new Row("max", 0, Integer.MAX_VALUE, 0),
                new Row("two", 0, 2, 0));
        // Integer.MAX_VALUE is first and Integer.MIN_VALUE sorts even after the unknown -1.
        assertEquals(List.of("max", "two", "empty", "unknown", "min"),
                names(sorter.sorted(players, SortMode.PLAYERS)));

        // Last played: most recent first, zero or below counts as never played and sorts after
        List<Row> played = List.of(new Row("never", 0, 0, 0), new Row("negative", 0, 0, -5),
                new Row("old", 0, 0, 10), new Row("recent", 0, 0, 1_000));
        List<String> byLastPlayed = names(sorter.sorted(played, SortMode.LAST_PLAYED));
        assertEquals(List.of("recent", "old"), byLastPlayed.subList(0, 2));
        // The order between "never" and "negative" is not fixed, so only the set is compared.
        assertEquals(Set.of("never", "negative"), Set.copyOf(byLastPlayed.subList(2, 4)));

        // Only ping and players count as live modes.
        assertTrue(SortMode.PING.isLive() && SortMode.PLAYERS.isLive());
        assertFalse(SortMode.NAME.isLive() || SortMode.MANUAL.isLive() || SortMode.LAST_PLAYED.isLive());
    }
}
