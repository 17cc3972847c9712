// Stand-in for Minecraft's DirectJoinServerScreen: one address box, Join Server and Cancel.
package net.minecraft.client.gui.screens;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/** Join writes the typed address into the server data and answers true; Cancel and Escape answer false. */
public class DirectJoinServerScreen extends Screen {
    private static final Component ENTER_IP_LABEL = Component.translatable("addServer.enterIp");

    private Button selectButton;
    private final ServerData serverData;
    private EditBox ipEdit;
    private final Consumer<Boolean> callback;
    private final Screen lastScreen;

    /**
     * The game's constructor takes fastutil's BooleanConsumer rather than a Consumer<Boolean>.
     */
    public DirectJoinServerScreen(Screen lastScreen, Consumer<Boolean> callback, ServerData serverData) {
        super(Component.translatable("selectServer.direct"));
        this.lastScreen = lastScreen;
        this.callback = callback;
        this.serverData = serverData;
    }

    @Override
    protected void init() {
        // This keeps what was typed across a rebuild and starts empty otherwise, whereas the
        // game's screen fills the box from the last address saved in the options.
        String typed = ipEdit == null ? "" : ipEdit.getValue();
        ipEdit = new EditBox(font, width / 2 - 100, 116, 200, 20, ENTER_IP_LABEL);
        ipEdit.setMaxLength(128);
        ipEdit.setValue(typed);
        ipEdit.setResponder(value -> updateSelectButtonStatus());
        addRenderableWidget(ipEdit);
        selectButton = addRenderableWidget(Button.builder(Component.translatable("selectServer.select"),
                button -> onSelect()).bounds(width / 2 - 100, height / 4 + 96 + 12, 200, 20).build());
        addRenderableWidget(Button.builder(CommonComponents.GUI_CANCEL, button -> onClose())
                .bounds(width / 2 - 100, height / 4 + 120 + 12, 200, 20).build());
        setFocused(ipEdit);
        updateSelectButtonStatus();
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (selectButton.active && getFocused() == ipEdit && event.isConfirmation()) {
            onSelect();
            return true;
        }
        return super.keyPressed(event);
    }

    private void onSelect() {
        serverData.ip = ipEdit.getValue();
        callback.accept(true);
    }

    @Override
    public void onClose() {
        callback.accept(false);
    }

    @Override
    public void removed() {
        // Nothing to keep: the stand-in does not remember the last typed address.
    }

    private void updateSelectButtonStatus() {
        selectButton.active = ServerAddress.isValidAddress(ipEdit.getValue());
    }

    /** The label's y is the second int constant 100 here (the first is in width / 2 - 100). */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.drawString(font, ENTER_IP_LABEL, width / 2 - 100, 100, 0xFFA0A0A0);
        graphics.drawCenteredString(font, title, width / 2, 20, 0xFFFFFFFF);
    }
}
