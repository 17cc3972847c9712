/*
 * Checks the search language: Query.parse turns the text into terms that are matched against a
 * ServerRef, optional ServerMeta, a function that resolves folder ids to names, and the current
 * time. The helpers name only folder "f1" and fix the clock at NOW, so plain text, quoting and
 * negation can be checked along with metadata, live, duration and domain terms. A running rule is
 * that a prefixed term with a value it cannot use falls back to plain text, never to a term that
 * matches everything.
 */
package me.bellalio.serverlistplus.core.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import me.bellalio.serverlistplus.core.model.ServerMeta;

import org.junit.jupiter.api.Test;

class QueryTest {

    static final long HOUR = 3_600_000L;
    static final long DAY = 24 * HOUR;
    /**
     * A thousand days keeps lastPlayed values a few days before NOW well above zero, which the
     * queries treat as never played.
     */
    static final long NOW = 1_000 * DAY;

    record Ref(String name, String address, String motd, long ping, int onlinePlayers, Status status,
               long lastPlayed, long playtimeMs) implements ServerRef {
        /**
         * Short form: no ping or player count (-1), status UNKNOWN, never played and no playtime.
         */
        Ref(String name, String address, String motd) {
            this(name, address, motd, -1, -1, Status.UNKNOWN, 0, 0);
        }
    }

    /**
     * Every query runs with only folder "f1" resolvable, named "Survival Games", and with time
     * fixed at NOW.
     */
    static boolean matches(String query, ServerRef server, ServerMeta meta) {
        return Query.parse(query).matches(server, meta, Map.of("f1", "Survival Games")::get, NOW);
    }

    /**
     * A null meta stands for a server with no stored metadata.
     */
    static boolean matches(String query, ServerRef server) {
        return matches(query, server, null);
    }

    @Test
    void textTermsQuotesAndNegation() {
        Ref lobby = new Ref("§6Lobby", "play.example.example", "<red>Best</red> survival two");
        ServerMeta meta = new ServerMeta();
        meta.setNotes("Secret base at spawn");

        assertTrue(matches("lobby", lobby)); // formatting codes stripped, case ignored
        assertTrue(matches("BEST survival", lobby)); // MiniText tags stripped; terms are AND-ed
        assertFalse(matches("best creative", lobby));
        assertTrue(matches("example.example", lobby)); // the address
        assertTrue(matches("\"survival two\"", lobby)); // quotes group words
        assertFalse(matches("\"two survival\"", lobby));
        assertTrue(matches("\"survival tw", lobby)); // an unclosed quote protects the rest
        assertFalse(matches("secret", lobby)); // notes are searched only with metadata
        assertTrue(matches("secret", lobby, meta));
        assertFalse(matches("-lobby", lobby));
        assertTrue(matches("-creative lobby", lobby));

        // A lone "-" searches for "-"; ":x" is text; an unknown prefix is text over the whole token
        assertTrue(matches("-", new Ref("a-b", "h", "")));
        // A lone "-" is not a negation, so text without a dash fails.
        assertFalse(matches("-", new Ref("ab", "h", "")));
        assertTrue(matches(":x", new Ref("a:x", "h", "")));
        assertTrue(matches("color:red", new Ref("color:red", "h", "")));
        // The unknown prefix is matched as part of the text, so "red" alone is not enough.
        assertFalse(matches("color:red", new Ref("red", "h", "")));

        // Blank or null input gives the shared EMPTY instance, which matches any server even with
        // no metadata.
        assertSame(Query.EMPTY, Query.parse("   "));
        assertSame(Query.EMPTY, Query.parse(null));
        assertSame(Query.EMPTY, Query.parse("\"\" §r"), "tokens that normalise to nothing are dropped");
        assertTrue(Query.EMPTY.matches(lobby, null, id -> null, NOW));
        // A quoted part keeps its space inside one token and loses its quotes; a run of spaces
        // gives no empty token.
        assertEquals(List.of("tag:a b", "c"), Query.tokenize("tag:\"a b\"  c"));
    }

    @Test
    void metadataTerms() {
        Ref server = new Ref("Alpha", "a.example", "");
        ServerMeta meta = new ServerMeta();
        meta.setTags(List.of("PvP", "Modded"));
        meta.addToFolder("f1");
        meta.addToFolder("gone"); // its name resolves to null
        meta.setNotes("bring food");
        meta.setPinnedIn("f1", true);
        meta.setHiddenInAll(true);

        assertTrue(matches("tag:pv", server, meta)); // a tag starting with the value
        assertFalse(matches("tag:vp", server, meta));
        assertTrue(matches("TAG:MOD", server, meta));
        assertTrue(matches("folder:games", server, meta)); // a folder name containing the value
        assertFalse(matches("folder:creative", server, meta));
        assertTrue(matches("note:food notes:bring", server, meta));
        // has: and is: terms accept both singular and plural words (note, notes, tag, tags,
        // folder, folders).
        assertTrue(matches("has:note has:tags has:folder is:pinned is:hidden", server, meta));
        assertSame(Query.EMPTY, Query.parse("tag: folder: note:"), "half-typed terms are dropped");

        ServerMeta empty = new ServerMeta();
        // Each metadata term fails on empty metadata and without metadata; its negation matches
        // without metadata and fails when the metadata has it.
        for (String term : List.of("tag:pv", "folder:games", "note:food", "has:notes", "has:tag", "has:folders",
                "is:pinned", "is:hidden")) {
            assertFalse(matches(term, server, empty), term);
            assertFalse(matches(term, server), term + " without metadata");
            assertTrue(matches("-" + term, server), "-" + term + " without metadata");
            assertFalse(matches("-" + term, server, meta), "-" + term);
        }
        assertFalse(matches("has:color", new Ref("x", "h", "")), "an unknown has: is text");

        // Only a positive is:hidden term, in any case, asks for hidden servers; a negated term or
        // the bare word does not.
        assertTrue(Query.parse("is:Hidden alpha").wantsHidden());
        assertFalse(Query.parse("-is:hidden").wantsHidden());
        assertFalse(Query.parse("hidden").wantsHidden());
    }

    @Test
    void liveTermsDoNotMatchUnknownData() {
        Ref online = new Ref("A", "h", "", 40, 3, ServerRef.Status.ONLINE, 0, 0);
        Ref empty = new Ref("B", "h", "", 120, 0, ServerRef.Status.ONLINE, 0, 0);
        Ref unknown = new Ref("C", "h", "");
        Ref offline = new Ref("D", "h", "", -1, -1, ServerRef.Status.OFFLINE, 0, 0);

        assertTrue(matches("ping:<100 players:>0 is:online", online));
        // A ping of 120 fails <100, and a bare number and '=' both compare for equality.
        assertFalse(matches("ping:<100", empty));
        assertTrue(matches("ping:>100 ping:120 ping:=120", empty));
        assertTrue(matches("players:0 players:<1", empty));
        assertFalse(matches("ping:< 50", online), "whitespace splits the token");
        assertTrue(matches("ping:\"< 50\"", online), "a quoted space after the operator is trimmed");
        // Unknown ping, players or status satisfy no comparison, so each negation matches.
        for (String term : List.of("ping:<1000", "ping:>-5", "players:<100", "is:online", "is:offline")) {
            assertFalse(matches(term, unknown), term);
            assertTrue(matches("-" + term, unknown), "-" + term);
        }
        assertTrue(matches("is:offline -is:online", offline));
        assertFalse(matches("is:offline", online));

        // An unusable value makes the token plain text, never "matches all"
        assertFalse(matches("ping:fast", online));
        assertTrue(matches("ping:fast", new Ref("ping:fast", "h", "")));
        // A lone or doubled operator is not a usable value, so the token becomes text and fails.
        assertFalse(matches("players:>", online));
        assertFalse(matches("players:<<3", online));
    }

    @Test
    void durationTerms() {
        // Last played exactly three days before NOW, with 30 minutes of playtime.
        Ref veteran = new Ref("A", "h", "", -1, -1, ServerRef.Status.UNKNOWN, NOW - 3 * DAY, 30 * 60_000L);
        Ref never = new Ref("B", "h", "");

        // "m" and "min" both mean minutes, and a bare value compares for equality.
        assertTrue(matches("played:30m played:30min played:>29m played:<1h", veteran));
        assertFalse(matches("played:31m", veteran)); // '=' is exact milliseconds
        // The units h, d, w, mo and y are all accepted; three days back is 72 hours, so >71h
        // holds.
        assertTrue(matches("last:<7d last:>2d last:>71h last:<1w last:<1mo last:<1y", veteran));
        assertFalse(matches("last:<3d", veteran)); // exactly three days ago is not less
        // playtime: is another name for played:, and the space after the operator inside quotes is
        // trimmed.
        assertTrue(matches("playtime:\"> 29m\"", veteran));
        assertFalse(matches("played:>1mo", veteran)); // mo is a month, not a minute
        assertTrue(matches("played:>1m", veteran));

        // lastPlayed 0 is "never": last: does not match, its negation does; played: compares 0
        assertFalse(matches("last:>0", never));
        // No lastPlayed means even a negated, huge bound matches.
        assertTrue(matches("-last:<999y", never));
        assertTrue(matches("played:0 played:<1m", never));

        // Mistyped durations fall back to text instead of matching everything
        assertFalse(matches("played:5", never), "a bare non-zero number has no unit");
        assertFalse(matches("played:>99999999999999999999d", never));
        // The two bounds sit either side of the point where years times a year in milliseconds no
        // longer fits in a long; past it the term is text.
        assertFalse(matches("played:<292471209y", never), "overflowing products are rejected");
        assertTrue(matches("played:<292471208y", never));
        // An unknown unit makes the term text.
        assertFalse(matches("last:<7x", veteran));
    }

    @Test
    void domainTerms() {
        // host drops the port and trailing dots and lower-cases; a bracket is kept, while an
        // unclosed bracket or a bare IPv6 address is left as is.
        assertEquals("play.example.example", Query.host("Play.Example.Example.:25565"));
        assertEquals("[::1]", Query.host("[::1]:25565"));
        assertEquals("[::1", Query.host("[::1"));
        assertEquals("::1", Query.host("::1"));
        assertEquals("10.0.0.1", Query.host("10.0.0.1..:1"));

        // A domain matches itself or a subdomain at a dot boundary; '*' stands for any run of
        // characters, including none before "-eu" and not a missing dot.
        assertTrue(Query.domainMatches("a.example.example", "example.example"));
        assertTrue(Query.domainMatches("example.example", "example.example"));
        assertFalse(Query.domainMatches("otherexample.example", "example.example"));
        assertTrue(Query.domainMatches("x.example", "*.example"));
        assertFalse(Query.domainMatches("example", "*.example"));
        assertFalse(Query.domainMatches("axb", "a.b"), "dots are literal");
        assertFalse(Query.domainMatches("axb", "a.*"));
        assertTrue(Query.domainMatches("mc-eu.net", "mc*.net"));

        Ref server = new Ref("S", "Hub.Example.Example.:25566", "");
        assertTrue(matches("domain:example.example host:hub.example.example", server));
        // "ub.example.example" does not start at a dot in "hub.example.example", so domain: fails.
        assertFalse(matches("domain:ub.example.example", server));
        assertTrue(matches("-domain:other.example", server));
        // A bracketed IPv6 host works as a domain value.
        assertTrue(matches("domain:[::1]", new Ref("S", "[::1]:25565", "")));
    }
}
