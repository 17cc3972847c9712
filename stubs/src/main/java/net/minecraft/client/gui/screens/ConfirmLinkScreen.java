// Stand-in for Minecraft's ConfirmLinkScreen: asks before opening a link; yes prints "open-link URI" instead of opening it.
package net.minecraft.client.gui.screens;

import java.net.URI;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class ConfirmLinkScreen extends ConfirmScreen {

    public ConfirmLinkScreen(BooleanConsumer callback, String url) {
        super(callback, Component.literal("Do you want to open the following website?"), Component.literal(url));
    }

    /** Shows the question now; yes prints {@code open-link URI}, and either answer goes back to {@code parent}. */
    public static void confirmLinkNow(Screen parent, URI uri) {
        confirmLinkNow(parent, uri.toString());
    }

    public static void confirmLinkNow(Screen parent, String url) {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.setScreen(new ConfirmLinkScreen(open -> {
            if (open) {
                // The game opens the link; this stub only prints it.
                System.out.println("open-link " + url);
                System.out.flush();
            }
            minecraft.setScreen(parent);
        }, url));
    }
}
