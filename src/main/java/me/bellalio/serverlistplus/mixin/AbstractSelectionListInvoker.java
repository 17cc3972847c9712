/*
 * Lets other code call the selection list's private getRowTop and getRowBottom, which give a row's
 * top and bottom y for a given row index.
 */
package me.bellalio.serverlistplus.mixin;

import net.minecraft.client.gui.components.AbstractSelectionList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(AbstractSelectionList.class)
public interface AbstractSelectionListInvoker {
    // Exposes the list's row bounds.
    @Invoker("getRowTop")
    int serverlistplus$rowTop(int index);

    @Invoker("getRowBottom")
    int serverlistplus$rowBottom(int index);
}
