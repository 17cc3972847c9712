/*
 * Adds a DirectJoinUi to the direct-connect screen. After vanilla init it builds the UI once,
 * hands it the address box and both buttons to lay out, and then keeps it told of address edits,
 * ticks, the join attempt and screen removal. The UI writes back by setting the address box text.
 * It can also ask for a join, which only goes ahead while the select button is active.
 */
package me.bellalio.serverlistplus.mixin;

import me.bellalio.serverlistplus.ui.directjoin.DirectJoinUi;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.DirectJoinServerScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(DirectJoinServerScreen.class)
public abstract class DirectJoinServerScreenMixin extends Screen {
    @Shadow private EditBox ipEdit;
    @Shadow private Button selectButton;
    @Shadow @Final private Screen lastScreen;
    @Shadow private void onSelect() {
        throw new AssertionError();
    }

    @Unique private DirectJoinUi serverlistplus$ui;

    protected DirectJoinServerScreenMixin(Component title) {
        super(title);
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void serverlistplus$layout(CallbackInfo ci) {
        // The UI is built only on the first init, and later inits reuse it with its state.
        if (serverlistplus$ui == null) {
            serverlistplus$ui = new DirectJoinUi(font, lastScreen, value -> ipEdit.setValue(value), () -> {
                if (selectButton.active) {
                    onSelect();
                }
            });
        }

        // The cancel button is the last Button child that isn't the select button, and it stays
        // null when there is none.
        Button cancel = null;
        for (GuiEventListener child : children()) {
            if (child instanceof Button button && button != selectButton) {
                cancel = button;
            }
        }

        for (AbstractWidget widget : serverlistplus$ui.layout(width, height, ipEdit, selectButton, cancel)) {
            addRenderableWidget(widget);
        }
        // Brings the UI in line with whatever text the address box already holds after layout.
        serverlistplus$ui.addressChanged(ipEdit.getValue());
    }

    @Inject(method = "updateSelectButtonStatus", at = @At("TAIL"))
    private void serverlistplus$addressChanged(CallbackInfo ci) {
        if (serverlistplus$ui != null) {
            serverlistplus$ui.addressChanged(ipEdit.getValue());
        }
    }

    /**
     * Injected at HEAD, so the address is recorded before onSelect acts on it.
     */
    @Inject(method = "onSelect", at = @At("HEAD"))
    private void serverlistplus$remember(CallbackInfo ci) {
        if (serverlistplus$ui != null) {
            serverlistplus$ui.joining(ipEdit.getValue());
        }
    }

    @Inject(method = "removed", at = @At("TAIL"))
    private void serverlistplus$close(CallbackInfo ci) {
        if (serverlistplus$ui != null) {
            serverlistplus$ui.close();
        }
    }

    /**
     * tick is overridden rather than injected, and the UI sees the current address text on each
     * tick.
     */
    @Override
    public void tick() {
        super.tick();
        if (serverlistplus$ui != null) {
            serverlistplus$ui.tick(ipEdit.getValue());
        }
    }

    /**
     * Replaces the second literal 100 in extractRenderState with the y that DirectJoinUi.labelY
     * gives.
     */
    @ModifyConstant(method = "extractRenderState", constant = @Constant(intValue = 100, ordinal = 1))
    private int serverlistplus$labelY(int y) {
        return DirectJoinUi.labelY();
    }
}
