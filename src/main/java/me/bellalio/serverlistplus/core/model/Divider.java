package me.bellalio.serverlistplus.core.model;

import java.util.UUID;

import me.bellalio.serverlistplus.core.style.Palette;

/**
 * A labeled divider row (like {@code ----------[ Staff Servers ]----------}),
 * placed just before a specific server within the tab it's assigned to.
 *
 * <p>Anchored by server key, not index: a divider stays put relative to
 * the server right below it even as the list is resorted.</p>
 *
 * <p>{@code tab} follows the same convention as {@link ViewSettings#tab()}
 * and {@link ServerMeta#pinnedTabs()}: {@code "all"} for the ALL tab, or a
 * folder ID.</p>
 */
public final class Divider {
    /**
     * A random ID is given at creation. Loaded data keeps its stored ID, and one that is missing
     * makes the divider invalid.
     */
    private String id = UUID.randomUUID().toString();
    private String tab;
    private String beforeKey;
    /** Empty means a plain line. */
    private String label;
    /**
     * The palette key is stored instead of the color object. A key that does not resolve reads as
     * no color.
     */
    private String color;

    public Divider(String tab, String beforeKey) {
        this.tab = tab;
        this.beforeKey = beforeKey;
        this.label = "";
    }

    public String id() {
        return id;
    }

    public String tab() {
        return tab;
    }

    /** The key of the server this divider is placed directly above. */
    public String beforeKey() {
        return beforeKey;
    }

    public void setBeforeKey(String beforeKey) {
        this.beforeKey = beforeKey;
    }

    public String label() {
        return label;
    }

    public void setLabel(String label) {
        // A null label is stored as empty, which means a plain line.
        this.label = label == null ? "" : label.trim();
    }

    /** The divider's color, or {@code null} when none is set or the stored key is unknown. */
    public Palette.Color color() {
        return color == null ? null : Palette.byKey(color).orElse(null);
    }

    public void setColor(Palette.Color color) {
        this.color = color == null ? null : color.key();
    }

    boolean isValid() {
        // A null beforeKey is allowed here. Store.moveKeys and adoptLegacyKeys both skip null
        // anchors.
        return id != null && tab != null;
    }

    /** See {@link Folder#sanitize()}. */
    void sanitize() {
        // Loaded data may lack a label. A null label turns into an empty one here.
        if (label == null) {
            label = "";
        }
    }
}
