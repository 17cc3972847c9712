// Stand-in for Minecraft's ServerSelectionList: the multiplayer screen's rows of saved servers (and LAN worlds).
package net.minecraft.client.gui.screens.multiplayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerList;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.server.LanServer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

public class ServerSelectionList extends ObjectSelectionList<ServerSelectionList.Entry> {
    private static final int ROW_WIDTH = 305;

    private final JoinMultiplayerScreen screen;
    private final List<OnlineServerEntry> onlineServers = new ArrayList<>();

    public ServerSelectionList(JoinMultiplayerScreen screen, Minecraft minecraft, int width, int height, int y,
            int itemHeight) {
        super(minecraft, width, height, y, itemHeight);
        this.screen = screen;
    }

    /** Rebuilds the rows: a new entry for every saved server, in list order. */
    public void updateOnlineServers(ServerList servers) {
        onlineServers.clear();
        for (int i = 0; i < servers.size(); i++) {
            onlineServers.add(new OnlineServerEntry(screen, servers.get(i)));
        }
        refreshEntries();
    }

    /**
     * Only the saved servers become rows here. The game's list also adds a LAN header row after
     * them, and one row for each LAN world it finds; this stub never adds either.
     */
    private void refreshEntries() {
        clearEntries();
        for (OnlineServerEntry entry : onlineServers) {
            addEntry(entry);
        }
    }

    @Override
    public void setSelected(Entry entry) {
        super.setSelected(entry);
        screen.onSelectedChange();
    }

    @Override
    public int getRowWidth() {
        return ROW_WIDTH;
    }

    /** A row of the list; joining it is what a double click or the Join button does. */
    public abstract static class Entry extends ObjectSelectionList.Entry<Entry> implements AutoCloseable {
        public void join() {
        }

        /** The list has selected the row already; a double click joins it. */
        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
            // A single click anywhere on the row only selects it here. In the game, a click on a
            // saved server's icon area can also join the server, or move it up or down with its
            // arrow buttons.
            if (doubleClick) {
                join();
            }
            return true;
        }

        @Override
        public void close() {
        }
    }

    /** A saved server: icon, name, motd, player count or version, and ping bars. */
    public static class OnlineServerEntry extends Entry {
        private static final int ICON_SIZE = 32;
        private static final int TEXT_X = 35;

        private final JoinMultiplayerScreen screen;
        private final ServerData serverData;
        private final Identifier iconId;
        private byte[] lastIconBytes;
        private boolean hasIcon;

        protected OnlineServerEntry(JoinMultiplayerScreen screen, ServerData serverData) {
            this.screen = screen;
            this.serverData = serverData;
            // The texture id is built from the address's String hashCode in hex. The game names a
            // server icon by a SHA-1 hash of the address instead.
            this.iconId = Identifier.withDefaultNamespace(
                    "servers/" + Integer.toHexString(serverData.ip.hashCode()) + "/icon");
        }

        public ServerData getServerData() {
            return serverData;
        }

        @Override
        public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered,
                float partialTick) {
            Font font = Minecraft.getInstance().font;
            int x = getContentX();
            int y = getContentY();
            int right = x + getContentWidth();
            refreshStatus();
            if (hasIcon) {
                graphics.blit(RenderPipelines.GUI_TEXTURED, iconId, x, y, 0.0F, 0.0F, ICON_SIZE, ICON_SIZE, 64, 64,
                        64, 64, 0xFFFFFFFF);
            } else {
                graphics.fill(x, y, x + ICON_SIZE, y + ICON_SIZE, 0xFF3C3C3C);
            }
            graphics.drawString(font, serverData.name, x + TEXT_X, y + 1, 0xFFFFFFFF);
            List<FormattedCharSequence> lines = font.split(serverData.motd, getContentWidth() - TEXT_X - 2);
            for (int i = 0; i < Math.min(2, lines.size()); i++) {
                graphics.drawString(font, lines.get(i), x + TEXT_X, y + 12 + 9 * i, 0xFF808080);
            }
            boolean incompatible = serverData.state() == ServerData.State.INCOMPATIBLE;
            Component status = incompatible ? serverData.version.copy().withStyle(ChatFormatting.RED)
                    : serverData.status;
            int statusX = right - 20 - font.width(status);
            graphics.drawString(font, status, statusX, y + 1, 0xFF808080);
            int barsX = right - 15;
            drawPingBars(graphics, barsX, y);
            if (mouseX >= barsX && mouseX < barsX + 10 && mouseY >= y && mouseY < y + 8) {
                graphics.setTooltipForNextFrame(font, pingTooltip(), mouseX, mouseY);
            } else if (mouseX >= statusX && mouseX < barsX && mouseY >= y && mouseY < y + 8
                    && serverData.state() == ServerData.State.SUCCESSFUL && !serverData.playerList.isEmpty()) {
                List<FormattedCharSequence> names = new ArrayList<>();
                serverData.playerList.forEach(name -> names.add(name.getVisualOrderText()));
                graphics.setTooltipForNextFrame(font, names, mouseX, mouseY);
            }
        }

        private void drawPingBars(GuiGraphicsExtractor graphics, int x, int y) {
            long ping = serverData.ping;
            int lit = ping < 150 ? 5 : ping < 300 ? 4 : ping < 600 ? 3 : ping < 1000 ? 2 : 1;
            int litColor = 0xFF00C000;
            switch (serverData.state()) {
                case INITIAL, PINGING -> {
                    lit = (int) (System.currentTimeMillis() / 100 % 5) + 1;
                    litColor = 0xFFA0A0A0;
                }
                case UNREACHABLE, INCOMPATIBLE -> {
                    lit = 5;
                    litColor = 0xFFC00000;
                }
                default -> {
                }
            }
            for (int i = 0; i < 5; i++) {
                int top = y + 8 - (i + 1) * 8 / 5;
                graphics.fill(x + 2 * i, top, x + 2 * i + 1, y + 8, i < lit ? litColor : 0xFF303030);
            }
        }

        private Component pingTooltip() {
            return switch (serverData.state()) {
                case SUCCESSFUL -> Component.translatable("multiplayer.status.ping", serverData.ping);
                case INCOMPATIBLE -> Component.translatable("multiplayer.status.incompatible");
                case UNREACHABLE -> Component.translatable("multiplayer.status.no_connection");
                default -> Component.translatable("multiplayer.status.pinging");
            };
        }

        /** Brings the shown icon up to date with the server's icon bytes. */
        private void refreshStatus() {
            byte[] iconBytes = serverData.getIconBytes();
            if (!Arrays.equals(iconBytes, lastIconBytes)) {
                if (!uploadServerIcon(iconBytes)) {
                    // The dropped icon is not saved here. The game writes the server list again
                    // right after it clears an icon it cannot read.
                    serverData.setIconBytes(null);
                }
                lastIconBytes = serverData.getIconBytes();
            }
        }

        /** Registers the PNG as this server's icon texture (null drops it); false when it can't be read. */
        private boolean uploadServerIcon(byte[] iconBytes) {
            TextureManager textures = Minecraft.getInstance().getTextureManager();
            if (iconBytes == null) {
                textures.release(iconId);
                hasIcon = false;
                return true;
            }
            try {
                // Any PNG that decodes is taken as the icon. The game rejects a server icon that
                // is not 64 by 64 pixels.
                NativeImage image = NativeImage.read(iconBytes);
                textures.register(iconId, new DynamicTexture(iconId::toString, image));
                hasIcon = true;
                return true;
            } catch (IOException | RuntimeException e) {
                return false;
            }
        }

        /** Shift+Up / Shift+Down moves the server one place in the saved list. */
        @Override
        public boolean keyPressed(KeyEvent event) {
            ServerList servers = screen.getServers();
            int index = -1;
            for (int i = 0; i < servers.size(); i++) {
                if (servers.get(i) == serverData) {
                    index = i;
                }
            }
            int target = event.isUp() ? index - 1 : event.isDown() ? index + 1 : -1;
            if (event.hasShiftDown() && index >= 0 && target >= 0 && target < servers.size()) {
                servers.swap(index, target);
                screen.serverSelectionList.updateOnlineServers(servers);
                for (Entry entry : screen.serverSelectionList.children()) {
                    if (entry instanceof OnlineServerEntry online && online.serverData == serverData) {
                        screen.serverSelectionList.setSelected(online);
                    }
                }
                return true;
            }
            return super.keyPressed(event);
        }

        @Override
        public void join() {
            screen.join(serverData);
        }

        @Override
        public Component getNarration() {
            return Component.literal(serverData.name);
        }
    }

    /** A world announced on the local network. */
    public abstract static class NetworkServerEntry extends Entry {
        public NetworkServerEntry(JoinMultiplayerScreen screen, LanServer serverData) {
        }
    }
}
