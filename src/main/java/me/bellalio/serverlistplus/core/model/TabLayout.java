package me.bellalio.serverlistplus.core.model;

/** Where the tab bar sits. */
public enum TabLayout {
    /** Across the top of the screen. */
    TOP,
    /** As a sidebar. */
    SIDEBAR
}
