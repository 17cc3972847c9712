package me.bellalio.serverlistplus.core.model;

import me.bellalio.serverlistplus.core.sort.SortMode;
import me.bellalio.serverlistplus.core.style.TabStyle;

/**
 * Settings for the server list screen.
 *
 * <p>The list is sorted by one {@link SortMode} for all tabs. The currently active
 * tab is {@link #tab()}.</p>
 */
public final class ViewSettings {
    /** Reserved tab ID of the ALL tab, used wherever a tab is referenced by ID. */
    public static final String TAB_ALL = "all";

    /**
     * Preset auto-refresh intervals in seconds; {@code 0} is off.
     */
    public static final int[] AUTO_REFRESH_SECONDS = {0, 15, 30, 60, 120};
    /**
     * Any positive interval is raised to this value, so 5 becomes 15.
     */
    private static final int MIN_AUTO_REFRESH_SECONDS = 15;

    private SortMode sort = SortMode.MANUAL;
    private String tab = TAB_ALL;
    /** The tab the server list starts on, or {@code null} to keep the last active one. */
    private String defaultTab;
    private DetailsMode details = DetailsMode.INLINE;
    /** {@code 0} = off; otherwise at least {@value #MIN_AUTO_REFRESH_SECONDS}. */
    private int autoRefreshSeconds;
    private TabLayout tabLayout = TabLayout.TOP;
    /** Whether the sidebar hides automatically. */
    private boolean autoHideSidebar;
    /** Cosmetic style for the ALL tab, see {@link #allStyle()}. */
    private TabStyle allStyle = TabStyle.all();

    /** How servers are sorted. */
    public SortMode sort() {
        return sort;
    }

    public void setSort(SortMode sort) {
        this.sort = sort == null ? SortMode.MANUAL : sort;
    }

    /** The active tab: {@link #TAB_ALL} or a folder ID. */
    public String tab() {
        return tab;
    }

    public void setTab(String tab) {
        this.tab = tab == null ? TAB_ALL : tab;
    }

    /** The ID of the tab the server list starts on, or {@code null} to keep the last active one. */
    public String defaultTab() {
        return defaultTab;
    }

    public void setDefaultTab(String defaultTab) {
        this.defaultTab = defaultTab;
    }

    /**
     * Switches to the default tab. No-op if no default is set;
     * {@link #sanitize(Store)} clears a default that points at a missing tab.
     */
    public void openDefaultTab() {
        if (defaultTab != null) {
            tab = defaultTab;
        }
    }

    public DetailsMode details() {
        return details;
    }

    public void setDetails(DetailsMode details) {
        this.details = details == null ? DetailsMode.INLINE : details;
    }

    /** Auto-refresh interval in seconds; {@code 0} when off. */
    public int autoRefreshSeconds() {
        return autoRefreshSeconds;
    }

    /**
     * Sets the auto-refresh interval. Non-positive values turn it off, positive
     * ones are raised to at least {@value #MIN_AUTO_REFRESH_SECONDS} seconds.
     */
    public void setAutoRefreshSeconds(int seconds) {
        // For example, -3 gives 0 (off), 10 gives 15, and 45 stays 45.
        autoRefreshSeconds = seconds <= 0 ? 0 : Math.max(seconds, MIN_AUTO_REFRESH_SECONDS);
    }

    public TabLayout tabLayout() {
        return tabLayout;
    }

    public void setTabLayout(TabLayout tabLayout) {
        this.tabLayout = tabLayout == null ? TabLayout.TOP : tabLayout;
    }

    public boolean autoHideSidebar() {
        return autoHideSidebar;
    }

    public void setAutoHideSidebar(boolean autoHideSidebar) {
        this.autoHideSidebar = autoHideSidebar;
    }

    /**
     * The ALL tab's cosmetic style. The ALL tab is not a {@link Folder}.
     */
    public TabStyle allStyle() {
        return allStyle;
    }

    /** See {@link ServerMeta#sanitize()}. Replaces invalid references with defaults. */
    void sanitize(Store store) {
        if (allStyle == null) {
            allStyle = TabStyle.all();
        }
        allStyle.sanitize();
        if (sort == null) {
            sort = SortMode.MANUAL;
        }
        if (details == null) {
            details = DetailsMode.INLINE;
        }
        // The setter is applied again so a stored interval outside the range is clamped the same
        // way.
        setAutoRefreshSeconds(autoRefreshSeconds);
        if (tabLayout == null) {
            tabLayout = TabLayout.TOP;
        }
        // An active tab that is null or points to a removed folder falls back to ALL. A stale
        // default tab is cleared instead, which keeps the last active tab.
        if (!isTab(store, tab)) {
            tab = TAB_ALL;
        }
        if (defaultTab != null && !isTab(store, defaultTab)) {
            defaultTab = null;
        }
    }

    private static boolean isTab(Store store, String id) {
        return id != null
                && (id.equals(TAB_ALL) || store.folder(id).isPresent());
    }
}
