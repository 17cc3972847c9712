package me.bellalio.serverlistplus.core.query;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.bellalio.serverlistplus.core.model.ServerMeta;

/**
 * A free-text list query: whitespace-separated terms, AND-ed together, double quotes group
 * multi-word terms. A leading {@code -} negates a single term.
 *
 * <ul>
 *   <li>bare word — substring over name, address, MOTD and notes</li>
 *   <li>{@code tag:x} — a tag starting with {@code x} (case-insensitive)</li>
 *   <li>{@code folder:x} — a folder whose name contains {@code x}</li>
 *   <li>{@code note:x} / {@code notes:x} — text contained in the notes</li>
 *   <li>{@code has:note}, {@code has:tag}, {@code has:folder} — metadata present</li>
 *   <li>{@code is:pinned}, {@code is:hidden}, {@code is:online}, {@code is:offline}</li>
 *   <li>{@code domain:x} — the hostname equals {@code x} or is a subdomain of it
 *       ({@code example.example} matches {@code a.example.example} but not {@code otherexample.example});
 *       trailing dot ignored, any port dropped, bare IPs allowed; {@code *} wildcards apply:
 *       {@code domain:*.example}</li>
 *   <li>{@code ping:30} / {@code ping:<100} / {@code ping:>20} — latency; {@code =30} is implied</li>
 *   <li>{@code players:3} / {@code players:>0} / {@code players:<2} — count of players currently on</li>
 *   <li>{@code played:30m} / {@code played:>2h} / {@code played:>1y} — time played on this server;
 *       units {@code m}in {@code h}our {@code d}ay {@code w}eek {@code mo}nth {@code y}ear</li>
 *   <li>{@code last:<7d} — time since the last visit (same units)</li>
 * </ul>
 *
 * <p>Terms are normalised at parse time, the current time can be passed in, and folder names are
 * resolved through a callback.
 */
public final class Query {

    public static final Query EMPTY = new Query(List.of());

    private final List<Term> terms;

    private Query(List<Term> terms) {
        this.terms = terms;
    }

    public boolean isEmpty() {
        return terms.isEmpty();
    }

    /** Whether the query asks for hidden servers with a non-negated {@code is:hidden}. */
    public boolean wantsHidden() {
        return terms.stream().anyMatch(term -> term.kind == Term.Kind.HIDDEN && !term.negated);
    }

    public boolean matches(ServerRef server, ServerMeta meta, Function<String, String> folderName) {
        return matches(server, meta, folderName, System.currentTimeMillis());
    }

    public boolean matches(ServerRef server, ServerMeta meta, Function<String, String> folderName, long now) {
        for (Term term : terms) {
            if (term.matches(server, meta, folderName, now) == term.negated) {
                return false; // a positive term that missed, or a negated term that hit
            }
        }
        return true;
    }

    public static Query parse(String input) {
        if (input == null || input.isBlank()) {
            return EMPTY;
        }
        List<Term> terms = new ArrayList<>();
        for (String token : tokenize(input)) {
            // A lone "-" is not negation; it stays a text term searching for "-".
            boolean negated = token.length() > 1 && token.startsWith("-");
            String body = negated ? token.substring(1) : token;
            Term term = Term.of(body, negated);
            if (term != null) {
                terms.add(term);
            }
        }
        // When every token is dropped, the shared EMPTY is returned, so isEmpty() reports no
        // usable terms.
        return terms.isEmpty() ? EMPTY : new Query(List.copyOf(terms));
    }

    /** Whitespace splits, double quotes protect; quotes are toggles and do not survive. */
    static List<String> tokenize(String input) {
        List<String> tokens = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            // Quotes only toggle and can open mid-token, so tag:"a b" becomes the single token
            // "tag:a b". An unclosed quote protects the rest of the input.
            if (c == '"') {
                quoted = !quoted;
            } else if (Character.isWhitespace(c) && !quoted) {
                if (!current.isEmpty()) {
                    tokens.add(current.toString());
                }
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        if (!current.isEmpty()) {
            tokens.add(current.toString());
        }
        return tokens;
    }

    /** Lowercased, formatting codes removed by the shared {@link PlainText} rule. */
    static String normalize(String text) {
        return PlainText.of(text);
    }

    /** A single comparison: bare {@code x}, or explicit {@code <x} / {@code >x} / {@code =x}. */
    private record Comparison(char operator, long number) {

        /** Unit suffix to millisecond multiplier; d is 24h, not a calendar day. */
        private static final long MINUTE = 60_000L;
        private static final long HOUR = 3_600_000L;
        private static final long DAY = 86_400_000L;
        private static final long WEEK = 7 * DAY;
        private static final long MONTH = 30 * DAY;
        private static final long YEAR = 365 * DAY;

        /** {@code 3h} or {@code 7d} — shared by {@code last:} and {@code played:}. */
        private static final Pattern DURATION = Pattern.compile("(\\d+)\\s*(min|mo|m|h|d|w|y)?");

        static Comparison parse(String value) {
            if (value.isEmpty()) {
                return null;
            }
            char first = value.charAt(0);
            // With no explicit operator the whole value is the number: "30" gives ('=', 30), and
            // "<100" gives ('<', 100).
            char operator = first == '<' || first == '>' || first == '=' ? first : '=';
            String digits = operator == first ? value.substring(1) : value;
            try {
                return new Comparison(operator, Long.parseLong(digits.trim()));
            } catch (NumberFormatException e) {
                return null;
            }
        }

        static Comparison parseDuration(String value) {
            if (value.isEmpty()) {
                return null;
            }
            char first = value.charAt(0);
            char operator = first == '<' || first == '>' || first == '=' ? first : '=';
            // Only the text after an explicit operator is trimmed, so "< 7d" parses.
            Matcher matcher = DURATION.matcher(operator == first ? value.substring(1).trim() : value);
            if (!matcher.matches()) {
                return null;
            }
            long amount;
            try {
                amount = Long.parseLong(matcher.group(1));
            } catch (NumberFormatException e) {
                return null; // 99999999999999999999d is a mistyped duration, not a filter that matches all
            }
            String unit = matcher.group(2);
            if (unit == null) {
                // A bare number without a unit is only accepted as 0, whose multiplier does not matter
                return amount == 0 ? new Comparison(operator, 0L) : null;
            }
            long multiplier = switch (unit) {
                case "m", "min" -> MINUTE;
                case "h" -> HOUR;
                case "d" -> DAY;
                case "w" -> WEEK;
                case "mo" -> MONTH;
                // The pattern admits only "y" here.
                default -> YEAR;
            };
            // Rejects amounts whose product would overflow, for example more than 292471208 years.
            if (amount > Long.MAX_VALUE / multiplier) {
                return null; // a mistyped term is ignored, not "matches everything"
            }
            // Example: "2h" gives 2 * 3,600,000 = 7,200,000 ms.
            return new Comparison(operator, amount * multiplier);
        }

        /**
         * '=' compares exact milliseconds, so played:30m matches only exactly 1,800,000 ms.
         */
        boolean test(long actual) {
            return switch (operator) {
                case '<' -> actual < number;
                case '>' -> actual > number;
                default -> actual == number;
            };
        }
    }

    private record Term(Term.Kind kind, String value, boolean negated) {

        enum Kind {TEXT, TAG, FOLDER, NOTE, HAS_NOTES, HAS_TAGS, HAS_FOLDER, PINNED, HIDDEN,
            ONLINE, OFFLINE, PING, PLAYERS, PLAYED, LAST, DOMAIN}

        static Term of(String body, boolean negated) {
            int colon = body.indexOf(':');
            // A colon at index 0 (":x") is not a prefix, so the token is searched as text.
            if (colon > 0) {
                String prefix = body.substring(0, colon).toLowerCase(Locale.ROOT);
                // The value is normalised like the data it is compared with, so "is:Online" and
                // "tag:PvP" still match.
                String value = normalize(body.substring(colon + 1));
                switch (prefix) {
                    case "tag":
                        return value.isEmpty() ? null : new Term(Kind.TAG, value, negated);
                    case "folder":
                        return value.isEmpty() ? null : new Term(Kind.FOLDER, value, negated);
                    case "note", "notes":
                        return value.isEmpty() ? null : new Term(Kind.NOTE, value, negated);
                    case "has":
                        switch (value) {
                            case "note", "notes":
                                return new Term(Kind.HAS_NOTES, "", negated);
                            case "tag", "tags":
                                return new Term(Kind.HAS_TAGS, "", negated);
                            case "folder", "folders":
                                return new Term(Kind.HAS_FOLDER, "", negated);
                            default:
                                break;
                        }
                        break;
                    case "is":
                        switch (value) {
                            case "pinned":
                                return new Term(Kind.PINNED, "", negated);
                            case "hidden":
                                return new Term(Kind.HIDDEN, "", negated);
                            case "online":
                                return new Term(Kind.ONLINE, "", negated);
                            case "offline":
                                return new Term(Kind.OFFLINE, "", negated);
                            default:
                                break;
                        }
                        break;
                    case "ping":
                        // The raw value is stored and parsed again in matches(), which does no
                        // null check. PING, PLAYERS, PLAYED and LAST terms must only be built once
                        // parsing has succeeded.
                        if (Comparison.parse(value) != null) {
                            return new Term(Kind.PING, value, negated);
                        }
                        break;
                    case "players":
                        if (Comparison.parse(value) != null) {
                            return new Term(Kind.PLAYERS, value, negated);
                        }
                        break;
                    case "played", "playtime":
                        if (Comparison.parseDuration(value) != null) {
                            return new Term(Kind.PLAYED, value, negated);
                        }
                        break;
                    case "last":
                        if (Comparison.parseDuration(value) != null) {
                            return new Term(Kind.LAST, value, negated);
                        }
                        break;
                    case "domain", "host":
                        return value.isEmpty() ? null : new Term(Kind.DOMAIN, value, negated);
                    default:
                        break;
                }
            }
            // unknown prefix or unusable value: the whole token is treated as free text
            String value = normalize(body);
            return value.isEmpty() ? null : new Term(Kind.TEXT, value, negated);
        }

        boolean matches(ServerRef server, ServerMeta meta, Function<String, String> folderName, long now) {
            return switch (kind) {
                // Name, address and MOTD are searched even without metadata. Notes are searched
                // only when meta exists.
                case TEXT -> normalize(server.name()).contains(value)
                        || normalize(server.address()).contains(value)
                        || normalize(server.motd()).contains(value)
                        || meta != null && normalize(meta.notes()).contains(value);
                case TAG -> meta != null && meta.tags().stream().anyMatch(tag -> normalize(tag).startsWith(value));
                // The folderName callback may return null for an id; those folders are skipped.
                case FOLDER -> meta != null && meta.folderIds().stream()
                        .map(folderName)
                        .anyMatch(name -> name != null && normalize(name).contains(value));
                case NOTE -> meta != null && normalize(meta.notes()).contains(value);
                case HAS_NOTES -> meta != null && !meta.notes().isBlank();
                case HAS_TAGS -> meta != null && !meta.tags().isEmpty();
                case HAS_FOLDER -> meta != null && !meta.folderIds().isEmpty();
                case PINNED -> meta != null && meta.isPinnedAnywhere();
                case HIDDEN -> meta != null && meta.hiddenInAll();
                case ONLINE -> server.status() == ServerRef.Status.ONLINE;
                case OFFLINE -> server.status() == ServerRef.Status.OFFLINE;
                // Without a measurement the term does not match
                case PING -> server.ping() >= 0 && Comparison.parse(value).test(server.ping());
                case PLAYERS -> server.onlinePlayers() >= 0
                        && Comparison.parse(value).test(server.onlinePlayers());
                case DOMAIN -> domainMatches(host(server.address()), value);
                // There is no unknown guard here, so a playtime of 0 still takes part in the
                // comparison.
                case PLAYED -> Comparison.parseDuration(value).test(server.playtimeMs());
                // A lastPlayed of 0 means never visited. The elapsed time is taken against the
                // passed-in now.
                case LAST -> server.lastPlayed() > 0
                        && Comparison.parseDuration(value).test(now - server.lastPlayed());
            };
        }
    }

    /**
     * The hostname of a server address — already normalised, so lowercase, with the port dropped
     * ({@code [v6]:25565} keeps the brackets, a port on a colon-free name is trimmed) and, outside
     * brackets, the trailing dot of the absolute DNS form ignored.
     */
    static String host(String address) {
        String value = normalize(address).trim();
        if (value.startsWith("[")) {
            int end = value.indexOf(']');
            // An unclosed bracket keeps the whole value. A bracketed host returns before the
            // trailing-dot loop.
            return end < 0 ? value : value.substring(0, end + 1);
        } else if (value.indexOf(':') == value.lastIndexOf(':')) {
            // bare IPv6 keeps its colons; only host:port has exactly one
            int colon = value.indexOf(':');
            if (colon >= 0) {
                value = value.substring(0, colon);
            }
        }
        // Strips any number of trailing dots, not just one.
        while (value.endsWith(".")) {
            value = value.substring(0, value.length() - 1);
        }
        return value;
    }

    /** Without a wildcard the host must equal the pattern or be a dotted subdomain of it. */
    static boolean domainMatches(String host, String pattern) {
        if (pattern.contains("*")) {
            StringBuilder regex = new StringBuilder();
            // The limit of -1 keeps empty edge parts, so "*.example" yields ["", ".example"] and
            // the leading star survives.
            for (String part : pattern.split("\\*", -1)) {
                if (!regex.isEmpty()) {
                    regex.append(".*");
                }
                // Quoting keeps literal dots from acting as regex wildcards.
                regex.append(Pattern.quote(part));
            }
            // The regex must cover the whole host, and with a star no subdomain rule applies:
            // "*.example" does not match "example".
            return host.matches(regex.toString());
        }
        // The leading dot stops "otherexample.example" from matching "example.example".
        return host.equals(pattern) || host.endsWith("." + pattern);
    }
}
