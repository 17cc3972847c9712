/*
 * Hooks the end of background drawing for every selection list, but acts only on the multiplayer
 * server list. There it first realigns rows that have drifted, then runs the owning screen's
 * per-frame UI work, then paints wallpapers across the list's bounds. The screen is reached by
 * casting the list to its hook interface and the returned screen to MultiplayerScreenHook.
 */
package me.bellalio.serverlistplus.mixin;

import me.bellalio.serverlistplus.bridge.MultiplayerScreenHook;
import me.bellalio.serverlistplus.bridge.ServerSelectionListHook;
import me.bellalio.serverlistplus.compat.Gfx;
import me.bellalio.serverlistplus.ui.serverlist.Wallpapers;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSelectionList;
import net.minecraft.client.gui.screens.multiplayer.ServerSelectionList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractSelectionList.class)
public abstract class AbstractSelectionListMixin {
    @Inject(method = "extractListBackground", at = @At("TAIL"))
    private void serverlistplus$beforeRows(GuiGraphicsExtractor graphics, CallbackInfo ci) {
        // The mixin applies to every AbstractSelectionList, so the pattern match through Object
        // lets through only the server list.
        if (!((Object) this instanceof ServerSelectionList list)) {
            return;
        }

        serverlistplus$keepRowsInPlace(list);

        MultiplayerScreenHook screen = (MultiplayerScreenHook) ((ServerSelectionListHook) list)
                .serverlistplus$screen();
        screen.serverlistplus$frame();
        Wallpapers.draw(new Gfx(graphics), list.getX(), list.getY(), list.getWidth(), list.getHeight(),
                screen.serverlistplus$servers());
    }

    // When the first row has drifted off rowLeft, re-applying the current scroll
    // amount puts the rows back in place.
    @Unique
    private static void serverlistplus$keepRowsInPlace(ServerSelectionList list) {
        if (!list.children().isEmpty() && list.children().getFirst().getX() != list.getRowLeft()) {
            // Setting the scroll amount to its own value re-places the rows, and the empty check
            // keeps getFirst from throwing on a list with no entries.
            list.setScrollAmount(list.scrollAmount());
        }
    }
}
