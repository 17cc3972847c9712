package me.bellalio.serverlistplus.compat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/**
 * Opens a screen on the client's GUI.
 */
public final class Screens {

    private Screens() {}

    public static void open(Screen screen) {
        // Goes through the GUI of the singleton client instance.
        Minecraft.getInstance().gui.setScreen(screen);
    }
}
