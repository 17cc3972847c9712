package me.bellalio.serverlistplus.core.view;

import java.util.Optional;

import me.bellalio.serverlistplus.core.model.Folder;
import me.bellalio.serverlistplus.core.model.ServerMeta;
import me.bellalio.serverlistplus.core.model.Store;
import me.bellalio.serverlistplus.core.query.Query;
import me.bellalio.serverlistplus.core.query.ServerRef;

// Which servers a tab shows.
public final class Tabs {
    private Tabs() {
    }

    // Whether `server` belongs in `tab`. Smart tabs run their query; folder tabs
    // list their members.
    public static boolean contains(Store store, String tab, ServerRef server, ServerMeta meta) {
        // The "all" tab shows every server not flagged hiddenInAll; a server without meta has no
        // flag, so it is shown.
        if ("all".equals(tab)) {
            return meta == null || !meta.hiddenInAll();
        }
        Optional<Folder> folder = store.folder(tab);
        if (folder.isEmpty()) {
            return true; // unknown folder: don't filter
        }
        if (folder.get().isSmart()) {
            // The query is parsed again on every call; folder ids in it resolve to folder names,
            // or null when no such folder exists.
            return Query.parse(folder.get().query())
                    .matches(server, meta, id -> store.folder(id).map(Folder::name).orElse(null));
        }
        // Plain folders list members through meta, so a server without meta is never in one.
        return meta != null && meta.isInFolder(tab);
    }

    // All and plain folders accept drops; smart folders decide their own
    // membership and reject them.
    public static boolean acceptsDrop(Store store, String tab) {
        if ("all".equals(tab)) {
            return true;
        }
        // An unknown folder id rejects drops, even though contains lets everything through for it.
        return store.folder(tab).map(folder -> !folder.isSmart()).orElse(false);
    }
}
