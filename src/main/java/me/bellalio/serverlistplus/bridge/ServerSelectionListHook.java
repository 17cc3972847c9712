package me.bellalio.serverlistplus.bridge;

import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.multiplayer.ServerSelectionList;

/**
 * Duck interface for the server selection list mixin, invoked from {@link ServerListBridge}.
 */
public interface ServerSelectionListHook {
    /** The owning multiplayer screen. */
    JoinMultiplayerScreen serverlistplus$screen();

    /** Scrolls the list so the row is fully in view. */
    void serverlistplus$scrollTo(ServerSelectionList.Entry entry);
}
