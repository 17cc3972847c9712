/*
 * Tests Tabs.contains, which decides whether a server belongs under a tab given the store and the
 * server's possibly null ServerMeta, and Tabs.acceptsDrop, which says which tabs take dropped
 * servers. The all tab filters on the hidden flag, a plain folder on membership by id, and a smart
 * folder by running its query against the server's text and its folders' current names.
 */
package me.bellalio.serverlistplus.core.view;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import me.bellalio.serverlistplus.core.model.Folder;
import me.bellalio.serverlistplus.core.model.ServerMeta;
import me.bellalio.serverlistplus.core.model.Store;
import me.bellalio.serverlistplus.core.query.ServerRef;

import org.junit.jupiter.api.Test;

class TabsTest {

    /**
     * A minimal ServerRef holding only name, address and MOTD for the queries to search.
     */
    private record Ref(String name, String address, String motd) implements ServerRef {
    }

    private static final Ref HUB = new Ref("Hub", "hub.example:25565", "welcome");

    @Test
    void allTabHidesOnlyServersFlaggedHidden() {
        Store store = new Store();
        ServerMeta hidden = new ServerMeta();
        hidden.setHiddenInAll(true);
        ServerMeta pinned = new ServerMeta();
        pinned.setPinnedIn("all", true);

        // A null meta counts as no flags, so the server shows in all.
        assertTrue(Tabs.contains(store, "all", HUB, null), "no meta means not hidden");
        assertTrue(Tabs.contains(store, "all", HUB, pinned));
        assertFalse(Tabs.contains(store, "all", HUB, hidden));
    }

    @Test
    void plainFolderListsItsMembersAndAnUnknownTabFiltersNothing() {
        Store store = new Store();
        Folder games = store.addFolder(new Folder("Games"));
        Folder other = store.addFolder(new Folder("Other"));
        ServerMeta member = new ServerMeta();
        member.addToFolder(games.id());
        ServerMeta hiddenMember = new ServerMeta();
        hiddenMember.addToFolder(games.id());
        hiddenMember.setHiddenInAll(true);

        assertTrue(Tabs.contains(store, games.id(), HUB, member));
        assertTrue(Tabs.contains(store, games.id(), HUB, hiddenMember), "hidden only applies to all");
        assertFalse(Tabs.contains(store, other.id(), HUB, member));
        // Without meta a server belongs to no folder.
        assertFalse(Tabs.contains(store, games.id(), HUB, null));

        // A tab id that names no folder (one just removed) filters nothing.
        store.removeFolder(games.id());
        assertTrue(Tabs.contains(store, games.id(), HUB, null));
    }

    @Test
    void smartFolderRunsItsQueryWithFolderIdsResolvedToNames() {
        Store store = new Store();
        Folder games = store.addFolder(new Folder("Games"));
        Folder byName = store.addFolder(new Folder("Hubs", "hub"));
        // folder:gam matches the Games folder by part of its name, so the result depends on folder
        // names and not ids.
        Folder byFolder = store.addFolder(new Folder("In games", "folder:gam"));
        // A leading minus negates the term, matching the servers the term alone would not.
        Folder negated = store.addFolder(new Folder("Not hubs", "-hub"));
        ServerMeta inGames = new ServerMeta();
        inGames.addToFolder(games.id());
        ServerMeta inMissing = new ServerMeta();
        inMissing.addToFolder("gone");
        Ref lobby = new Ref("Lobby", "lobby.example", "");

        assertTrue(Tabs.contains(store, byName.id(), HUB, null), "text terms need no meta");
        assertFalse(Tabs.contains(store, byName.id(), lobby, null));
        assertTrue(Tabs.contains(store, byFolder.id(), lobby, inGames));
        assertFalse(Tabs.contains(store, byFolder.id(), lobby, inMissing), "an unknown folder id has no name");
        assertFalse(Tabs.contains(store, byFolder.id(), lobby, null));
        assertTrue(Tabs.contains(store, negated.id(), lobby, null));
        assertFalse(Tabs.contains(store, negated.id(), HUB, null));

        // Renaming the folder changes what the query sees; membership of a smart folder is never by id.
        games.setName("Arcade");
        assertFalse(Tabs.contains(store, byFolder.id(), lobby, inGames));
        ServerMeta listed = new ServerMeta();
        listed.addToFolder(byName.id());
        // Being listed under byName's id does not make the lobby match, since only the hub query
        // decides.
        assertFalse(Tabs.contains(store, byName.id(), lobby, listed));
    }

    @Test
    void dropsAreTakenByAllAndPlainFoldersOnly() {
        Store store = new Store();
        Folder plain = store.addFolder(new Folder("Games"));
        Folder smart = store.addFolder(new Folder("Hubs", "hub"));
        Folder blankQuery = store.addFolder(new Folder("Blank", "   "));

        // all accepts drops although no folder has that id.
        assertTrue(Tabs.acceptsDrop(store, "all"));
        assertTrue(Tabs.acceptsDrop(store, plain.id()));
        assertTrue(Tabs.acceptsDrop(store, blankQuery.id()), "a blank query makes a plain folder");
        // A smart folder's contents come from its query, so it refuses drops, as does an id that
        // names no folder.
        assertFalse(Tabs.acceptsDrop(store, smart.id()));
        assertFalse(Tabs.acceptsDrop(store, "missing"));

        // Clearing the query turns a smart folder into a plain one that takes drops.
        smart.setQuery("");
        assertTrue(Tabs.acceptsDrop(store, smart.id()));
    }
}
