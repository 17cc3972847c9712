/*
 * Builds the server list's right-click menus and the actions behind their items. The single-server
 * menu reads the server's meta and pin state once, when it opens. The selection menu checks
 * whether every member already has a state and offers the opposite for all of them. Each action
 * writes through ServerView.metaOrCreate and then calls ui.changed(), which in ServerListUi saves,
 * refreshes the list, updates the tabs and lays out again. The single-server pin and folder
 * actions then select the server again.
 */
package me.bellalio.serverlistplus.ui.serverlist;

import java.util.ArrayList;
import java.util.List;

import me.bellalio.serverlistplus.bridge.ServerView;
import me.bellalio.serverlistplus.core.model.Folder;
import me.bellalio.serverlistplus.core.model.ServerMeta;
import me.bellalio.serverlistplus.ui.text.NameText;
import me.bellalio.serverlistplus.ui.widget.ContextMenu;

import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.network.chat.Component;

/**
 * The right-click menus of the multiplayer screen: one for a single server — folders involved,
 * pinned or hidden in "All", divider above — and one for a multi-selection, which applies its
 * changes to every selected server.
 *
 * <p>It calls the tab, divider and info card controllers directly; everything it changes goes out
 * through {@link UiContext#changed()}.
 */
final class ServerMenu {

    private final UiContext ui;
    private final TabController tabs;
    private final DividerController dividers;
    private final InfoCardController infoCard;

    ServerMenu(UiContext ui, TabController tabs, DividerController dividers,
               InfoCardController infoCard) {
        this.ui = ui;
        this.tabs = tabs;
        this.dividers = dividers;
        this.infoCard = infoCard;
    }

    void open(ServerData server, int mouseX, int mouseY) {
        ServerMeta meta = ServerView.meta(server);
        boolean pinned = ServerView.isPinned(server);
        // A server with no stored meta counts as not hidden, and its folder submenu shows every
        // folder unchecked.
        boolean hidden = meta != null && meta.hiddenInAll();
        List<ContextMenu.Item> items = new ArrayList<>();

        // The server's name as title.
        items.add(ContextMenu.Item.title(NameText.of(server.name)));
        items.add(ContextMenu.Item.separator());

        items.add(ContextMenu.Item.action(
                Component.translatable("serverlistplus.menu.join"),
                () -> ui.hook().serverlistplus$join(server)));

        // The pinned state is captured when the menu is built, so the item always sets the
        // opposite of what it showed.
        items.add(ContextMenu.Item.action(
                Component.translatable(pinned ? "serverlistplus.unpin" : "serverlistplus.pin"),
                () -> setPinned(server, !pinned)));

        items.add(ContextMenu.Item.submenu(Component.translatable("serverlistplus.menu.folders"),
                folderItems(server, meta)));

        // metaOrCreate is needed here because a server without meta gets one on its first toggle;
        // plain meta could be null.
        items.add(ContextMenu.Item.action(Component.translatable(hidden
                ? "serverlistplus.menu.show_in_all" : "serverlistplus.menu.hide_in_all"), () -> {
            ServerView.metaOrCreate(server).setHiddenInAll(!hidden);
            ui.changed();
        }));

        // A divider directly above this server — unavailable while dividers are not shown.
        items.add(new ContextMenu.Item(Component.translatable("serverlistplus.menu.add_divider"),
                () -> dividers.addAbove(ServerView.key(server)), List.of(),
                ServerView.dividersShown(ui.hook().serverlistplus$query())));

        items.add(ContextMenu.Item.separator());

        // The per-server info card.
        items.add(ContextMenu.Item.action(
                Component.translatable("serverlistplus.menu.info"),
                () -> infoCard.open(server)));

        // In ServerListUi, openMenu closes any menu already open before adding this one as an
        // overlay.
        ui.openMenu(items, mouseX, mouseY);
    }

    /** Right click on a multi-selection: only what makes sense for several servers at once. */
    void openForSelection(List<ServerData> servers, int mouseX, int mouseY) {
        // The tab is read once at opening, so the pin action applies to the tab that was current
        // then.
        String tab = ServerView.tab();
        // allMatch decides the direction: with one pinned and one unpinned server allPinned is
        // false, so the item pins both.
        boolean allPinned = servers.stream().allMatch(ServerView::isPinned);
        boolean allHidden = servers.stream().allMatch(ServerView::isHiddenInAll);
        List<ContextMenu.Item> items = new ArrayList<>();

        items.add(ContextMenu.Item.title(Component.translatable(
                "serverlistplus.selection.count", servers.size())));
        items.add(ContextMenu.Item.separator());

        items.add(ContextMenu.Item.submenu(Component.translatable("serverlistplus.menu.folders"),
                folderItems(servers)));

        items.add(ContextMenu.Item.action(
                Component.translatable(allPinned ? "serverlistplus.unpin" : "serverlistplus.pin"),
                () -> {
                    for (ServerData server : servers) {
                        ServerView.metaOrCreate(server).setPinnedIn(tab, !allPinned);
                    }
                    ui.changed();
                }));

        items.add(ContextMenu.Item.action(Component.translatable(allHidden
                ? "serverlistplus.menu.show_in_all" : "serverlistplus.menu.hide_in_all"), () -> {
            for (ServerData server : servers) {
                ServerView.metaOrCreate(server).setHiddenInAll(!allHidden);
            }
            ui.changed();
        }));

        items.add(ContextMenu.Item.separator());
        // Only the multi-selection is emptied; vanilla's selected entry is left as it is.
        items.add(ContextMenu.Item.action(Component.translatable("serverlistplus.selection.clear"),
                () -> ui.selection().clear()));
        ui.openMenu(items, mouseX, mouseY);
    }

    /**
     * Folder submenu for a multi-selection: blunt membership — the whole selection goes in unless
     * all members are already there, in which case they all leave.
     */
    private List<ContextMenu.Item> folderItems(List<ServerData> servers) {
        List<ContextMenu.Item> items = new ArrayList<>();
        // Only folders that are not smart are listed, in store order, each checked when the whole
        // selection is in it.
        for (Folder folder : ui.store().folders()) {
            if (folder.isSmart()) {
                continue; // smart folders are not filled by hand
            }
            // For example, with three servers of which two are in the folder, allIn is false, the
            // item is unchecked, and clicking it adds all three.
            boolean allIn = servers.stream()
                    .allMatch(s -> {
                        ServerMeta meta = ServerView.meta(s);
                        return meta != null && meta.isInFolder(folder.id());
                    });
            items.add(ContextMenu.Item.action(Component.literal(folder.name()), () -> {
                for (ServerData server : servers) {
                    if (allIn) {
                        ServerView.metaOrCreate(server).removeFromFolder(folder.id());
                    } else {
                        ServerView.metaOrCreate(server).addToFolder(folder.id());
                    }
                }
                ui.changed();
            }).checked(allIn));
        }
        // The separator only appears when at least one hand-filled folder is listed; otherwise the
        // submenu holds just the new-folder item.
        if (!items.isEmpty()) {
            items.add(ContextMenu.Item.separator());
        }
        items.add(ContextMenu.Item.action(
                Component.translatable("serverlistplus.menu.new_folder"), () -> {
                    // Every selected server joins the new folder. changed() runs before
                    // startEditing, so the store is saved and the tabs updated before the rename
                    // begins.
                    Folder newFolder = ui.store().addFolder(new Folder(tabs.uniqueFolderName()));
                    for (ServerData server : servers) {
                        ServerView.metaOrCreate(server).addToFolder(newFolder.id());
                    }
                    ui.changed();
                    tabs.startEditing(newFolder, false);
                }));
        return items;
    }

    /** The folder submenu for a single server. */
    private List<ContextMenu.Item> folderItems(ServerData server, ServerMeta meta) {
        List<ContextMenu.Item> items = new ArrayList<>();
        for (Folder folder : ui.store().folders()) {
            if (folder.isSmart()) {
                continue; // smart folders are not filled by hand
            }
            // Captured at build time like the pin state: the item toggles relative to what the
            // menu showed.
            boolean inFolder = meta != null && meta.isInFolder(folder.id());
            items.add(ContextMenu.Item.action(Component.literal(folder.name()),
                    () -> setInFolder(server, folder, !inFolder)).checked(inFolder));
        }
        if (!items.isEmpty()) {
            items.add(ContextMenu.Item.separator());
        }
        items.add(ContextMenu.Item.action(
                Component.translatable("serverlistplus.menu.new_folder"), () -> {
                    Folder newFolder = ui.store().addFolder(new Folder(tabs.uniqueFolderName()));
                    // setInFolder already saves and reselects the server, so the rename starts
                    // last.
                    setInFolder(server, newFolder, true);
                    tabs.startEditing(newFolder, false);
                }));
        return items;
    }

    /**
     * Shared by the folder items and the new-folder action of the single-server menu.
     */
    private void setInFolder(ServerData server, Folder folder, boolean inFolder) {
        ServerMeta meta = ServerView.metaOrCreate(server);
        if (inFolder) {
            meta.addToFolder(folder.id());
        } else {
            meta.removeFromFolder(folder.id());
        }
        // changed() refreshes the list, which is why the server is selected again afterwards.
        ui.changed();
        // Keep the server selected.
        ServerView.select(ui.list(), server);
    }

    /** Pins or unpins the server in the current tab only. */
    private void setPinned(ServerData server, boolean pinned) {
        // The pin applies to the tab shown now; the same server keeps its pin state in other tabs.
        ServerView.metaOrCreate(server).setPinnedIn(ServerView.tab(), pinned);
        ui.changed();
        // Keep the server selected.
        ServerView.select(ui.list(), server);
    }
}
