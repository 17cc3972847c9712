/*
 * Checks JsonStore against a temporary directory: the status and writable flag each load reports,
 * the backup of a corrupt file, partial reading of a newer file, and the sanitizing of malformed
 * entries. Most tests write raw JSON through the load helper and inspect the returned LoadResult.
 */
package me.bellalio.serverlistplus.core.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import me.bellalio.serverlistplus.core.model.Folder;
import me.bellalio.serverlistplus.core.model.Store;

class JsonStoreTest {

    /**
     * Overwrites servers.json in dir on each call, so one test can load several bodies in turn
     * from the same path.
     */
    private static JsonStore.LoadResult load(Path dir, String json) throws IOException {
        JsonStore file = new JsonStore(dir.resolve("servers.json"));
        Files.writeString(file.file(), json);
        return file.load();
    }

    @Test
    void missingFileThenSaveIntoNewFolderReadsBackTheSame(@TempDir Path dir) throws IOException {
        // None of these nested folders exist yet, so the later save has to create them for the
        // round trip to pass.
        JsonStore file = new JsonStore(dir.resolve("config/serverlistplus/servers.json"));
        JsonStore.LoadResult missing = file.load();
        assertEquals(JsonStore.Status.MISSING, missing.status());
        assertTrue(missing.writable());
        assertTrue(missing.store().servers().isEmpty());

        Store store = missing.store();
        Folder games = store.addFolder(new Folder("Games"));
        store.getOrCreate("a.com#A").addToFolder(games.id());
        store.rememberDirect("b.com");
        file.save(store);
        JsonStore.LoadResult loaded = file.load();
        assertEquals(JsonStore.Status.LOADED, loaded.status());
        assertTrue(loaded.writable());
        assertEquals(List.of(games.id()), loaded.store().get("a.com#A").orElseThrow().folderIds());
        assertEquals(List.of("b.com"), loaded.store().recentDirect());
    }

    @Test
    void notAnObjectOrNegativeVersionIsCorruptAndBackedUp(@TempDir Path dir) throws IOException {
        // Each pass rewrites the same file, so each backup check sees the body just loaded; the
        // third body is a version 4 file whose folders value is a string.
        for (String json : List.of("[1, 2]", "{\"version\":-1}", "{\"version\":4,\"folders\":\"x\"}")) {
            JsonStore.LoadResult result = load(dir, json);
            assertEquals(JsonStore.Status.CORRUPT, result.status(), json);
            assertTrue(result.writable());
            assertEquals(json, Files.readString(dir.resolve("servers.json.bak")));
        }
    }

    @Test
    void newerFileIsReadAsFarAsItGoesAndNotWritable(@TempDir Path dir) throws IOException {
        // Version 5 is above the version 4 used elsewhere here, yet known fields such as notes
        // still load and the unknown field new is skipped.
        JsonStore.LoadResult readable = load(dir, "{\"version\":5,\"servers\":{\"a.com#A\":{\"notes\":\"n\",\"new\":1}}}");
        assertEquals(JsonStore.Status.NEWER_VERSION, readable.status());
        assertFalse(readable.writable());
        assertEquals("n", readable.store().get("a.com#A").orElseThrow().notes());
        // One whose fields no longer map gives an empty store, still not writable and not backed up.
        JsonStore.LoadResult unmapped = load(dir, "{\"version\":5,\"servers\":[1]}");
        assertEquals(JsonStore.Status.NEWER_VERSION, unmapped.status());
        assertFalse(unmapped.writable());
        assertTrue(unmapped.store().servers().isEmpty());
        assertFalse(Files.exists(dir.resolve("servers.json.bak")));
    }

    @Test
    void unreadableFileThrows(@TempDir Path dir) throws IOException {
        // A directory at the path cannot be read as a file, so load throws instead of returning a
        // status.
        Files.createDirectories(dir.resolve("servers.json"));
        assertThrows(IOException.class, () -> new JsonStore(dir.resolve("servers.json")).load());
    }

    @Test
    void loadedStoreIsSanitized(@TempDir Path dir) throws IOException {
        // Every part of this body is malformed in some way; the assertions below show what each
        // part becomes after loading.
        Store store = load(dir, "{\"version\":4,\"folders\":[{\"id\":\"f\",\"name\":\"F\",\"query\":\"  \"},{\"name\":\"no id\",\"id\":null},null],"
                + "\"servers\":{\"a.com#A\":{\"notes\":null,\"tags\":[\"PvP\",\" pvp \",null],\"folderIds\":[\"f\",\"gone\",\"f\",\"\"],"
                + "\"pinnedTabs\":[\"all\",\"gone\",\"f\",null]}},"
                + "\"view\":{\"tab\":\"gone\",\"defaultTab\":\"gone\"},\"dividers\":[{\"id\":\"d\"},null],"
                + "\"recentDirect\":[\"\",\"1\",\"2\",\"3\",\"4\",\"5\",\"6\",\"7\",\"8\",\"9\",\"10\",\"11\",null],\"activity\":null}").store();
        assertEquals(1, store.folders().size());
        Folder folder = store.folders().getFirst();
        // A query of only spaces leaves the folder plain, and its missing colour is filled in.
        assertFalse(folder.isSmart());
        assertTrue(folder.color() != null);
        var meta = store.get("a.com#A").orElseThrow();
        assertEquals("", meta.notes());
        // " pvp " counts as a duplicate of PvP, and the null tag is dropped.
        assertEquals(List.of("PvP"), meta.tags());
        assertEquals(List.of("f"), meta.folderIds());
        // all is kept although no folder has that id, while gone and null are removed.
        assertEquals(List.of("all", "f"), meta.pinnedTabs());
        // An unknown current tab falls back to all, but an unknown default tab becomes null.
        assertEquals("all", store.view().tab());
        assertEquals(null, store.view().defaultTab());
        assertTrue(store.dividers().isEmpty());
        // Blank and null entries are removed and the rest is cut to the limit from the end, so 1
        // stays first.
        assertEquals(Store.MAX_RECENT_DIRECT, store.recentDirect().size());
        assertEquals("1", store.recentDirect().getFirst());
        assertTrue(store.activity("a.com").isEmpty());
    }
}
