// Stand-in for Minecraft's JoinMultiplayerScreen: the server list with Join, Direct Connection, Add, Edit, Delete, Refresh and Back.
package net.minecraft.client.gui.screens.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.DirectJoinServerScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerList;
import net.minecraft.client.multiplayer.ServerStatusPinger;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.EventLoopGroupHolder;

public class JoinMultiplayerScreen extends Screen {
    private static final int LIST_TOP = 32;
    private static final int LIST_BOTTOM_MARGIN = 64;
    /** Status pings run here, a few at a time, so the screen never waits on the network. */
    private static final ExecutorService PINGS = Executors.newFixedThreadPool(5, runnable -> {
        Thread thread = new Thread(runnable, "Server pinger");
        thread.setDaemon(true);
        return thread;
    });

    private final ServerStatusPinger pinger = new ServerStatusPinger();
    private final Screen lastScreen;
    protected ServerSelectionList serverSelectionList;
    private ServerList servers;
    private Button editButton;
    private Button joinButton;
    private Button deleteButton;
    /** The bottom rows: Join, Direct Connection, Add Server; then Edit, Delete, Refresh, Back. */
    private final List<Button> bottomButtons = new ArrayList<>();
    private ServerData editingServer;
    private boolean initedOnce;

    public JoinMultiplayerScreen(Screen lastScreen) {
        super(Component.translatable("multiplayer.title"));
        this.lastScreen = lastScreen;
    }

    @Override
    protected void init() {
        if (initedOnce) {
            serverSelectionList.updateSizeAndPosition(width, listHeight(), 0, LIST_TOP);
        } else {
            // The game's screen also starts LAN server discovery here and lists the LAN worlds it
            // finds; this stub has no LAN discovery or LAN rows.
            initedOnce = true;
            servers = new ServerList(minecraft);
            servers.load();
            serverSelectionList = new ServerSelectionList(this, minecraft, width, listHeight(), LIST_TOP, 36);
            serverSelectionList.updateOnlineServers(servers);
        }
        addRenderableWidget(serverSelectionList);
        bottomButtons.clear();
        joinButton = bottomButton("selectServer.select", 100, button -> joinSelectedServer());
        bottomButton("selectServer.direct", 100, button -> {
            editingServer = new ServerData(I18n.get("selectServer.defaultName"), "", ServerData.Type.OTHER);
            minecraft.setScreen(new DirectJoinServerScreen(this, this::directJoinCallback, editingServer));
        });
        bottomButton("selectServer.add", 100, button -> {
            editingServer = new ServerData(I18n.get("selectServer.defaultName"), "", ServerData.Type.OTHER);
            minecraft.setScreen(new EditServerScreen(this, this::addServerCallback, editingServer));
        });
        editButton = bottomButton("selectServer.edit", 74, button -> editSelectedServer());
        deleteButton = bottomButton("selectServer.delete", 74, button -> deleteSelectedServer());
        bottomButton("selectServer.refresh", 74, button -> refreshServerList());
        bottomButtons.add(addRenderableWidget(
                Button.builder(CommonComponents.GUI_BACK, button -> onClose()).width(74).build()));
        layoutButtons();
        onSelectedChange();
    }

    private Button bottomButton(String key, int width, Button.OnPress onPress) {
        Button button = addRenderableWidget(Button.builder(Component.translatable(key), onPress).width(width).build());
        bottomButtons.add(button);
        return button;
    }

    private int listHeight() {
        return height - LIST_TOP - LIST_BOTTOM_MARGIN;
    }

    /** Three buttons of 100 over four of 74, 4 px apart, centred under the list. */
    private void layoutButtons() {
        int left = width / 2 - 154;
        int x = left;
        for (int i = 0; i < bottomButtons.size(); i++) {
            if (i == 3) {
                x = left;
            }
            Button button = bottomButtons.get(i);
            button.setPosition(x, i < 3 ? height - 52 : height - 28);
            x += button.getWidth() + 4;
        }
    }

    @Override
    protected void repositionElements() {
        serverSelectionList.updateSizeAndPosition(width, listHeight(), 0, LIST_TOP);
        layoutButtons();
    }

    @Override
    public void onClose() {
        minecraft.setScreen(lastScreen);
    }

    @Override
    public void removed() {
        pinger.removeAll();
    }

    /** Starts a status ping for every server that has none yet. */
    @Override
    public void tick() {
        super.tick();
        pinger.tick();
        // The game starts each ping when the server's row is drawn, whereas this stub starts them
        // from tick for every saved server, whether its row is on screen or not.
        for (int i = 0; i < servers.size(); i++) {
            ServerData data = servers.get(i);
            if (data.state() == ServerData.State.INITIAL) {
                ping(data);
            }
        }
    }

    private void ping(ServerData data) {
        data.setState(ServerData.State.PINGING);
        data.motd = Component.translatable("multiplayer.status.pinging").withStyle(ChatFormatting.DARK_GRAY);
        data.status = Component.empty();
        ServerList saved = servers;
        PINGS.submit(() -> {
            try {
                pinger.pingServer(data, () -> minecraft.execute(saved::save), () -> {
                }, EventLoopGroupHolder.remote(minecraft.options.useNativeTransport()));
            } catch (Exception e) {
                // An unreachable server is marked so by the pinger; a dropped ping is tried again.
                if (data.state() == ServerData.State.PINGING) {
                    // For a ping that throws, the game marks the server unreachable and shows a
                    // cannot-connect message, whereas this stub only resets the state.
                    data.setState(ServerData.State.INITIAL);
                }
            }
        });
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (super.keyPressed(event)) {
            return true;
        }
        // The game's screen also refreshes the list on F5, and this stub has no such key.
        if (serverSelectionList.getSelected() != null && event.isConfirmation()) {
            joinSelectedServer();
            return true;
        }
        return false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 15, 0xFFFFFFFF);
    }

    public ServerStatusPinger getPinger() {
        return pinger;
    }

    public ServerList getServers() {
        return servers;
    }

    /** Makes the server current, fires the loader's join event and closes the screen. */
    public void join(ServerData server) {
        // The game's screen opens a connect screen for the parsed address here, whereas this stub
        // hands the server to minecraft.joinServer.
        minecraft.joinServer(server);
    }

    private void joinSelectedServer() {
        ServerSelectionList.Entry selected = serverSelectionList.getSelected();
        if (selected != null) {
            selected.join();
        }
    }

    /** Join works on any row; Edit and Delete only on a saved server. */
    protected void onSelectedChange() {
        if (joinButton != null) {
            ServerSelectionList.Entry selected = serverSelectionList.getSelected();
            joinButton.active = selected != null;
            editButton.active = selected instanceof ServerSelectionList.OnlineServerEntry;
            deleteButton.active = selected instanceof ServerSelectionList.OnlineServerEntry;
        }
    }

    private ServerData selectedServer() {
        return serverSelectionList.getSelected() instanceof ServerSelectionList.OnlineServerEntry online
                ? online.getServerData() : null;
    }

    private void editSelectedServer() {
        ServerData selected = selectedServer();
        if (selected != null) {
            editingServer = new ServerData(selected.name, selected.ip, ServerData.Type.OTHER);
            editingServer.copyFrom(selected);
            minecraft.setScreen(new EditServerScreen(this, this::editServerCallback, editingServer));
        }
    }

    private void deleteSelectedServer() {
        ServerData selected = selectedServer();
        if (selected != null) {
            // The game's question shows Delete and Cancel buttons, whereas this stub's shows the
            // default Yes and No.
            minecraft.setScreen(new ConfirmScreen(confirmed -> {
                if (confirmed) {
                    servers.remove(selected);
                    servers.save();
                    serverSelectionList.setSelected(null);
                    serverSelectionList.updateOnlineServers(servers);
                }
                minecraft.setScreen(this);
            }, Component.translatable("selectServer.deleteQuestion"),
                    Component.translatable("selectServer.deleteWarning", selected.name)));
        }
    }

    /** Opens a fresh copy of this screen: the list is read again and every server pinged again. */
    private void refreshServerList() {
        minecraft.setScreen(new JoinMultiplayerScreen(lastScreen));
    }

    private void directJoinCallback(boolean confirmed) {
        if (confirmed) {
            join(editingServer);
        } else {
            minecraft.setScreen(this);
        }
    }

    private void addServerCallback(boolean confirmed) {
        if (confirmed) {
            servers.add(editingServer, false);
        }
        finishEditing(confirmed ? editingServer : null);
    }

    private void editServerCallback(boolean confirmed) {
        ServerData selected = selectedServer();
        boolean changed = confirmed && selected != null;
        if (changed) {
            boolean moved = !selected.ip.equals(editingServer.ip);
            selected.copyFrom(editingServer);
            if (moved) {
                selected.setState(ServerData.State.INITIAL);
            }
        }
        finishEditing(changed ? selected : null);
    }

    /** Back from the edit screen: a changed server (null for none) is saved and selected in the rebuilt rows. */
    private void finishEditing(ServerData changed) {
        if (changed != null) {
            servers.save();
            serverSelectionList.updateOnlineServers(servers);
            select(changed);
        }
        editingServer = null;
        minecraft.setScreen(this);
    }

    /** Selects the row showing this server (the rows are new objects after every rebuild). */
    private void select(ServerData server) {
        for (ServerSelectionList.Entry entry : serverSelectionList.children()) {
            if (entry instanceof ServerSelectionList.OnlineServerEntry online && online.getServerData() == server) {
                serverSelectionList.setSelected(online);
            }
        }
    }
}
