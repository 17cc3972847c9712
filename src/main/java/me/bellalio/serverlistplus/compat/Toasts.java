package me.bellalio.serverlistplus.compat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.Toast;

/**
 * Shows a toast on the client's toast manager.
 */
public final class Toasts {

    private Toasts() {}

    public static void show(Toast toast) {
        Minecraft minecraft = Minecraft.getInstance();
        // The toast is queued on the client's toast manager.
        minecraft.getToastManager().addToast(toast);
    }
}
