/*
 * Exercises the Store, which holds ordered folders, per-server metadata keyed by server key,
 * dividers, the view's tabs, a list of recent direct addresses and activity per normalised
 * address. The tests drive it only through its public methods: folder colouring and reordering,
 * removal that clears every reference to a folder, key moves and swaps, the sharing-out of legacy
 * address-only keys, orphan marking and purging after a retention period, pruning of empty entries
 * and the capped list of recent addresses. Two helpers build a store from folder names and read
 * its order back.
 */
package me.bellalio.serverlistplus.core.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import me.bellalio.serverlistplus.core.key.AddressKey;
import me.bellalio.serverlistplus.core.style.Palette;

class StoreTest {

    /**
     * Returns folder names in store order, so order checks compare plain lists.
     */
    private static List<String> names(Store store) {
        return store.folders().stream().map(Folder::name).toList();
    }

    /**
     * Adds folders one by one, so each takes the palette colour of the position it is added at.
     */
    private static Store withFolders(String... names) {
        Store store = new Store();
        for (String name : names) {
            store.addFolder(new Folder(name));
        }
        return store;
    }

    @Test
    void foldersAreColouredByPositionAndReordered() {
        Store store = withFolders("A", "B", "C", "D");
        // The third folder added gets palette index 2, matching its position.
        assertEquals(Palette.forIndex(2), store.folders().get(2).color());
        Folder own = new Folder("E");
        own.setColor(Palette.forIndex(0));
        // A folder that already has a colour keeps it when added, instead of taking the colour for
        // position 4.
        assertEquals(Palette.forIndex(0), store.addFolder(own).color());

        String a = store.folders().getFirst().id();
        // Moving the first folder up by one leaves the order as it is; it does not wrap round to
        // the end.
        store.moveFolder(a, -1);
        assertEquals(List.of("A", "B", "C", "D", "E"), names(store));
        store.moveFolder(a, 2);
        assertEquals(List.of("B", "C", "A", "D", "E"), names(store));
        // An insertion position counts before the folder is taken out, and is clamped.
        store.moveFolderTo(store.folders().get(1).id(), 4);
        assertEquals(List.of("B", "A", "D", "C", "E"), names(store));
        // -3 clamps to the front, and on the next move 99 clamps to the end.
        store.moveFolderTo(store.folders().get(4).id(), -3);
        assertEquals(List.of("E", "B", "A", "D", "C"), names(store));
        store.moveFolderTo(store.folders().getFirst().id(), 99);
        assertEquals(List.of("B", "A", "D", "C", "E"), names(store));
        // The lookup by name ignores case.
        assertEquals("D", store.folderNamed("d").orElseThrow().name());
    }

    @Test
    void removingAFolderClearsEveryReference() {
        Store store = withFolders("Games", "Other");
        String games = store.folders().getFirst().id();
        String other = store.folders().get(1).id();
        ServerMeta meta = store.getOrCreate("a.com#A");
        meta.addToFolder(games);
        meta.addToFolder(other);
        meta.setPinnedIn("all", true);
        meta.setPinnedIn(games, true);
        store.dividers().add(new Divider(games, "a.com#A"));
        store.dividers().add(new Divider("all", "a.com#A"));
        store.view().setTab(games);
        store.view().setDefaultTab(games);

        // Removing "Games" must strip it from folder membership, pins and dividers while leaving
        // "all" entries alone; the current tab falls back to "all" and the default tab is cleared
        // to null.
        store.removeFolder(games);
        assertEquals(List.of("Other"), names(store));
        assertEquals(List.of(other), meta.folderIds());
        assertEquals(List.of("all"), meta.pinnedTabs());
        assertEquals(List.of("all"), store.dividers().stream().map(Divider::tab).toList());
        assertEquals("all", store.view().tab());
        assertEquals(null, store.view().defaultTab());
    }

    @Test
    void movedKeysCarryDataAndDividersAndSwapsDoNotLoseEither() {
        Store store = new Store();
        store.getOrCreate("a#1").setNotes("one");
        store.getOrCreate("a#2").setNotes("two");
        Divider divider = new Divider("all", "a#1");
        store.dividers().add(divider);
        Map<String, String> swap = new LinkedHashMap<>();
        swap.put("a#1", "a#2");
        swap.put("a#2", "a#1");
        // Both moves in the map apply together, so the swap exchanges the notes instead of one
        // overwriting the other, and the divider before a#1 follows its entry to a#2.
        store.moveKeys(swap);
        assertEquals("two", store.get("a#1").orElseThrow().notes());
        assertEquals("one", store.get("a#2").orElseThrow().notes());
        assertEquals("a#2", divider.beforeKey());
        // A source key with no entry leaves the target's data in place.
        store.moveKeys(Map.of("missing#x", "a#1"));
        assertEquals("two", store.get("a#1").orElseThrow().notes());
    }

    @Test
    void legacyAddressKeysAreSharedOutAsCopiesOrMerged() {
        Store store = new Store();
        ServerMeta legacy = store.getOrCreate("a.com");
        legacy.setNotes("old");
        legacy.setTags(List.of("pvp"));
        legacy.setPinnedIn("all", true);
        store.getOrCreate("a.com#B").setNotes("b");
        store.getOrCreate("other.com").setNotes("kept");
        Divider divider = new Divider("all", "a.com");
        store.dividers().add(divider);

        // The legacy "a.com" entry goes to the new keys with the same address: a.com#A had no
        // entry and gets a copy, a.com#B already had notes and gets "b\nold" plus the legacy pin
        // and tags, and z.com#Z gets nothing; true reports that something changed.
        assertTrue(store.adoptLegacyKeys(List.of("a.com#A", "a.com#B", "z.com#Z")));
        ServerMeta a = store.get("a.com#A").orElseThrow();
        ServerMeta b = store.get("a.com#B").orElseThrow();
        assertEquals("old", a.notes());
        assertEquals("b\nold", b.notes());
        assertEquals(List.of("all"), b.pinnedTabs());
        assertEquals(List.of("pvp"), b.tags());
        // Changing A's tags leaves B's unchanged, so the copies do not share their lists.
        a.setTags(List.of("changed"));
        assertEquals(List.of("pvp"), b.tags());
        // The legacy key is gone, the unrelated other.com key is left alone, and the divider that
        // pointed at a.com now points at the first adopted key.
        assertFalse(store.get("a.com").isPresent());
        assertEquals("kept", store.get("other.com").orElseThrow().notes());
        assertEquals("a.com#A", divider.beforeKey());
        // With no legacy key left, a second call reports no change.
        assertFalse(store.adoptLegacyKeys(List.of("a.com#A")));
    }

    @Test
    void orphansAreMarkedClearedAndPurgedOnlyAfterRetention() {
        Store store = new Store();
        store.getOrCreate("a#A").setNotes("a");
        store.getOrCreate("b#B").setNotes("b");
        // The set holds the keys still present, so b#B is stamped at 1000 and true reports it; at
        // 5000 the stamp stays at 1000 and false means nothing changed.
        assertTrue(store.markOrphans(Set.of("a#A"), 1000));
        assertFalse(store.markOrphans(Set.of("a#A"), 5000));
        assertEquals(1000L, store.get("b#B").orElseThrow().orphanedSince());
        assertEquals(null, store.get("a#A").orElseThrow().orphanedSince());

        // An age of exactly the retention period purges nothing, so an entry must be older than
        // the period.
        assertEquals(0, store.purgeOrphans(1000 + Store.ORPHAN_RETENTION_MILLIS));
        // Seeing b#B again clears its stamp, which counts as a change; with nothing orphaned, even
        // a far-off time purges nothing.
        assertTrue(store.markOrphans(Set.of("a#A", "b#B"), 2000));
        assertEquals(0, store.purgeOrphans(Long.MAX_VALUE / 2));
        store.markOrphans(Set.of("a#A"), 3000);
        // b#B was stamped again at 3000, so one millisecond past the retention period it alone is
        // purged.
        assertEquals(1, store.purgeOrphans(3001 + Store.ORPHAN_RETENTION_MILLIS));
        assertEquals(Set.of("a#A"), store.servers().keySet());
    }

    @Test
    void emptyEntriesArePrunedEvenWithOnlyNotesOnJoinSet() {
        Store store = new Store();
        // notesOnJoin alone and blank tags do not keep an entry; hiddenInAll does.
        store.getOrCreate("a#A").setNotesOnJoin(true);
        store.getOrCreate("b#B").setHiddenInAll(true);
        store.getOrCreate("c#C").setTags(List.of(" ", ""));
        store.pruneEmpty();
        assertEquals(Set.of("b#B"), store.servers().keySet());
    }

    @Test
    void recentDirectAddressesAreUniqueNewestFirstAndCapped() {
        Store store = new Store();
        // Of the twelve addresses, s11 is first and s2 is last, so only the newest ten remain,
        // newest first.
        for (int i = 0; i < 12; i++) {
            store.rememberDirect("s" + i + ".com");
        }
        assertEquals(Store.MAX_RECENT_DIRECT, store.recentDirect().size());
        assertEquals("s11.com", store.recentDirect().getFirst());
        assertEquals("s2.com", store.recentDirect().getLast());
        // An address that normalises to one already in the list goes to the front, trimmed but
        // with its new spelling, and the old copy is dropped.
        store.rememberDirect("  S5.COM:25565 ");
        assertEquals("S5.COM:25565", store.recentDirect().getFirst());
        assertEquals(1, store.recentDirect().stream().filter(a -> AddressKey.normalize(a).equals("s5.com")).count());
        // Blank and null are ignored and push nothing out of the full list.
        store.rememberDirect("   ");
        store.rememberDirect(null);
        assertEquals(Store.MAX_RECENT_DIRECT, store.recentDirect().size());
        // Forgetting matches by normalised address, so the trailing dot still finds the entry
        // stored as "S5.COM:25565".
        store.forgetDirect("s5.com.");
        assertFalse(store.recentDirect().contains("S5.COM:25565"));
    }

    @Test
    void activityIsKeptPerNormalizedAddress() {
        Store store = new Store();
        // All three spellings share one record; the total is 100 + 20 = 120, so the negative
        // amount is not added.
        store.activityOrCreate("Play.A.com:25565").addPlaytime(100);
        store.activityOrCreate("play.a.com").addPlaytime(-50);
        store.activityOrCreate("play.a.com.").addPlaytime(20);
        assertEquals(120, store.activity("PLAY.A.COM").orElseThrow().playtimeMs());
        // A different port is a different address and has no activity.
        assertTrue(store.activity("play.a.com:25566").isEmpty());
    }
}
