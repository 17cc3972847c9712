package me.bellalio.serverlistplus.core.model;

/** How a server's details are shown in the list. */
public enum DetailsMode {
    /**
     * INLINE is the fallback whenever a null mode is set or loaded.
     */
    INLINE,
    ICON,
    HOVER,
    OFF
}
