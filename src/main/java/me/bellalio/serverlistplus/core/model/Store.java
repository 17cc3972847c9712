package me.bellalio.serverlistplus.core.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import me.bellalio.serverlistplus.core.key.AddressKey;
import me.bellalio.serverlistplus.core.key.ServerKey;
import me.bellalio.serverlistplus.core.style.Palette;
import me.bellalio.serverlistplus.core.style.Styled;

/**
 * The complete ServerList+ data model.
 *
 * <p>Metadata is linked to servers by the key defined in {@link ServerKey}
 * (normalized address plus name).</p>
 *
 * <p>Metadata is not deleted immediately when a server disappears. Instead, the
 * key is marked as orphaned via {@link #markOrphans} and {@link #purgeOrphans}
 * removes the metadata after the retention time.</p>
 */
public final class Store {
    public static final int CURRENT_VERSION = 4;

    /** How many directly-visited addresses are remembered. */
    public static final int MAX_RECENT_DIRECT = 10;

    /** How long a server may stay orphaned — absent from the server list — before the
     * purge removes its stored data. 30 days. */
    public static final long ORPHAN_RETENTION_MILLIS = 30L * 24 * 60 * 60 * 1000;

    private int version = CURRENT_VERSION;
    private List<Folder> folders = new ArrayList<>();
    private Map<String, ServerMeta> servers = new LinkedHashMap<>();
    private Map<String, Activity> activity = new LinkedHashMap<>();
    private ViewSettings view = new ViewSettings();
    private List<Divider> dividers = new ArrayList<>();
    private List<String> recentDirect = new ArrayList<>();
    private boolean checkUpdates = true;
    private String dismissedUpdate;

    public int version() {
        return version;
    }

    public ViewSettings view() {
        return view;
    }

    public List<Folder> folders() {
        return folders;
    }

    public Optional<Folder> folder(String id) {
        return folders.stream().filter(folder -> folder.id().equals(id)).findFirst();
    }

    public List<Divider> dividers() {
        return dividers;
    }

    /** The dividers assigned to the given tab, in insertion order. */
    public List<Divider> dividers(String tab) {
        return dividers.stream().filter(divider -> divider.tab().equals(tab)).toList();
    }

    public Optional<Divider> divider(String id) {
        return dividers.stream().filter(divider -> divider.id().equals(id)).findFirst();
    }

    /** Addresses the player visited directly, most recent first. */
    public List<String> recentDirect() {
        return Collections.unmodifiableList(recentDirect);
    }

    /** Remembers an address the player visited, keeping only the most recent
     * {@value #MAX_RECENT_DIRECT} — and each address only once. */
    public void rememberDirect(String address) {
        String value = address == null ? "" : address.trim();
        if (value.isEmpty()) {
            return;
        }
        // Removing the entry first keeps each address unique under normalization. A repeat visit
        // moves it to the front with the spelling just typed.
        forgetDirect(value);
        recentDirect.addFirst(value);
        // Only the oldest entries are trimmed, so the list never grows beyond MAX_RECENT_DIRECT.
        while (recentDirect.size() > MAX_RECENT_DIRECT) {
            recentDirect.removeLast();
        }
    }

    /** Drops an address from the recents, compared by normalized address. */
    public void forgetDirect(String address) {
        String key = AddressKey.normalize(address);
        recentDirect.removeIf(entry -> AddressKey.normalize(entry).equals(key));
    }

    /** Whether the mod checks for updates. On by default. */
    public boolean checksUpdates() {
        return checkUpdates;
    }

    public void setCheckUpdates(boolean checkUpdates) {
        this.checkUpdates = checkUpdates;
    }

    /** The version whose update notice was dismissed, or {@code null}. */
    public String dismissedUpdate() {
        return dismissedUpdate;
    }

    public void setDismissedUpdate(String version) {
        this.dismissedUpdate = version;
    }

    /**
     * The cosmetic style of a tab by its ID — the synthetic entry for
     * {@code "all"}, the folder otherwise (or {@code null} when
     * the folder is gone).
     */
    public Styled style(String tab) {
        if (ViewSettings.TAB_ALL.equals(tab)) {
            return view.allStyle();
        }
        return folder(tab).orElse(null);
    }

    /**
     * Adds a new folder at the end of the tab bar. A folder without a
     * color is colored automatically from the palette by its position.
     *
     * @param folder the folder
     * @return the folder handed in
     */
    public Folder addFolder(Folder folder) {
        // The color comes from the folder count before adding, which is the index the new folder
        // will take.
        if (folder.color() == null) {
            folder.setColor(Palette.forIndex(folders.size()));
        }
        folders.add(folder);
        return folder;
    }

    /** Moves the folder with the given ID down by {@code delta} positions (negative:
     * up); nothing happens if the target lies outside the list. */
    public void moveFolder(String id, int delta) {
        for (int i = 0; i < folders.size(); i++) {
            if (!folders.get(i).id().equals(id)) {
                continue;
            }
            int target = i + delta;
            if (target >= 0 && target < folders.size()) {
                // A target outside the list leaves the order as it was, so moving the first folder
                // up does nothing.
                folders.add(target, folders.remove(i));
            }
            return;
        }
    }

    /**
     * Moves the folder to the given insertion position of the tab bar, counted
     * before the folder is taken out; the result is clamped to the valid range.
     */
    public void moveFolderTo(String id, int index) {
        for (int i = 0; i < folders.size(); i++) {
            if (folders.get(i).id().equals(id)) {
                Folder folder = folders.remove(i);
                // Taking the folder out shifts every later position down by one. For example,
                // moving index 1 to index 4 gives position 3 in the shorter list.
                int target = index > i ? index - 1 : index;
                folders.add(Math.clamp(target, 0, folders.size()), folder);
                return;
            }
        }
    }

    /** The folder with the given name, ignoring case. */
    public Optional<Folder> folderNamed(String name) {
        return folders.stream().filter(folder -> folder.name().equalsIgnoreCase(name)).findFirst();
    }

    /**
     * Removes a folder and all references to it from the metadata and dividers,
     * and resets the view to {@code "all"} if the folder was active; clears the
     * default tab if it was the folder.
     *
     * @param id ID of the folder. If no folder has the specified ID, only references are cleared.
     */
    public void removeFolder(String id) {
        folders.removeIf(folder -> folder.id().equals(id));
        // id must not be null, because the comparisons here are called on it.
        if (id.equals(view.tab())) {
            view.setTab(ViewSettings.TAB_ALL);
        }
        if (id.equals(view.defaultTab())) {
            view.setDefaultTab(null);
        }
        // Dividers and references in metadata are cleared whether or not a folder matched, so
        // stale IDs get cleaned up too.
        dividers.removeIf(divider -> divider.tab().equals(id));
        for (ServerMeta meta : servers.values()) {
            meta.removeFromFolder(id);
            meta.setPinnedIn(id, false);
        }
    }

    /** Activity data for a server address, if any was recorded; looked up by normalized address. */
    public Optional<Activity> activity(String address) {
        return Optional.ofNullable(activity.get(AddressKey.normalize(address)));
    }

    /** Activity data for a server address, created if absent; looked up by normalized address. */
    public Activity activityOrCreate(String address) {
        return activity.computeIfAbsent(AddressKey.normalize(address), key -> new Activity());
    }

    /** Existing metadata for a key or {@link Optional#empty()}; never creates an entry. */
    public Optional<ServerMeta> get(String key) {
        return Optional.ofNullable(servers.get(key));
    }

    /** Existing metadata for a key, or a new default entry stored under it. */
    public ServerMeta getOrCreate(String key) {
        return servers.computeIfAbsent(key, k -> new ServerMeta());
    }

    public Map<String, ServerMeta> servers() {
        return servers;
    }

    /**
     * Moves metadata and divider anchors from old keys to new keys.
     *
     * @param moves old key mapped to the new key
     */
    public void moveKeys(Map<String, String> moves) {
        Map<String, ServerMeta> taken = new LinkedHashMap<>();
        for (Map.Entry<String, String> move : moves.entrySet()) {
            // All entries are taken out first and put back afterwards. This way a swap (A→B and
            // B→A) does not overwrite one moved entry with another.
            ServerMeta meta = servers.remove(move.getKey());
            if (meta != null) {
                // If two old keys move to the same new key, the later one wins. An entry already
                // stored under a new key is replaced.
                taken.put(move.getValue(), meta);
            }
        }
        servers.putAll(taken);
        // Dividers are anchored by server key, so they follow a move like metadata does.
        for (Divider divider : dividers) {
            String target = divider.beforeKey() == null ? null : moves.get(divider.beforeKey());
            if (target != null) {
                divider.setBeforeKey(target);
            }
        }
    }

    /**
     * Distributes metadata stored under a legacy (address-only) key to all
     * current keys with that address.
     *
     * @param keys current keys of the server list
     * @return {@code true} if at least one entry has changed
     */
    public boolean adoptLegacyKeys(List<String> keys) {
        boolean changed = false;
        // The key set is copied because entries are removed and added inside the loop.
        for (String legacy : List.copyOf(servers.keySet())) {
            if (!ServerKey.isLegacy(legacy)) {
                continue;
            }
            List<String> owners = keys.stream()
                    .filter(key -> ServerKey.address(key).equals(legacy))
                    .distinct()
                    .toList();
            if (owners.isEmpty()) {
                continue;
            }
            // Each owner gets its own copy, or absorbs the data. No two keys ever share one
            // ServerMeta.
            ServerMeta meta = servers.remove(legacy);
            for (String owner : owners) {
                ServerMeta existing = servers.get(owner);
                if (existing == null) {
                    servers.put(owner, meta.copy());
                } else {
                    existing.absorb(meta);
                }
            }
            changed = true;
        }
        // The same migration for dividers anchored to a legacy key.
        for (Divider divider : dividers) {
            String anchor = divider.beforeKey();
            // A divider can only sit above one entry, so it goes to the first matching key.
            // changed is set even when no key matches and the anchor stays legacy.
            if (anchor != null && ServerKey.isLegacy(anchor)) {
                keys.stream()
                        .filter(key -> ServerKey.address(key).equals(anchor))
                        .findFirst()
                        .ifPresent(divider::setBeforeKey);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Reconciles metadata entries with the entries currently present in the server list.
     *
     * <p>Entries that are present have their orphan timestamp cleared. Entries that
     * aren't present are timestamped on their first absence but aren't removed
     * here; {@linkplain #purgeOrphans cleanup} happens after the retention time.</p>
     *
     * @param presentKeys keys of every server in the current list
     * @param now         current time, used to timestamp newly orphaned metadata
     * @return {@code true} if any timestamp was set or cleared
     */
    public boolean markOrphans(Set<String> presentKeys, long now) {
        boolean changed = false;
        for (Map.Entry<String, ServerMeta> entry : servers.entrySet()) {
            ServerMeta meta = entry.getValue();
            if (presentKeys.contains(entry.getKey())) {
                // A changed flag is reported only when a timestamp is actually cleared, so present
                // entries with no timestamp cause no save.
                changed |= meta.orphanedSince() != null;
                meta.setOrphanedSince(null);
            } else if (meta.orphanedSince() == null) {
                meta.setOrphanedSince(now);
                changed = true;
            }
        }
        return changed;
    }

    /** Removes all metadata entries which hold only default values. */
    public void pruneEmpty() {
        servers.values().removeIf(ServerMeta::isEmpty);
    }

    /**
     * Removes metadata that has been orphaned longer than the retention time.
     *
     * @param now current time
     * @return number of entries purged
     */
    public int purgeOrphans(long now) {
        int before = servers.size();
        // The comparison is strictly greater than, so an entry is purged only once it is older
        // than exactly 30 days.
        servers.values().removeIf(meta -> meta.orphanedSince() != null
                && now - meta.orphanedSince() > ORPHAN_RETENTION_MILLIS);
        return before - servers.size();
    }

    /** See {@link ServerMeta#sanitize()}. */
    public void sanitize() {
        if (view == null) {
            view = new ViewSettings();
        }
        if (dividers == null) {
            dividers = new ArrayList<>();
        }
        if (recentDirect == null) {
            recentDirect = new ArrayList<>();
        }
        recentDirect.removeIf(address -> address == null || address.isBlank());
        while (recentDirect.size() > MAX_RECENT_DIRECT) {
            recentDirect.removeLast();
        }
        // Dividers must be checked for null before being sanitized, because sanitize is called on
        // each one.
        dividers.removeIf(divider -> divider == null || !divider.isValid());
        dividers.forEach(Divider::sanitize);
        if (folders == null) {
            folders = new ArrayList<>();
        }
        // Folders are filtered first, so that the palette index and the folder checks below only
        // see valid folders.
        folders.removeIf(folder -> folder == null || !folder.isValid());
        folders.forEach(Folder::sanitize);
        for (int i = 0; i < folders.size(); i++) {
            if (folders.get(i).color() == null) {
                folders.get(i).setColor(Palette.forIndex(i));
            }
        }
        if (activity == null) {
            activity = new LinkedHashMap<>();
        }
        activity.entrySet().removeIf(entry -> entry.getKey() == null || entry.getValue() == null);
        if (servers == null) {
            servers = new LinkedHashMap<>();
        }
        servers.entrySet().removeIf(entry -> entry.getKey() == null || entry.getValue() == null);
        for (ServerMeta meta : servers.values()) {
            meta.sanitize();
            // meta.folderIds() returns a copy, so removing entries during the loop is allowed.
            for (String folder : meta.folderIds()) {
                if (folder(folder).isEmpty()) {
                    meta.removeFromFolder(folder);
                }
            }
            for (String tab : meta.pinnedTabs()) {
                // Pins in folders that no longer exist are dropped. The "all" tab needs no folder.
                if (!ViewSettings.TAB_ALL.equals(tab) && folder(tab).isEmpty()) {
                    meta.setPinnedIn(tab, false);
                }
            }
        }
        // This runs last, because the view's tab checks depend on the folder list cleaned above.
        view.sanitize(this);
    }
}
