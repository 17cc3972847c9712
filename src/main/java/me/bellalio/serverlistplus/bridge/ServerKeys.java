package me.bellalio.serverlistplus.bridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.bellalio.serverlistplus.ServerListPlus;
import me.bellalio.serverlistplus.core.key.ServerKey;
import me.bellalio.serverlistplus.core.model.Store;

import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerList;

/**
 * Tracks identity-by-reference keys for the loaded server list.
 *
 * <p>Duplicates (same address and name) are told apart by their occurrence in the list order.
 * Entries not in the map (added after indexing) get the key they will have once added.
 */
public final class ServerKeys {

    /**
     * Identity keys, not equals, so two entries with equal content keep separate keys.
     */
    private static final Map<ServerData, String> KEYS = new IdentityHashMap<>();

    private ServerKeys() {
    }

    /** Rebuilds the key map from the list order (occurrence indexes follow it) and syncs the store. */
    public static void index(ServerList servers) {
        Map<ServerData, String> fresh = new IdentityHashMap<>();
        Map<String, Integer> seen = new HashMap<>();
        List<String> ordered = new ArrayList<>();
        for (int i = 0; i < servers.size(); i++) {
            ServerData data = servers.get(i);
            // Occurrence counts equal address-and-name pairs in list order; the third copy of a
            // pair gets 2.
            int occurrence = seen.merge(ServerKey.of(data.ip, data.name), 1, Integer::sum) - 1;
            String key = ServerKey.of(data.ip, data.name, occurrence);
            fresh.put(data, key);
            ordered.add(key);
        }
        // If an entry kept its object but got a new key, move its stored data to the fresh key.
        Map<String, String> moves = new LinkedHashMap<>();
        fresh.forEach((data, key) -> {
            String previous = KEYS.get(data);
            // A moved duplicate, for example occurrence 1 becoming 0 after an earlier copy is
            // removed, carries its stored data to the new key.
            if (previous != null && !previous.equals(key)) {
                moves.put(previous, key);
            }
        });

        // The map is replaced only after moves were computed from the old keys.
        KEYS.clear();
        KEYS.putAll(fresh);

        Store store = ServerListPlus.store();
        long now = System.currentTimeMillis();
        boolean changed = !moves.isEmpty();
        if (changed) {
            store.moveKeys(moves);
        }
        changed |= store.adoptLegacyKeys(ordered); // promote legacy content keys in place
        // An empty list, which may mean not loaded yet, must not mark every stored entry as
        // orphaned.
        if (!ordered.isEmpty()) { // an empty list skips orphan handling
            changed |= store.markOrphans(Set.copyOf(ordered), now);
            changed |= store.purgeOrphans(now) > 0;
        }
        if (changed) {
            // Saves once after all steps, and only when one of them changed the store.
            ServerListPlus.save();
        }
    }

    /** The identity key of the entry holding this data. */
    public static String of(ServerData data) {
        String key = KEYS.get(data);
        return key != null ? key : ifAdded(data);
    }

    /** The key an entry with this content WILL have once added (counts current duplicates). */
    private static String ifAdded(ServerData data) {
        // With two saved copies of a pair, a new entry with that content would get occurrence 2.
        String base = ServerKey.of(data.ip, data.name);
        int occurrence = 0;
        for (ServerData saved : KEYS.keySet()) {
            if (ServerKey.of(saved.ip, saved.name).equals(base)) {
                occurrence++;
            }
        }
        return ServerKey.of(data.ip, data.name, occurrence);
    }
}
