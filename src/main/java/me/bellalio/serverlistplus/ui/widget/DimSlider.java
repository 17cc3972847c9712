/*
 * Slider tied to a wallpaper frame's dimming: it starts at frame.dim() and writes each new value
 * back to the frame.
 */
package me.bellalio.serverlistplus.ui.widget;

import me.bellalio.serverlistplus.core.style.WallpaperFrame;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.network.chat.Component;

// Schieberegler für die Abdunklung eines Wallpaper-Rahmens; der Wert wirkt sofort beim Ziehen.
public final class DimSlider extends AbstractSliderButton {
    private final WallpaperFrame frame;

    public DimSlider(int x, int y, int width, int height, WallpaperFrame frame) {
        super(x, y, width, height, Component.empty(), frame.dim());
        this.frame = frame;
        // Replaces the empty message given to super with the percentage label.
        updateMessage();
    }

    @Override
    protected void updateMessage() {
        // Shows the 0..1 slider value as a whole percent, so 0.456 becomes 46.
        setMessage(Component.translatable("serverlistplus.adjust.dim", (int) Math.round(value * 100)));
    }

    @Override
    protected void applyValue() {
        frame.setDim(value);
    }
}
