// Stand-in for Minecraft's EditServerScreen: a name box, an address box, Done and Cancel.
package net.minecraft.client.gui.screens.multiplayer;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/** Done writes the boxes into the server data and answers true; Cancel and Escape answer false. */
public class EditServerScreen extends Screen {
    private static final Component NAME_LABEL = Component.translatable("addServer.enterName");
    private static final Component IP_LABEL = Component.translatable("addServer.enterIp");

    private final Consumer<Boolean> callback;
    private final ServerData serverData;
    private EditBox nameEdit;
    private EditBox ipEdit;
    private Button addButton;

    /**
     * This stub does not keep lastScreen, and it takes a Consumer<Boolean> where the game's
     * constructor takes fastutil's BooleanConsumer.
     */
    public EditServerScreen(Screen lastScreen, Consumer<Boolean> callback, ServerData serverData) {
        super(Component.translatable("addServer.title"));
        this.callback = callback;
        this.serverData = serverData;
    }

    @Override
    protected void init() {
        String name = nameEdit == null ? serverData.name : nameEdit.getValue();
        String ip = ipEdit == null ? serverData.ip : ipEdit.getValue();
        nameEdit = new EditBox(font, width / 2 - 100, 66, 200, 20, NAME_LABEL);
        nameEdit.setValue(name);
        nameEdit.setResponder(value -> updateAddButtonStatus());
        ipEdit = new EditBox(font, width / 2 - 100, 106, 200, 20, IP_LABEL);
        ipEdit.setMaxLength(128);
        ipEdit.setValue(ip);
        ipEdit.setResponder(value -> updateAddButtonStatus());
        addRenderableWidget(nameEdit);
        addRenderableWidget(ipEdit);
        // This stub has no server resource-pack button, which the game's screen places between the
        // address box and Done.
        addButton = addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> onAdd())
                .bounds(width / 2 - 100, height / 4 + 96 + 18, 200, 20).build());
        addRenderableWidget(Button.builder(CommonComponents.GUI_CANCEL, button -> onClose())
                .bounds(width / 2 - 100, height / 4 + 120 + 18, 200, 20).build());
        setFocused(nameEdit);
        updateAddButtonStatus();
    }

    private void onAdd() {
        serverData.name = nameEdit.getValue();
        serverData.ip = ipEdit.getValue();
        callback.accept(true);
    }

    @Override
    public void onClose() {
        callback.accept(false);
    }

    private void updateAddButtonStatus() {
        addButton.active = ServerAddress.isValidAddress(ipEdit.getValue()) && !nameEdit.getValue().isBlank();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 17, 0xFFFFFFFF);
        graphics.drawString(font, NAME_LABEL, width / 2 - 100, 53, 0xFFA0A0A0);
        graphics.drawString(font, IP_LABEL, width / 2 - 100, 94, 0xFFA0A0A0);
    }
}
