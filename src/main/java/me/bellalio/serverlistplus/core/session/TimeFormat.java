package me.bellalio.serverlistplus.core.session;

/** Expresses elapsed times in whole units. */
public final class TimeFormat {

    private static final long MINUTE = 60_000;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    private static final long WEEK = 7 * DAY;
    /**
     * Fixed 30-day months and 365-day years, the same lengths the query units use.
     */
    private static final long MONTH = 30 * DAY;
    private static final long YEAR = 365 * DAY;

    /** The unit a count is expressed in. */
    public enum Unit { MINUTES, HOURS, DAYS, WEEKS, MONTHS, YEARS }

    /** A count plus the unit it is counted in, so callers decide how to phrase it. */
    public record Amount(long value, Unit unit) {
    }

    private TimeFormat() {
    }

    /** The largest unit the elapsed time fits into, floored; {@code null} under one minute. */
    public static Amount ago(long elapsedMs) {
        // Negative elapsed times also yield null.
        if (elapsedMs < MINUTE) {
            return null;
        }
        if (elapsedMs < HOUR) {
            return new Amount(elapsedMs / MINUTE, Unit.MINUTES);
        }
        if (elapsedMs < DAY) {
            return new Amount(elapsedMs / HOUR, Unit.HOURS);
        }
        if (elapsedMs < WEEK) {
            return new Amount(elapsedMs / DAY, Unit.DAYS);
        }
        if (elapsedMs < MONTH) {
            // Floored: 29 days gives 4 WEEKS.
            return new Amount(elapsedMs / WEEK, Unit.WEEKS);
        }
        if (elapsedMs < YEAR) {
            // 364 days gives 12 MONTHS, because 364 / 30 floors to 12.
            return new Amount(elapsedMs / MONTH, Unit.MONTHS);
        }
        return new Amount(elapsedMs / YEAR, Unit.YEARS);
    }

    /** {@code {hours, minutes}} — the minutes are the remainder of the hour; negative input counts as 0. */
    public static long[] hoursAndMinutes(long playtimeMs) {
        long minutes = Math.max(0, playtimeMs) / MINUTE;
        // Example: 7,500,000 ms is 125 minutes, giving {2, 5}.
        return new long[]{minutes / 60, minutes % 60};
    }
}
