package me.bellalio.serverlistplus.compat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/**
 * Opens a screen on the client.
 */
public final class Screens {

    private Screens() {}

    public static void open(Screen screen) {
        // Goes through the singleton client instance.
        Minecraft.getInstance().setScreen(screen);
    }
}
