// Stand-in for Minecraft's EditBox: a one-line text field with cursor, max length, hint and responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** No text selection; Backspace/Delete remove one character. The responder runs on every change and on setValue. */
public class EditBox extends AbstractWidget {

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private int displayPos;
    private boolean bordered = true;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    // --- value

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        moveCursorToEnd();
        onValueChange();
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            onValueChange();
        }
        setCursorPosition(cursorPos);
    }

    public void insertText(String text) {
        StringBuilder clean = new StringBuilder();
        // Control characters and DEL are dropped, but the section sign is kept, unlike Minecraft's
        // filter, which removes it from inserted text.
        text.codePoints().filter(c -> c >= 32 && c != 127).forEach(clean::appendCodePoint);
        int room = maxLength - value.length();
        String add = clean.length() > room ? clean.substring(0, Math.max(0, room)) : clean.toString();
        String next = value.substring(0, cursorPos) + add + value.substring(cursorPos);
        if (add.isEmpty()) {
            return;
        }
        value = next;
        cursorPos += add.length();
        onValueChange();
    }

    /** Deletes {@code count} characters after the cursor, or before it when negative. */
    public void deleteChars(int count) {
        int from = Math.max(0, Math.min(cursorPos, cursorPos + count));
        int to = Math.min(value.length(), Math.max(cursorPos, cursorPos + count));
        if (from == to) {
            return;
        }
        value = value.substring(0, from) + value.substring(to);
        cursorPos = from;
        onValueChange();
    }

    private void onValueChange() {
        if (responder != null) {
            responder.accept(value);
        }
    }

    // --- settings

    public void setResponder(Consumer<String> responder) { this.responder = responder; }
    public void setHint(Component hint) { this.hint = hint; }
    public void setBordered(boolean bordered) { this.bordered = bordered; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public void setCursorPosition(int pos) {
        cursorPos = Math.max(0, Math.min(value.length(), pos));
    }

    public void moveCursorToStart() {
        setCursorPosition(0);
    }

    public void moveCursorToEnd() {
        setCursorPosition(value.length());
    }

    public int getInnerWidth() {
        return bordered ? getWidth() - 8 : getWidth();
    }

    private int textX() {
        return bordered ? getX() + 4 : getX();
    }

    private int textY() {
        return bordered ? getY() + (getHeight() - 8) / 2 : getY();
    }

    // --- input

    private boolean canConsumeInput() {
        // Minecraft also requires the box to be editable, while this stub has no editable flag.
        return visible && isFocused();
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!canConsumeInput()) {
            return false;
        }
        // Only these keys are handled, with no Ctrl shortcuts for select-all, copy, cut, paste or
        // word moves and no Shift selection, all of which Minecraft's EditBox supports.
        switch (event.key()) {
            case KeyEvent.KEY_BACKSPACE -> deleteChars(-1);
            case KeyEvent.KEY_DELETE -> deleteChars(1);
            case KeyEvent.KEY_LEFT -> setCursorPosition(cursorPos - 1);
            case KeyEvent.KEY_RIGHT -> setCursorPosition(cursorPos + 1);
            case KeyEvent.KEY_HOME -> moveCursorToStart();
            case KeyEvent.KEY_END -> moveCursorToEnd();
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!canConsumeInput() || !event.isAllowedChatCharacter()) {
            return false;
        }
        insertText(event.codepointAsString());
        return true;
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        int room = (int) event.x() - textX();
        String before = room <= 0 ? "" : font.plainSubstrByWidth(value.substring(displayPos), room);
        setCursorPosition(displayPos + before.length());
    }

    // --- drawing

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (bordered) {
            graphics.fill(getX(), getY(), getRight(), getBottom(), isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
            graphics.fill(getX() + 1, getY() + 1, getRight() - 1, getBottom() - 1, 0xFF000000);
        }
        int inner = Math.max(0, getInnerWidth());
        // Scroll so the cursor stays in view.
        displayPos = Math.min(displayPos, Math.min(cursorPos, value.length()));
        while (displayPos < cursorPos && font.width(value.substring(displayPos, cursorPos)) > inner) {
            displayPos++;
        }
        int x = textX();
        int y = textY();
        if (value.isEmpty()) {
            if (hint != null && !isFocused()) {
                graphics.drawString(font, hint, x, y, 0xFF808080);
            }
        } else {
            String shown = font.plainSubstrByWidth(value.substring(displayPos), inner);
            if (!shown.isEmpty()) {
                graphics.drawString(font, shown, x, y, 0xFFE0E0E0);
            }
        }
        if (isFocused()) {
            // The cursor is drawn steadily while focused, while Minecraft's blinks.
            int cx = x + font.width(value.substring(displayPos, cursorPos));
            graphics.fill(cx, y - 1, cx + 1, y + 9, 0xFFD0D0D0);
        }
    }
}
