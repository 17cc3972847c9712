package me.bellalio.serverlistplus.bridge;

/**
 * Duck interface for the server list entry mixin.
 */
public interface ServerEntryHook {
    /** Refreshes the entry after its data changed out-of-band. */
    void serverlistplus$refreshStatus();

    /** Reloads the entry's icon. */
    void serverlistplus$loadIcon();

    /** True when the point (mouse position) lies on the notes icon. */
    boolean serverlistplus$isOverNotes(double mouseX, double mouseY);
}
