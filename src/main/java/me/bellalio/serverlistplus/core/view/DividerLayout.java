package me.bellalio.serverlistplus.core.view;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import me.bellalio.serverlistplus.core.model.Divider;

// Weaves folder-break lines through an already-sorted server list.
public final class DividerLayout {
    private DividerLayout() {
    }

    // One row in the final list: a server, or a folder-break line to draw above
    // the row rendered for a server.
    public sealed interface Row<T> permits Server, Line {
    }

    public record Server<T>(T value) implements Row<T> {
    }

    public record Line<T>(Divider divider) implements Row<T> {
    }

    // `servers` must already be sorted. Emits a Line above each server whose key
    // matches a divider's beforeKey; dividers with no match drift to the bottom so
    // the folder-break is never lost.
    public static <T> List<Row<T>> layout(List<T> servers, Function<T, String> key, List<Divider> dividers) {
        // Rows are appended in display order, so each Line lands directly above the Server it
        // anchors to.
        List<Row<T>> rows = new ArrayList<>();
        // A working copy, so matched dividers can be struck off without touching the caller's
        // list.
        List<Divider> remaining = new ArrayList<>(dividers);
        for (T server : servers) {
            String serverKey = key.apply(server);
            // Removing a matched divider here means each divider is emitted at most once, even
            // when several servers share a key.
            remaining.removeIf(divider -> {
                if (!serverKey.equals(divider.beforeKey())) {
                    return false;
                }
                rows.add(new Line<>(divider));
                return true;
            });
            rows.add(new Server<>(server));
        }
        // Leftover dividers keep their input order at the end of the list.
        remaining.forEach(divider -> rows.add(new Line<>(divider)));
        return rows;
    }

    // The key of the server following the one at `removedKey`, or null when the
    // removed server was last or isn't in the list.
    public static <T> String nextAnchor(List<T> servers, Function<T, String> key, String removedKey) {
        // The loop stops one short of the end because the last server has no follower; an empty or
        // one-item list returns null.
        for (int i = 0; i < servers.size() - 1; i++) {
            if (key.apply(servers.get(i)).equals(removedKey)) {
                return key.apply(servers.get(i + 1));
            }
        }
        return null;
    }
}
