package me.bellalio.serverlistplus.bridge;

import me.bellalio.serverlistplus.core.query.Query;
import me.bellalio.serverlistplus.core.sort.SortMode;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.multiplayer.ServerSelectionList;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerList;

/**
 * Duck interface for the multiplayer screen mixin, exposing state and selection list ops.
 */
public interface MultiplayerScreenHook {
    /**
     * The current filter query of the screen.
     */
    Query serverlistplus$query();

    /**
     * True while a card overlay covers the list.
     */
    boolean serverlistplus$isCardCovering();

    /**
     * The current search text.
     */
    String serverlistplus$search();

    /**
     * Replaces the search text.
     */
    void serverlistplus$setSearch(String search);

    /**
     * The search input widget.
     */
    EditBox serverlistplus$searchBox();

    /**
     * Whether the hidden servers section is expanded.
     */
    boolean serverlistplus$hiddenExpanded();

    /**
     * Expands or collapses the hidden servers section.
     */
    void serverlistplus$setHiddenExpanded(boolean expanded);

    /** The selection list widget of the server list screen. */
    ServerSelectionList serverlistplus$list();

    /** The underlying vanilla server list (source of truth). */
    ServerList serverlistplus$servers();

    /** Adds a widget to the screen. */
    void serverlistplus$add(AbstractWidget widget);

    /** Adds a widget rendered in front of the screen's other widgets. */
    void serverlistplus$addOverlay(AbstractWidget widget);

    /** True while the given server is part of the multi-selection. */
    boolean serverlistplus$isMultiSelected(ServerData data);

    /** Runs once per rendered frame of the screen. */
    void serverlistplus$frame();

    /** {@link #serverlistplus$add} that puts the widget above all earlier siblings. */
    void serverlistplus$addInFront(AbstractWidget widget);

    /** Removes a widget from the screen. */
    void serverlistplus$remove(AbstractWidget widget);

    /** Moves keyboard focus to the widget. */
    void serverlistplus$focus(AbstractWidget widget);

    /** Connects to the given server. */
    void serverlistplus$join(ServerData data);

    /** Switches the sort mode and refreshes the visible list. */
    void serverlistplus$setSort(SortMode mode);

    /** Re-applies the current sort and rebuilds the visible list (after a manual reorder or move). */
    void serverlistplus$refresh();
}
