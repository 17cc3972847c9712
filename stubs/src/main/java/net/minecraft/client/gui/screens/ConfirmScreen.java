// Stand-in for Minecraft's ConfirmScreen: a question with Yes and No buttons that reports the answer.
package net.minecraft.client.gui.screens;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** The callback decides what shows next; Escape answers no. */
public class ConfirmScreen extends Screen {

    /**
     * The game's ConfirmScreen takes fastutil's BooleanConsumer, while this stub declares its own
     * nested interface of the same shape.
     */
    public interface BooleanConsumer {
        void accept(boolean value);
    }

    protected final BooleanConsumer callback;
    private final Component message;
    private final Component yesButton;
    private final Component noButton;
    private List<FormattedCharSequence> lines = List.of();

    public ConfirmScreen(BooleanConsumer callback, Component title, Component message) {
        this(callback, title, message, CommonComponents.GUI_YES, CommonComponents.GUI_NO);
    }

    public ConfirmScreen(BooleanConsumer callback, Component title, Component message, Component yesButton, Component noButton) {
        super(title);
        this.callback = callback;
        this.message = message;
        this.yesButton = yesButton;
        this.noButton = noButton;
    }

    private int buttonY() {
        return Math.min(height - 28, 100 + lines.size() * font.lineHeight);
    }

    @Override
    protected void init() {
        lines = font.split(message, width - 50);
        addRenderableWidget(Button.builder(yesButton, button -> callback.accept(true))
                .bounds(width / 2 - 155, buttonY(), 150, 20).build());
        addRenderableWidget(Button.builder(noButton, button -> callback.accept(false))
                .bounds(width / 2 + 5, buttonY(), 150, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 70, 0xFFFFFFFF);
        int y = 90;
        for (FormattedCharSequence line : lines) {
            graphics.drawString(font, line, width / 2 - font.width(line) / 2, y, 0xFFFFFFFF);
            y += font.lineHeight;
        }
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.isEscape()) {
            callback.accept(false);
            return true;
        }
        return super.keyPressed(event);
    }
}
