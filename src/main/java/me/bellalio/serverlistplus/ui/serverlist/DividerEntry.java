package me.bellalio.serverlistplus.ui.serverlist;

import java.util.HashMap;
import java.util.Map;

import me.bellalio.serverlistplus.compat.Gfx;
import me.bellalio.serverlistplus.core.model.Divider;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.multiplayer.ServerSelectionList;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.server.LanServer;
import net.minecraft.network.chat.Component;

/**
 * A list row drawing a mod-owned divider: a rule, optionally broken by a centred label, in the divider's colour.
 * It carries no real server; each divider id maps to its own placeholder identity.
 */
public final class DividerEntry extends ServerSelectionList.NetworkServerEntry {

    /** Stable placeholder identity per divider id. */
    private static final Map<String, LanServer> IDENTITIES = new HashMap<>();
    /** Gap between the label and the flanking rules. */
    private static final int LABEL_GAP = 6;

    private final Divider divider;
    private final int color;

    public DividerEntry(JoinMultiplayerScreen screen, Divider divider, int color) {
        // Each divider id always gets the same placeholder server, so rebuilding the list keeps
        // rows matching by identity; the map is never pruned.
        super(screen, IDENTITIES.computeIfAbsent(divider.id(), id -> new LanServer("", "")));
        this.divider = divider;
        this.color = color;
    }

    /** The divider this row paints. */
    public Divider divider() {
        return divider;
    }

    @Override
    public Component getNarration() {
        return Component.literal(divider.label());
    }

    private void draw(Gfx g, int x, int y, int width, int height) {
        Font font = Minecraft.getInstance().font;
        int centerY = y + height / 2;
        int right = x + width;
        // Keeps the RGB and forces alpha to 0x90, so the rule is translucent whatever alpha the
        // stored colour had.
        int rule = 0x90000000 | (color & 0xFFFFFF); // the divider's colour, translucent

        // An empty label draws one continuous 1-pixel rule inset 4 pixels from each side.
        if (divider.label().isEmpty()) {
            g.fill(x + 4, centerY, right - 4, centerY + 1, rule);
            return;
        }
        Component text = Component.literal(divider.label());
        int textWidth = font.width(text);
        // Centred text: in a 200-wide row a 50-wide label starts 75 pixels in, with rules ending 6
        // pixels before and after it.
        int textX = x + (width - textWidth) / 2;
        g.fill(x + 4, centerY, textX - LABEL_GAP, centerY + 1, rule);
        g.fill(textX + textWidth + LABEL_GAP, centerY, right - 4, centerY + 1, rule);
        // The label is drawn fully opaque, unlike the rule.
        g.text(font, text, textX, centerY - 4, color | 0xFF000000);
    }

    @Override
    public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick) {
        draw(new Gfx(graphics), getContentX(), getContentY(), getContentWidth(), getContentHeight());
    }

    /** The row itself handles no clicks. */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Returning false leaves clicks to the list, where DividerController handles press,
        // double-click and drag.
        return false;
    }

    @Override
    public void join() {
        // A divider is not a target. Inert.
    }
}
