package me.bellalio.serverlistplus.ui.serverlist;

import java.util.ArrayList;
import java.util.List;

import me.bellalio.serverlistplus.ServerListPlus;
import me.bellalio.serverlistplus.compat.Key;
import me.bellalio.serverlistplus.compat.Pointer;
import me.bellalio.serverlistplus.core.style.Styled;
import me.bellalio.serverlistplus.core.style.WallpaperFrame;
import me.bellalio.serverlistplus.ui.widget.DimSlider;
import me.bellalio.serverlistplus.ui.widget.HintLabel;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.multiplayer.ServerSelectionList;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/**
 * The wallpaper-adjust interaction on the real server list: a hint, a dim slider, done and reset;
 * pan by dragging the pointer and zoom with the scroll wheel. The math that moves the image lives
 * in {@code core}; this only decides when a click, drag, scroll or key is ours to take.
 */
final class WallpaperAdjuster {

    /** One zoom step for one notch of the scroll wheel. */
    private static final double ZOOM_STEP = 1.1;

    private final UiContext ui;
    private final List<AbstractWidget> toolbar = new ArrayList<>();
    private Styled style;
    /** The tab on screen when adjusting started. */
    private String tab;
    private WallpaperFrame original;
    private boolean panning;
    private double panX;
    private double panY;

    WallpaperAdjuster(UiContext ui) {
        this.ui = ui;
    }

    boolean isActive() {
        return style != null;
    }

    /** Enter the mode, remembering the frame so cancelling can restore it. */
    void start(String tab, Styled style, int margin, int y) {
        this.style = style;
        this.tab = tab;
        // Kept as a copy, so later pans and zooms on the live frame leave the restore point as it
        // was.
        original = style.wallpaperFrame().copy();
        showToolbar(margin, y);
    }

    private void showToolbar(int left, int y) {
        // Buttons line up from the right edge inward with a 4-pixel gap, so with margin 10 on a
        // 400-wide screen done spans 330-390.
        int right = ui.screen().width - left;
        Button done = Button.builder(CommonComponents.GUI_DONE, button -> finish(true))
                .bounds(right - 60, y, 60, 20).build();
        Button reset = Button.builder(Component.translatable("serverlistplus.adjust.reset"), button -> reset(left, y))
                .bounds(right - 60 - 4 - 80, y, 80, 20).build();
        DimSlider dim = new DimSlider(reset.getX() - 4 - 110, y, 110, 20, style.wallpaperFrame());
        // Fills the space left of the dim slider.
        HintLabel hint = new HintLabel(ui.font(), Component.translatable("serverlistplus.adjust.hint"));
        // The hint gets what is left of the row after a 6-pixel gap, clamped at 0 so a narrow
        // screen gives it no width.
        hint.setRectangle(Math.max(0, dim.getX() - 6 - left), 20, left, y);
        for (AbstractWidget widget : List.of(dim, reset, done)) {
            ui.hook().serverlistplus$add(widget);
            toolbar.add(widget);
        }
        ui.hook().serverlistplus$addOverlay(hint);
        toolbar.add(hint);
    }

    private void hideToolbar() {
        // The hint is removed here too, even though it was added as an overlay.
        toolbar.forEach(ui.hook()::serverlistplus$remove);
        toolbar.clear();
    }

    private void reset(int left, int y) {
        // A fresh frame replaces the live one, but the copy in original stays, so escape after
        // reset still restores the state from before adjusting.
        style.setWallpaperFrame(new WallpaperFrame());
        // The toolbar is rebuilt because the dim slider was bound to the old frame object.
        hideToolbar();
        showToolbar(left, y);
    }

    /**
     * Done and escape can both arrive, so a second call after the first does nothing.
     */
    private void finish(boolean keep) {
        if (!isActive()) {
            return;
        }
        if (!keep) {
            style.setWallpaperFrame(original);
        }
        hideToolbar();
        style = null;
        tab = null;
        panning = false;
        // Saved even on cancel, since the frame was restored in place and must be written back.
        ServerListPlus.save();
        ui.relayout();
    }

    /** A left click over the list starts a pan and is taken. */
    boolean press(Pointer pointer) {
        // A press outside the list falls through to the screen's own widgets, such as the toolbar.
        if (!pointer.isLeft() || !ui.list().isMouseOver(pointer.x(), pointer.y())) {
            return false;
        }
        // The pan is not checked against isActive, so callers must only hand presses over while
        // adjusting.
        panning = true;
        panX = pointer.x();
        panY = pointer.y();
        return true;
    }

    boolean drag(Pointer pointer) {
        if (!panning) {
            return false;
        }
        ServerSelectionList list = ui.list();
        // Only the step since the last drag event is passed on, so the image follows the pointer
        // without building up error.
        Wallpapers.pan(tab, style, list.getWidth(), list.getHeight(), pointer.x() - panX, pointer.y() - panY);
        panX = pointer.x();
        panY = pointer.y();
        return true;
    }

    boolean release() {
        if (!panning) {
            return false;
        }
        panning = false;
        return true;
    }

    /**
     * Only the sign of amount counts, so one event moves one step whatever its size: a positive
     * amount zooms by 1.1, a negative one by 1/1.1.
     */
    boolean scroll(double x, double y, double amount) {
        if (!isActive() || amount == 0 || !ui.list().isMouseOver(x, y)) {
            return false;
        }
        ServerSelectionList list = ui.list();
        Wallpapers.zoom(tab, style, list.getWidth(), list.getHeight(), Math.pow(ZOOM_STEP, Math.signum(amount)));
        return true;
    }

    /**
     * Confirm keeps the changes and escape restores the original; any other key is not taken.
     */
    boolean key(Key key) {
        if (!isActive() || (key != Key.CONFIRM && key != Key.ESCAPE)) {
            return false;
        }
        finish(key == Key.CONFIRM);
        return true;
    }
}
