// Stand-in for Minecraft's ToastManager: shows queued toasts stacked at the top right, timed by ticks.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Up to {@link #MAX_VISIBLE} toasts show at once; more wait in a queue. A toast shows from the
 * moment it gets a slot; each {@link #tick()} adds 50 ms to its shown time, calls its update with
 * that time and drops it once it wants to hide.
 */
public class ToastManager {

    public static final int MAX_VISIBLE = 5;
    public static final long MILLIS_PER_TICK = 50L;

    private static final class Shown {
        final Toast toast;
        long millis;

        Shown(Toast toast) {
            this.toast = toast;
        }
    }

    private final Deque<Toast> queued = new ArrayDeque<>();
    private final List<Shown> visible = new ArrayList<>();

    public void addToast(Toast toast) {
        queued.add(toast);
        promote();
    }

    /**
     * Always 1.0 here; the game reads it from the notification time option.
     */
    public double getNotificationDisplayTimeMultiplier() {
        return 1.0;
    }

    public void tick() {
        for (Shown shown : List.copyOf(visible)) {
            shown.millis += MILLIS_PER_TICK;
            shown.toast.update(this, shown.millis);
            if (shown.toast.getWantedVisibility() == Toast.Visibility.HIDE) {
                visible.remove(shown);
            }
        }
        promote();
    }

    private void promote() {
        while (visible.size() < MAX_VISIBLE && !queued.isEmpty()) {
            visible.add(new Shown(queued.poll()));
        }
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int screenWidth, Font font) {
        int y = 0;
        for (Shown shown : visible) {
            Toast toast = shown.toast;
            graphics.nextStratum();
            graphics.pose().pushMatrix();
            // No slide-in here, unlike the game's toasts.
            graphics.pose().translate(screenWidth - toast.width(), y);
            toast.extractRenderState(graphics, font, shown.millis);
            graphics.pose().popMatrix();
            y += toast.height();
        }
    }
}
