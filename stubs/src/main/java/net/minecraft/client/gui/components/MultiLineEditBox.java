// Stand-in for Minecraft's MultiLineEditBox: a text area over several wrapped lines, with a value listener.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** Enter starts a new line; Up/Down move between lines of the text (not the wrapped rows). */
public class MultiLineEditBox extends AbstractWidget {

    private static final int PAD = 4;
    private static final int LINE = 9;

    private final Font font;
    private final Component placeholder;
    private String value = "";
    private int cursor;
    private int characterLimit = Integer.MAX_VALUE;
    private int scrollRow;
    private Consumer<String> valueListener = text -> {};

    private record Row(int start, String text) {}

    protected MultiLineEditBox(Font font, int x, int y, int width, int height, Component placeholder, Component message) {
        super(x, y, width, height, message);
        this.font = font;
        this.placeholder = placeholder;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void setValue(String text) {
        value = text.length() > characterLimit ? text.substring(0, characterLimit) : text;
        cursor = value.length();
        valueListener.accept(value);
    }

    public void setCharacterLimit(int limit) {
        // Minecraft rejects a negative limit with an IllegalArgumentException, while this stub
        // stores any value.
        characterLimit = limit;
    }

    public void setValueListener(Consumer<String> listener) {
        valueListener = listener;
    }

    private void insert(String text) {
        String add = text.length() > characterLimit - value.length()
                ? text.substring(0, Math.max(0, characterLimit - value.length())) : text;
        if (add.isEmpty()) {
            return;
        }
        value = value.substring(0, cursor) + add + value.substring(cursor);
        cursor += add.length();
        valueListener.accept(value);
    }

    private void delete(int from, int to) {
        from = Math.max(0, from);
        to = Math.min(value.length(), to);
        if (from >= to) {
            return;
        }
        value = value.substring(0, from) + value.substring(to);
        cursor = from;
        valueListener.accept(value);
    }

    private int lineStart(int pos) {
        return value.lastIndexOf('\n', pos - 1) + 1;
    }

    private int lineEnd(int pos) {
        int end = value.indexOf('\n', pos);
        return end < 0 ? value.length() : end;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!visible || !isFocused()) {
            return false;
        }
        int start = lineStart(cursor);
        // No Ctrl shortcuts or Shift selection are handled here, while Minecraft's box supports
        // select-all, copy, cut, paste and selection.
        switch (event.key()) {
            case KeyEvent.KEY_ENTER, KeyEvent.KEY_KP_ENTER -> insert("\n");
            case KeyEvent.KEY_BACKSPACE -> delete(cursor - 1, cursor);
            case KeyEvent.KEY_DELETE -> delete(cursor, cursor + 1);
            case KeyEvent.KEY_LEFT -> cursor = Math.max(0, cursor - 1);
            case KeyEvent.KEY_RIGHT -> cursor = Math.min(value.length(), cursor + 1);
            case KeyEvent.KEY_HOME -> cursor = start;
            case KeyEvent.KEY_END -> cursor = lineEnd(cursor);
            // Minecraft moves Up and Down through the wrapped rows shown on screen.
            case KeyEvent.KEY_UP -> {
                if (start > 0) {
                    int prev = lineStart(start - 1);
                    cursor = Math.min(prev + (cursor - start), start - 1);
                }
            }
            case KeyEvent.KEY_DOWN -> {
                int end = lineEnd(cursor);
                if (end < value.length()) {
                    cursor = Math.min(end + 1 + (cursor - start), lineEnd(end + 1));
                }
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!visible || !isFocused() || !event.isAllowedChatCharacter()) {
            return false;
        }
        insert(event.codepointAsString());
        return true;
    }

    /** The text cut into rows that fit the inner width. */
    private List<Row> rows() {
        int inner = Math.max(6, getWidth() - PAD * 2);
        List<Row> rows = new ArrayList<>();
        int start = 0;
        for (String line : value.split("\n", -1)) {
            int at = 0;
            do {
                String part = font.plainSubstrByWidth(line.substring(at), inner);
                if (part.isEmpty() && at < line.length()) {
                    part = line.substring(at, at + 1);
                }
                rows.add(new Row(start + at, part));
                at += part.length();
            } while (at < line.length());
            start += line.length() + 1;
        }
        return rows;
    }

    private int cursorRow(List<Row> rows) {
        int row = 0;
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).start() <= cursor) {
                row = i;
            }
        }
        return row;
    }

    private int visibleRows() {
        return Math.max(1, (getHeight() - PAD * 2) / LINE);
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        List<Row> rows = rows();
        int index = scrollRow + (int) Math.floor((event.y() - getY() - PAD) / LINE);
        Row row = rows.get(Math.max(0, Math.min(rows.size() - 1, index)));
        int room = (int) event.x() - getX() - PAD;
        cursor = row.start() + (room <= 0 ? 0 : font.plainSubstrByWidth(row.text(), room).length());
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Flat fills are drawn and no scroll bar, where Minecraft draws sprites and shows a scroll
        // bar when the text overflows.
        graphics.fill(getX(), getY(), getRight(), getBottom(), isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.fill(getX() + 1, getY() + 1, getRight() - 1, getBottom() - 1, 0xFF000000);
        int x = getX() + PAD;
        int y = getY() + PAD;
        if (value.isEmpty() && !isFocused()) {
            if (placeholder != null) {
                graphics.drawString(font, placeholder, x, y, 0xFF808080);
            }
            return;
        }
        List<Row> rows = rows();
        int current = cursorRow(rows);
        int shown = visibleRows();
        scrollRow = Math.max(0, Math.min(scrollRow, rows.size() - shown));
        if (current < scrollRow) {
            scrollRow = current;
        } else if (current >= scrollRow + shown) {
            scrollRow = current - shown + 1;
        }
        for (int i = scrollRow; i < Math.min(rows.size(), scrollRow + shown); i++) {
            String text = rows.get(i).text();
            if (!text.isEmpty()) {
                graphics.drawString(font, text, x, y + (i - scrollRow) * LINE, 0xFFE0E0E0);
            }
        }
        if (isFocused()) {
            Row row = rows.get(current);
            int cx = x + font.width(value.substring(row.start(), Math.min(cursor, row.start() + row.text().length())));
            int cy = y + (current - scrollRow) * LINE;
            // The cursor is drawn steadily, while Minecraft's blinks.
            graphics.fill(cx, cy - 1, cx + 1, cy + LINE, 0xFFD0D0D0);
        }
    }

    public static final class Builder {
        private Component placeholder = Component.empty();

        public Builder setPlaceholder(Component placeholder) {
            this.placeholder = placeholder;
            return this;
        }

        public MultiLineEditBox build(Font font, int width, int height, Component message) {
            return new MultiLineEditBox(font, 0, 0, width, height, placeholder, message);
        }
    }
}
