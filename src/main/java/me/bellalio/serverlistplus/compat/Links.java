/*
 * Opens a link only after the player confirms it, via Minecraft's link-confirmation screen shown
 * over the parent screen.
 */
package me.bellalio.serverlistplus.compat;

import java.net.URI;

import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.Screen;

public final class Links {

    private Links() {}

    public static void open(Screen parent, URI uri) {
        ConfirmLinkScreen.confirmLinkNow(parent, uri);
    }
}
