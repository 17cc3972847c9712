package me.bellalio.serverlistplus.core.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Everything ServerList+ knows about one server beyond the original entry
 * in the server list: note, tags, folder membership, pins.
 *
 * <p>A {@code ServerMeta} is created for a server key on demand, see
 * {@link Store#getOrCreate(String)}.</p>
 *
 * <p>Metadata for servers which are no longer in the list is kept until
 * {@link Store#purgeOrphans(long)} removes it after the retention time, or until
 * the values are reset to the defaults (see {@link #isEmpty()}).</p>
 */
public final class ServerMeta {
    private String notes = "";
    /** Whether the note is shown when joining the server. */
    private boolean notesOnJoin;
    private List<String> tags = new ArrayList<>();
    private List<String> folderIds = new ArrayList<>();

    /** Tab IDs ({@code "all"} or a folder ID) this server is pinned in, in pin order.
     * Pins are per tab; unpinning one leaves the others intact. */
    private List<String> pinnedTabs = new ArrayList<>();

    /** Not shown in the ALL tab. */
    private boolean hiddenInAll;

    /** When the server first vanished from the server list (epoch millis), or
     * {@code null} while it is present. */
    private Long orphanedSince;

    public String notes() {
        return notes;
    }

    /** Sets the note; {@code null} is stored as empty. */
    public void setNotes(String notes) {
        this.notes = notes == null ? "" : notes;
    }

    /** Whether the note is shown on server <em>join</em>. */
    public boolean notesOnJoin() {
        return notesOnJoin;
    }

    public void setNotesOnJoin(boolean notesOnJoin) {
        this.notesOnJoin = notesOnJoin;
    }

    /** Whether the note actually pops up on join: opted in and a note to show. */
    public boolean remindsOnJoin() {
        return notesOnJoin && !notes.isBlank();
    }

    /** The tags in the same order they were added. */
    public List<String> tags() {
        // Callers get copies, so the list can only change through setTags, which keeps it
        // deduplicated.
        return List.copyOf(tags);
    }

    /**
     * Sets all tags at once.
     *
     * <p>Tags are trimmed and deduplicated ignoring case; the first spelling wins.</p>
     *
     * @param tags new tag set; {@code null} or blank values are ignored
     */
    public void setTags(List<String> tags) {
        Map<String, String> unique = new LinkedHashMap<>();
        if (tags != null) {
            for (String tag : tags) {
                if (tag != null && !tag.isBlank()) {
                    String trimmed = tag.trim();
                    // The key is lower-cased with Locale.ROOT, so "PvP" and "pvp" collide and the
                    // first spelling kept is the one stored.
                    unique.putIfAbsent(trimmed.toLowerCase(Locale.ROOT), trimmed);
                }
            }
        }
        this.tags = new ArrayList<>(unique.values());
    }

    /** The IDs of the folders this server was put into, in insertion order. */
    public List<String> folderIds() {
        return List.copyOf(folderIds);
    }

    /** Whether the server is in the folder with the given ID. */
    public boolean isInFolder(String folderId) {
        return folderId != null && folderIds.contains(folderId);
    }

    /** Adds the server to the given folder; no-op if already present or the ID is null. */
    public void addToFolder(String folderId) {
        if (folderId != null && !folderIds.contains(folderId)) {
            folderIds.add(folderId);
        }
    }

    public void removeFromFolder(String folderId) {
        folderIds.remove(folderId);
    }

    public void clearFolders() {
        folderIds.clear();
    }

    /** Whether the server is pinned in the given tab ({@code "all"} or a folder ID). */
    public boolean isPinnedIn(String tab) {
        return tab != null && pinnedTabs.contains(tab);
    }

    /** Whether the server is pinned in any tab. */
    public boolean isPinnedAnywhere() {
        return !pinnedTabs.isEmpty();
    }

    /** Pins or unpins the server in the given tab. */
    public void setPinnedIn(String tab, boolean pinned) {
        if (tab == null) {
            return;
        }
        // The tab is removed before it is added again, so each tab appears at most once. Pinning
        // again moves that tab to the end of the pin order.
        pinnedTabs.remove(tab);
        if (pinned) {
            pinnedTabs.add(tab);
        }
    }

    /** The tabs this server is pinned in, in pin order. */
    public List<String> pinnedTabs() {
        return List.copyOf(pinnedTabs);
    }

    public boolean hiddenInAll() {
        return hiddenInAll;
    }

    public void setHiddenInAll(boolean hidden) {
        hiddenInAll = hidden;
    }

    /** When the server first vanished from the server list (epoch millis), or {@code null}
     * while it is present. Drives {@link Store#purgeOrphans(long)}. */
    public Long orphanedSince() {
        return orphanedSince;
    }

    void setOrphanedSince(Long timestamp) {
        orphanedSince = timestamp;
    }

    /** Whether there is no information beyond the defaults. Such data can safely be removed. */
    public boolean isEmpty() {
        // notesOnJoin and orphanedSince are not checked. An entry with only those set still counts
        // as empty and gets pruned.
        return notes.isEmpty() && tags.isEmpty() && folderIds.isEmpty() && pinnedTabs.isEmpty() && !hiddenInAll;
    }

    /**
     * Merges a duplicate in without losing any data. Used when legacy metadata
     * is distributed onto the current keys.
     *
     * @param other metadata of the same server under another key; unchanged
     */
    void absorb(ServerMeta other) {
        // Each other pin is pinned again here. A tab already pinned on both sides moves to the end
        // of the pin order.
        for (String tab : other.pinnedTabs) {
            setPinnedIn(tab, true);
        }
        hiddenInAll |= other.hiddenInAll;
        notesOnJoin |= other.notesOnJoin;
        for (String folder : other.folderIds) {
            addToFolder(folder);
        }
        List<String> merged = new ArrayList<>(tags);
        merged.addAll(other.tags);
        setTags(merged);
        // When both notes are set and they differ, they are joined with a newline so neither text
        // is lost. Equal notes are kept once.
        if (notes.isEmpty()) {
            notes = other.notes;
        } else if (!other.notes.isEmpty() && !notes.equals(other.notes)) {
            notes = notes + "\n" + other.notes;
        }
    }

    /** Returns a deep copy; for distributing values onto several keys without sharing lists. */
    ServerMeta copy() {
        ServerMeta copy = new ServerMeta();
        // Absorbing into a fresh instance copies every list. orphanedSince is not merged by
        // absorb, so it is set directly.
        copy.absorb(this);
        copy.orphanedSince = orphanedSince;
        return copy;
    }

    /** Lifecycle method of the store. Replaces {@code null} values and drops blank
     * and duplicate entries from the folder, tab and tag lists. */
    void sanitize() {
        if (notes == null) {
            notes = "";
        }
        setTags(tags);
        List<String> folders = folderIds == null ? List.of() : folderIds;
        // Loaded JSON may hold nulls or repeats. The order of first occurrence is kept.
        folderIds = new ArrayList<>(folders.stream().filter(id -> id != null && !id.isBlank()).distinct().toList());
        List<String> pins = pinnedTabs == null ? List.of() : pinnedTabs;
        pinnedTabs = new ArrayList<>(pins.stream().filter(tab -> tab != null && !tab.isBlank()).distinct().toList());
    }
}
