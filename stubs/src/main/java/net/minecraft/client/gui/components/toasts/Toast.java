// Stand-in for Minecraft's Toast: a small card shown in the top-right corner for a while.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public interface Toast {

    enum Visibility { SHOW, HIDE }

    /** HIDE makes the manager drop the toast. */
    Visibility getWantedVisibility();

    /** Called once per tick with how long the toast has been shown, in ms (50 ms a tick). */
    void update(ToastManager manager, long fullyVisibleFor);

    /** Draws the toast with (0, 0) at its top-left corner. */
    void extractRenderState(GuiGraphicsExtractor graphics, Font font, long fullyVisibleFor);

    default int width() {
        return 160;
    }

    default int height() {
        return 32;
    }
}
