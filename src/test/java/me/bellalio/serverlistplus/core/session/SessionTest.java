/*
 * Checks TimeFormat and PlaytimeTracker: ago picks the largest whole unit for an elapsed time and
 * hoursAndMinutes splits a duration. The tracker runs on two fake clocks, a monotonic one whose
 * differences become playtime and a wall one that only stamps lastPlayed, and join, tick and leave
 * write both into the Store's activity for the current address.
 */
package me.bellalio.serverlistplus.core.session;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.Test;

import me.bellalio.serverlistplus.core.model.Activity;
import me.bellalio.serverlistplus.core.model.Store;
import me.bellalio.serverlistplus.core.session.TimeFormat.Amount;
import me.bellalio.serverlistplus.core.session.TimeFormat.Unit;

class SessionTest {

    private static final long MIN = 60_000;
    private static final long DAY = 24 * 60 * MIN;

    @Test
    void agoPicksTheLargestWholeUnit() {
        // Under a minute and negative spans give null rather than zero.
        assertNull(TimeFormat.ago(MIN - 1));
        assertNull(TimeFormat.ago(-5 * DAY));
        assertEquals(new Amount(1, Unit.MINUTES), TimeFormat.ago(MIN));
        assertEquals(new Amount(59, Unit.MINUTES), TimeFormat.ago(60 * MIN - 1));
        assertEquals(new Amount(1, Unit.HOURS), TimeFormat.ago(60 * MIN));
        assertEquals(new Amount(23, Unit.HOURS), TimeFormat.ago(DAY - 1));
        assertEquals(new Amount(6, Unit.DAYS), TimeFormat.ago(7 * DAY - 1));
        // 29 days is 4 whole weeks; months start at 30 days, so 364 days is still 12 months, and
        // 730 days is 2 years.
        assertEquals(new Amount(4, Unit.WEEKS), TimeFormat.ago(29 * DAY));
        assertEquals(new Amount(1, Unit.MONTHS), TimeFormat.ago(30 * DAY));
        assertEquals(new Amount(12, Unit.MONTHS), TimeFormat.ago(364 * DAY));
        assertEquals(new Amount(2, Unit.YEARS), TimeFormat.ago(730 * DAY));
        // 7,500,000 ms is 125 minutes, so 2 h 5 min; a negative span gives zeros.
        assertArrayEquals(new long[]{2, 5}, TimeFormat.hoursAndMinutes(7_500_000));
        assertArrayEquals(new long[]{0, 0}, TimeFormat.hoursAndMinutes(-MIN));
    }

    @Test
    void trackerCountsMonotonicTimeAndStampsWallTime() {
        Store store = new Store();
        AtomicLong mono = new AtomicLong(1_000);
        AtomicLong wall = new AtomicLong(500_000);
        PlaytimeTracker tracker = new PlaytimeTracker(store, mono::get, wall::get);
        // With no server joined, tick and leave have nothing to flush and return false.
        assertFalse(tracker.tick());
        assertFalse(tracker.leave());

        // join stamps lastPlayed from the wall clock at once.
        tracker.join("a.com");
        Activity a = store.activity("a.com").orElseThrow();
        assertEquals(500_000, a.lastPlayed());
        // One millisecond short of FLUSH_INTERVAL_MS there is no flush; at exactly the interval,
        // tick adds the elapsed time and restamps lastPlayed.
        mono.addAndGet(PlaytimeTracker.FLUSH_INTERVAL_MS - 1);
        assertFalse(tracker.tick());
        mono.addAndGet(1);
        wall.set(600_000);
        assertTrue(tracker.tick());
        assertEquals(PlaytimeTracker.FLUSH_INTERVAL_MS, a.playtimeMs());
        assertEquals(600_000, a.lastPlayed());

        // Joining another server flushes the first; a wall clock set back does not matter.
        mono.addAndGet(500);
        wall.set(100);
        tracker.join("b.com");
        // The 500 ms since the last flush go to a.com; the wall clock moving back to 100 does not
        // change the count.
        assertEquals(PlaytimeTracker.FLUSH_INTERVAL_MS + 500, a.playtimeMs());
        assertEquals("b.com", tracker.currentServer());
        mono.addAndGet(250);
        // leave adds the 250 ms to b.com and clears the current server.
        assertTrue(tracker.leave());
        assertEquals(250, store.activity("b.com").orElseThrow().playtimeMs());
        assertNull(tracker.currentServer());
        mono.addAndGet(10 * PlaytimeTracker.FLUSH_INTERVAL_MS);
        // After leaving, ticks add nothing however much time passes.
        assertFalse(tracker.tick());
        assertEquals(PlaytimeTracker.FLUSH_INTERVAL_MS + 500, a.playtimeMs());
    }
}
