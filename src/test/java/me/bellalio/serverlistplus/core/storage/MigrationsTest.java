package me.bellalio.serverlistplus.core.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

class MigrationsTest {

    private static JsonObject upgrade(String json, int from) {
        return Migrations.upgrade(JsonParser.parseString(json).getAsJsonObject(), from);
    }

    @Test
    void versionOneArrivesInTheCurrentShape() {
        // Version 1 carries no version field. Upgrading stamps the current version, 4.
        JsonObject root = upgrade("{\"view\":{\"favoritesHidden\":true,\"favoritesStyle\":\"x\",\"sort\":\"NAME\"},\"servers\":{"
                + "\"a.com#A\":{\"pinned\":true,\"folderId\":\"f\",\"lastPlayed\":100,\"playtimeMs\":7},"
                + "\"a.com#B\":{\"pinned\":false,\"folderId\":{\"x\":1},\"lastPlayed\":50,\"playtimeMs\":\"900\"},"
                + "\"b.com\":{\"pinned\":\"yes\",\"lastPlayed\":0,\"playtimeMs\":\"lots\"},"
                + "\"c.com#C\":{\"pinned\":true},\"bad\":3}}", 1);
        assertEquals(4, root.get("version").getAsInt());
        // Only sort survives in view; both favourites settings are removed.
        assertEquals("{\"sort\":\"NAME\"}", root.get("view").toString());
        // Entries sharing an address pool into one activity record. a.com gets lastPlayed max(100,
        // 50) = 100 and playtimeMs max(7, "900") = 900, with the numeric string counting as its
        // number.
        JsonObject servers = root.getAsJsonObject("servers");
        // A true pin keeps its folder; a false or malformed one and an object folder id are dropped.
        assertEquals("{\"pinnedTabs\":[\"all\",\"f\"],\"folderIds\":[\"f\"]}", servers.get("a.com#A").toString());
        // A false pin and an object folder id leave nothing behind. lastPlayed and playtimeMs move
        // out of every entry.
        assertEquals("{}", servers.get("a.com#B").toString());
        // Neither the string pin yes nor the non-numeric playtime lots survives, and b.com's
        // values make no activity record.
        assertEquals("{}", servers.get("b.com").toString());
        assertEquals("{\"pinnedTabs\":[\"all\"]}", servers.get("c.com#C").toString());
        // Activity per address: each field keeps its own maximum; nothing positive makes no record.
        assertEquals("{\"a.com\":{\"lastPlayed\":100,\"playtimeMs\":900}}", root.get("activity").toString());
    }

    @Test
    void stepsStartAtTheGivenVersion() {
        // From 3 only the activity step runs: an old pin is left as it was.
        JsonObject root = upgrade("{\"servers\":{\"a.com#A\":{\"pinned\":true,\"playtimeMs\":5}}}", 3);
        // Starting from 3, the playtime still moves to activity, with lastPlayed set to 0 when
        // absent.
        assertEquals("{\"pinned\":true}", root.getAsJsonObject("servers").get("a.com#A").toString());
        assertEquals("{\"a.com\":{\"lastPlayed\":0,\"playtimeMs\":5}}", root.get("activity").toString());
        // From 0 every step runs; a file without servers only gets stamped.
        assertEquals("{\"servers\":{\"a.com#A\":{\"pinnedTabs\":[\"all\"]}},\"activity\":{},\"version\":4}",
                upgrade("{\"servers\":{\"a.com#A\":{\"pinned\":true}}}", 0).toString());
        assertEquals("{\"servers\":[],\"version\":4}", upgrade("{\"servers\":[]}", 2).toString());
        // A newer file is untouched; a negative version has no step.
        assertEquals("{\"version\":7,\"servers\":{\"a.com#A\":{\"pinned\":true}}}",
                upgrade("{\"version\":7,\"servers\":{\"a.com#A\":{\"pinned\":true}}}", 7).toString());
        // Migrating from a negative version throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> upgrade("{}", -1));
    }
}
