/*
 * Renders the collapsible hidden-servers section header as a row of the multiplayer server list.
 * It reuses the LAN entry type with one shared placeholder server, so every section row has the
 * same identity. It draws an arrow, a translated count label and a trailing rule.
 */
package me.bellalio.serverlistplus.ui.serverlist;

import me.bellalio.serverlistplus.compat.Gfx;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.multiplayer.ServerSelectionList;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.server.LanServer;
import net.minecraft.network.chat.Component;

/**
 * The "N hidden servers" section row. Like the dividers it carries no real server; it shows an expand/collapse
 * arrow and the hidden count.
 */
public final class HiddenSectionEntry extends ServerSelectionList.NetworkServerEntry {

    /** One shared placeholder identity for every section row. */
    private static final LanServer IDENTITY = new LanServer("", "");
    private static final int TEXT = 0xFF9C9CA6;
    private static final int TEXT_HOVER = 0xFFEDEDF0;
    private static final int LINE = 0x40FFFFFF;
    private static final int HOVER_BG = 0x18FFFFFF;

    /**
     * Count and expanded state are fixed at construction, so showing a new count or state takes a
     * new row.
     */
    private final int count;
    private final boolean expanded;

    public HiddenSectionEntry(JoinMultiplayerScreen screen, int count, boolean expanded) {
        super(screen, IDENTITY);
        this.count = count;
        this.expanded = expanded;
    }

    @Override
    public Component getNarration() {
        return label();
    }

    private Component label() {
        // A down arrow marks the expanded state and a right arrow the collapsed one; narration and
        // drawing share this label.
        return Component.literal(expanded ? "▾ " : "▸ ")
                .append(Component.translatable("serverlistplus.hidden.section", count));
    }

    private void draw(Gfx g, int x, int y, int width, int height, boolean hovered) {
        Font font = Minecraft.getInstance().font;
        int centerY = y + height / 2;
        if (hovered) g.roundedRect(x, y + 2, x + width, y + height - 2, 3, HOVER_BG);

        Component label = label();
        g.text(font, label, x + 6, centerY - 4, hovered ? TEXT_HOVER : TEXT);
        // The rule starts 6 px past the label and ends 6 px before the right edge: at x 0, width
        // 200 and a label 80 wide, it spans 92 to 194.
        g.fill(x + 6 + font.width(label) + 6, centerY, x + width - 6, centerY + 1, LINE);
    }

    @Override
    public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick) {
        draw(new Gfx(graphics), getContentX(), getContentY(), getContentWidth(), getContentHeight(), hovered);
    }

    /** The row itself handles no clicks. */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Returning false reports the click as not consumed by this row.
        return false;
    }

    /**
     * Activating this row does nothing, so it never starts a connection.
     */
    @Override
    public void join() {
        // The section row is not a target. Inert.
    }
}
