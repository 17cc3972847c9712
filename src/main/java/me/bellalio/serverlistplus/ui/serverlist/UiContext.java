package me.bellalio.serverlistplus.ui.serverlist;

import java.util.List;

import me.bellalio.serverlistplus.ServerListPlus;
import me.bellalio.serverlistplus.bridge.MultiplayerScreenHook;
import me.bellalio.serverlistplus.core.model.Store;
import me.bellalio.serverlistplus.ui.widget.ContextMenu;
import me.bellalio.serverlistplus.ui.widget.TabStrip;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.multiplayer.ServerSelectionList;
import net.minecraft.client.multiplayer.ServerList;

/**
 * The part of the server-list screen that its helpers, such as {@link WallpaperAdjuster}, reach back into.
 */
interface UiContext {

    Screen screen();

    MultiplayerScreenHook hook();

    Font font();

    /**
     * The shared store, the same for every screen that asks.
     */
    default Store store() {
        return ServerListPlus.store();
    }

    /**
     * Both defaults go through the hook, so they follow whatever list and servers the screen holds
     * at the time.
     */
    default ServerSelectionList list() {
        return hook().serverlistplus$list();
    }

    default ServerList servers() {
        return hook().serverlistplus$servers();
    }

    TabStrip tabs();

    void changed();

    void relayout();

    /** Opens a context menu with the given items at {@code x, y}. */
    void openMenu(List<ContextMenu.Item> items, int x, int y);

    boolean menuOpen();

    /**
     * The adjuster reads none of these; they are here for the other helpers.
     */
    ServerSelection selection();

    void focusAfterClick(AbstractWidget widget);
}
