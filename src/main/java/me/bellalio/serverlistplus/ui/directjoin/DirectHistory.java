/*
 * A widget that lists recent direct-join addresses under a header, one row each, with as many rows
 * as its height fits. draw and press both map a y coordinate to a row through rowAt, so the rows
 * that are drawn are the rows that can be clicked. A hovered row shows a remove button at the
 * right edge. Only for addresses that savedName maps to null, it also shows an add button beside
 * it. Clicks in those button columns go to the listener's remove or addToList, other clicks pick
 * the address and a double click joins it.
 */
package me.bellalio.serverlistplus.ui.directjoin;

import java.util.List;
import java.util.function.Function;

import me.bellalio.serverlistplus.compat.Gfx;
import me.bellalio.serverlistplus.compat.Pointer;
import me.bellalio.serverlistplus.ui.widget.SlpWidget;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/** The most recently joined direct addresses — double-click one to join it again. */
public final class DirectHistory extends SlpWidget {
    /**
     * Height of the header in pixels; rows start this far below getY().
     */
    private static final int HEADER = 14;
    /**
     * Height of each row; row i starts at getY() + HEADER + i * ROW.
     */
    private static final int ROW = 13;
    /**
     * Width of each row button; the remove button takes the last BUTTON pixels and the add button
     * sits one pixel to the left of it.
     */
    private static final int BUTTON = 12;

    private static final String REMOVE = "✕";
    private static final String ADD = "+";

    private static final int HEADER_COLOR = 0xFFA0A0A0;
    private static final int HINT_COLOR = 0xFF606060;
    private static final int TEXT = 0xFFE0E0E0;
    private static final int NAME = 0xFF808080;
    /**
     * The hover fills use a low alpha so the row text stays readable beneath them.
     */
    private static final int HOVER_BG = 0x20FFFFFF;
    private static final int BUTTON_HOVER_BG = 0x30FFFFFF;

    private final Font font;
    private final Listener listener;
    /** The name this address has in the list, or null while it has none. */
    private final Function<String, String> savedName;
    /**
     * Starts empty so draw and press work before setAddresses is called.
     */
    private List<String> addresses = List.of();

    public DirectHistory(Font font, Listener listener, Function<String, String> savedName) {
        super(0, 0, 0, 0, Component.translatable("serverlistplus.direct.recent"));
        this.font = font;
        this.listener = listener;
        this.savedName = savedName;
    }

    public void setAddresses(List<String> addresses) {
        // List.copyOf makes an immutable snapshot, so later changes to the caller's list do not
        // show, and it rejects null elements.
        this.addresses = List.copyOf(addresses);
    }

    private int visibleRows() {
        // Only whole rows count: a height of 60 gives (60 - 14) / 13 = 3 rows even with ten
        // addresses. The max keeps a height below HEADER from giving a negative count.
        return Math.max(0, Math.min(addresses.size(), (getHeight() - HEADER) / ROW));
    }

    private int rowAt(double y) {
        // floor rather than a cast keeps points above the first row negative: 5 pixels above it
        // gives floor(-5 / 13) = -1, where truncation would give 0 and hit row 0.
        int row = (int) Math.floor((y - getY() - HEADER) / ROW);
        return row >= 0 && row < visibleRows() ? row : -1;
    }

    private int removeX() {
        return getRight() - BUTTON;
    }

    private int addX() {
        // With a right edge of 300, remove starts at 288 and add at 288 - 12 - 1 = 275.
        return removeX() - BUTTON - 1;
    }

    @Override
    protected void draw(Gfx gfx, int mouseX, int mouseY) {
        // The header plus one full row needs 27 pixels.
        if (getHeight() < HEADER + ROW) {
            return; // there is no room for something worth reading
        }
        int x = getX();
        gfx.text(font, getMessage(), x + 1, getY() + 2, HEADER_COLOR);

        Component hint = Component.translatable("serverlistplus.direct.hint");
        // The hint shows only when there are addresses and the header, the hint and one button
        // width all fit across the widget.
        if (!addresses.isEmpty()
                && font.width(getMessage()) + font.width(hint) + BUTTON < getWidth()) {
            gfx.text(font, hint, getRight() - font.width(hint) - 1, getY() + 2, HINT_COLOR);
        }

        if (addresses.isEmpty()) {
            gfx.text(font, Component.translatable("serverlistplus.direct.none")
                            .withStyle(ChatFormatting.ITALIC),
                    x + 4, getY() + HEADER + 2, HINT_COLOR);
            return;
        }

        // A row counts as hovered only while the mouse is over the widget; -1 matches no row.
        int hovered = isMouseOver(mouseX, mouseY) ? rowAt(mouseY) : -1;
        for (int i = 0; i < visibleRows(); i++) {
            String address = addresses.get(i);
            int top = getY() + HEADER + i * ROW;
            int textY = top + 2;
            boolean isHovered = i == hovered;

            if (isHovered) {
                gfx.roundedRect(x, top, getRight(), top + ROW, HOVER_BG);
            }

            String name = savedName.apply(address);
            // A hovered row leaves room for its buttons; the add button only shows
            // while the address has no name in the list
            int limit = (isHovered ? name == null ? addX() : removeX() : getRight()) - 4;

            gfx.text(font, Component.literal(fit(address, limit - x - 4)), x + 4, textY, TEXT);
            // Measured from the full address width, not the cut one, so a cut address pushes the
            // name past the limit and the name is dropped.
            int afterAddress = x + 4 + font.width(address) + 6;
            if (name != null && afterAddress + font.width(name) < limit) {
                gfx.text(font, Component.literal(name), afterAddress, textY, NAME);
            }

            if (isHovered) {
                drawButton(gfx, REMOVE, removeX(), top, mouseX, mouseY,
                        Component.translatable("serverlistplus.direct.remove"));
                if (name == null) {
                    drawButton(gfx, ADD, addX(), top, mouseX, mouseY,
                            Component.translatable("serverlistplus.direct.add"));
                }
            }
        }
    }

    private void drawButton(Gfx gfx, String symbol, int x, int top, int mouseX, int mouseY, Component tooltip) {
        // Only x is tested, because buttons are drawn only on the hovered row, where y already
        // lies.
        boolean over = mouseX >= x && mouseX < x + BUTTON;
        if (over) {
            gfx.roundedRect(x, top, x + BUTTON, top + ROW, BUTTON_HOVER_BG);
            gfx.tooltip(font, tooltip, mouseX, mouseY);
        }
        // Centres the symbol: a 6-pixel-wide symbol sits (12 - 6) / 2 = 3 pixels in.
        gfx.text(font, Component.literal(symbol), x + (BUTTON - font.width(symbol)) / 2, top + 2,
                over ? 0xFFFFFFFF : NAME);
    }

    /** Cuts the text to the width, ending it with an ellipsis when it does not fit. */
    private String fit(String text, int width) {
        if (font.width(text) <= width) {
            return text;
        }
        // Reserves the ellipsis width before cutting; the max asks for zero width rather than a
        // negative one when even the ellipsis barely fits.
        return font.plainSubstrByWidth(text, Math.max(0, width - font.width("…"))) + "…";
    }

    @Override
    protected boolean press(Pointer pointer, boolean doubleClick) {
        // Uses the same mapping as draw, so a click lands on the row that was highlighted.
        int row = rowAt(pointer.y());
        if (row >= 0 && pointer.isLeft()) {
            String address = addresses.get(row);
            // Button columns are tested from the right. The add column counts only for unnamed
            // addresses, so on a named row a click there falls through to pick or join.
            if (pointer.x() >= removeX()) {
                listener.remove(address);
            } else if (pointer.x() >= addX() && savedName.apply(address) == null) {
                listener.addToList(address);
            } else if (doubleClick) {
                listener.join(address);
            } else {
                listener.pick(address);
            }
            // Any left press on a row is consumed, even one that only picks.
            return true;
        }
        return false;
    }

    /**
     * The widget does not change its own list, so after a removal the listener has to call
     * setAddresses for it to show.
     */
    public interface Listener {
        void pick(String address);

        void join(String address);

        void remove(String address);

        /** Saves the address to the server list under its own name. */
        void addToList(String address);
    }
}
