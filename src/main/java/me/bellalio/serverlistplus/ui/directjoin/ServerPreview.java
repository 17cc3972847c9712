/*
 * A card widget that renders one ping, whether still waiting or answered: the icon, the address, a
 * status and up to two motd lines. show swaps in the ping to draw, or null to draw nothing. Each
 * draw reads the ping's ServerData again, so the card changes as the answer arrives. During draw
 * the icon becomes a texture with a new identifier, but only when its bytes differ from the last
 * ones seen. releaseIcon frees the current texture.
 */
package me.bellalio.serverlistplus.ui.directjoin;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import me.bellalio.serverlistplus.ServerListPlus;
import me.bellalio.serverlistplus.bridge.Pings;
import me.bellalio.serverlistplus.compat.Gfx;
import me.bellalio.serverlistplus.compat.Ids;
import me.bellalio.serverlistplus.compat.Textures;
import me.bellalio.serverlistplus.ui.widget.SlpWidget;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

/**
 * What the direct join dialog pings before you commit: the address, the motd and the ping of
 * whatever you are about to join.
 */
public final class ServerPreview extends SlpWidget {
    /**
     * Fits the 32-pixel icon with a 2-pixel margin above and below: 2 + 32 + 2.
     */
    public static final int HEIGHT = 36;

    /** After this long without an answer the host counts as unreachable. */
    private static final long GIVE_UP_MILLIS = 10_000;

    private static final int ICON = 32;

    private static final int CARD = 0x48000000;
    private static final int ICON_PLACEHOLDER = 0x30FFFFFF;
    private static final int NAME_COLOR = 0xFFFFFFFF;
    private static final int MOTD_COLOR = 0xFF808080;
    private static final int DIM = 0xFF707070;

    private final Font font;
    private Pings.Ping ping;

    /**
     * The last icon bytes seen, compared by content to decide whether a new texture is needed.
     */
    private byte[] iconBytes;
    private Identifier icon;
    /**
     * Static, so identifiers keep counting up across every preview instance.
     */
    private static int nextIconId;

    public ServerPreview(Font font) {
        super(0, 0, 0, HEIGHT, Component.translatable("serverlistplus.direct.preview"));
        this.font = font;
    }

    /** Shows this ping, or nothing for null. */
    public void show(Pings.Ping ping) {
        this.ping = ping;
    }

    @Override
    protected void draw(Gfx gfx, int mouseX, int mouseY) {
        if (ping == null) {
            return;
        }
        ServerData data = ping.data();
        int x = getX();
        int y = getY();
        gfx.roundedRect(x, y, getRight(), getBottom(), CARD);

        // Runs every frame but does nothing unless the bytes changed.
        updateIcon(data.getIconBytes());
        if (icon != null) {
            // Draws the whole 64 by 64 source image scaled into the 32-pixel square.
            gfx.image(icon, x + 2, y + 2, ICON, ICON, 0, 0, 64, 64, 64, 64, 0xFFFFFFFF);
        } else {
            gfx.fill(x + 2, y + 2, x + 2 + ICON, y + 2 + ICON, ICON_PLACEHOLDER);
        }

        int textX = x + 2 + ICON + 4;
        int right = getRight() - 4;

        // The status right-aligned on the name line
        Component status = status(data);
        // The status is placed first, so the address gets only the room left of it.
        int statusX = right - font.width(status);
        gfx.text(font, status, statusX, y + 3, DIM);

        String name = data.ip;
        // Ends 6 pixels before the status: textX 40 and statusX 150 leave 150 - 6 - 40 = 104
        // pixels.
        int room = statusX - 6 - textX;
        if (font.width(name) > room) {
            name = font.plainSubstrByWidth(name, Math.max(0, room - font.width("…"))) + "…";
        }
        gfx.text(font, Component.literal(name), textX, y + 3, NAME_COLOR);

        // And the motd below it, two lines high
        List<FormattedCharSequence> lines = data.motd == null ? List.of() : font.split(data.motd, right - textX);
        for (int i = 0; i < Math.min(2, lines.size()); i++) {
            // The two lines sit at y + 14 and y + 23.
            gfx.text(font, lines.get(i), textX, y + 14 + 9 * i, MOTD_COLOR);
        }
    }

    private Component status(ServerData data) {
        if (ping.answered()) {
            if (!Pings.isCompatible(data)) {
                return data.version.copy().withStyle(ChatFormatting.RED);
            }
            // Under 150 ms is green, 150 to 299 ms yellow and 300 ms or more red, so 200 ms shows
            // yellow.
            ChatFormatting color = data.ping < 150 ? ChatFormatting.GREEN : data.ping < 300 ? ChatFormatting.YELLOW : ChatFormatting.RED;
            return Component.empty()
                    .append(data.status == null ? Component.empty() : data.status)
                    .append("  ")
                    .append(Component.translatable("serverlistplus.direct.ping", data.ping).withStyle(color));
        }
        // Before an answer, a state that is already INCOMPATIBLE shows the version in red.
        if (data.state() == ServerData.State.INCOMPATIBLE) {
            return data.version.copy().withStyle(ChatFormatting.RED);
        }
        // A failed ping, or one older than 10 seconds, shows a cross instead of the waiting dots.
        if (ping.failed() || ping.ageMillis() > GIVE_UP_MILLIS) {
            return Component.literal("✕").withStyle(ChatFormatting.DARK_RED);
        }
        // Steps every 300 ms through one, two and three filled dots: at 700 ms, 700 / 300 = 2 and
        // 2 % 3 = 2, giving three filled and none empty.
        int dots = (int) (ping.ageMillis() / 300 % 3);
        return Component.literal("●".repeat(dots + 1) + "○".repeat(2 - dots));
    }

    /** Registers the ping's icon as a texture the first time those bytes show up. */
    private void updateIcon(byte[] bytes) {
        // Also true when both are null, so a ping that has no icon yet registers nothing.
        if (Arrays.equals(bytes, iconBytes)) {
            return;
        }
        iconBytes = bytes;
        // The old texture is freed first, so null bytes leave no icon and the placeholder is
        // drawn.
        releaseTexture();
        if (bytes == null) {
            return;
        }
        try {
            // The counter moves on before registering, so a failed attempt does not get its
            // identifier again.
            Identifier id = Ids.of("direct/preview_" + nextIconId++);
            Textures.register(id, bytes);
            icon = id;
        } catch (IOException | RuntimeException e) {
            ServerListPlus.LOGGER.warn("Could not load the icon of {}", ping.data().ip, e);
        }
    }

    private void releaseTexture() {
        if (icon != null) {
            Textures.release(icon);
        }
        icon = null;
    }

    public void releaseIcon() {
        releaseTexture();
        // Clearing the bytes makes the same icon register again if it shows up after release.
        iconBytes = null;
    }
}
