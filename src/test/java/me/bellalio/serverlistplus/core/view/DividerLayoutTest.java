/*
 * Tests DividerLayout, which merges a server list with dividers into rows: a divider line sits
 * above the first server whose key matches its anchor, and dividers whose anchor is missing or
 * null go after every server in list order. It also tests nextAnchor, which returns the key of the
 * server after a given one.
 */
package me.bellalio.serverlistplus.core.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import me.bellalio.serverlistplus.core.model.Divider;
import me.bellalio.serverlistplus.core.view.DividerLayout.Line;
import me.bellalio.serverlistplus.core.view.DividerLayout.Row;
import me.bellalio.serverlistplus.core.view.DividerLayout.Server;

import org.junit.jupiter.api.Test;

class DividerLayoutTest {

    /** Servers are "key/name" strings keyed by what precedes the slash. */
    static final Function<String, String> KEY = server -> server.substring(0, server.indexOf('/'));

    @Test
    void linesGoAboveTheirAnchorOnceAndLeftoversSinkToTheEnd() {
        Divider first = new Divider("all", "b");
        Divider second = new Divider("all", "b");
        Divider lost = new Divider("all", "gone");
        Divider top = new Divider("all", "a");
        Divider unanchored = new Divider("all", null);
        // The list puts lost before second and top last, so the expected rows show that lines keep
        // list order under each anchor and among the leftovers.
        List<Divider> dividers = new ArrayList<>(List.of(first, lost, second, unanchored, top));

        List<Row<String>> rows = DividerLayout.layout(List.of("a/1", "b/1", "b/2", "c/1"), KEY, dividers);

        // Both b dividers stack above b/1 only, not again above b/2, because a line goes above the
        // first server with its key.
        assertEquals(List.of(new Line<>(top), new Server<>("a/1"),
                new Line<>(first), new Line<>(second), new Server<>("b/1"), new Server<>("b/2"),
                new Server<>("c/1"),
                new Line<>(lost), new Line<>(unanchored)), rows);
        assertEquals(5, dividers.size(), "the caller's list is untouched");

        // With no servers, every divider is a leftover and is still shown.
        assertEquals(List.of(new Line<>(top)), DividerLayout.<String>layout(List.of(), KEY, List.of(top)));
        assertEquals(List.of(new Server<>("a/1")), DividerLayout.layout(List.of("a/1"), KEY, List.of()));
    }

    @Test
    void nextAnchorIsTheFollowingServer() {
        List<String> servers = List.of("a/1", "b/1", "c/1");
        assertEquals("b", DividerLayout.nextAnchor(servers, KEY, "a"));
        assertEquals("c", DividerLayout.nextAnchor(servers, KEY, "b"));
        assertNull(DividerLayout.nextAnchor(servers, KEY, "c"), "the last server has no follower");
        assertNull(DividerLayout.nextAnchor(servers, KEY, "x"));
        assertNull(DividerLayout.nextAnchor(List.of("a/1"), KEY, "a"));
        assertNull(DividerLayout.nextAnchor(List.<String>of(), KEY, "a"));
        // With a repeated key the first occurrence decides
        assertEquals("b", DividerLayout.nextAnchor(List.of("a/1", "b/1", "a/2", "c/1"), KEY, "a"));
    }
}
