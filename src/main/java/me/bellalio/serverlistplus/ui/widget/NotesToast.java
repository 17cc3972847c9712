/*
 * Shows a server's name and a wrapped preview of its note as a toast whose display time grows with
 * the number of note lines. The constructor wraps the text once, and the fixed line list sets both
 * the height and the base time. Each update from the toast manager refreshes the scaled duration
 * and the elapsed time. The render pass reads those two fields to draw the shrinking countdown
 * bar, so it reflects the last update rather than its own fullyVisibleFor argument.
 */
package me.bellalio.serverlistplus.ui.widget;

import java.util.List;

import me.bellalio.serverlistplus.compat.Gfx;
import me.bellalio.serverlistplus.ui.text.NameText;
import me.bellalio.serverlistplus.ui.text.NotePreview;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.util.FormattedCharSequence;

/** A toast showing a server's note, with a bar counting down its display time. */
public final class NotesToast implements Toast {

    private static final int WIDTH = 220;
    private static final int PAD = 8;
    private static final int INSET = 12;
    private static final int LINE = 10;
    private static final int MAX_LINES = 6;

    /** Display time: a base plus this much per note line. */
    private static final long BASE_MILLIS = 6000L;
    private static final long PER_LINE_MILLIS = 800L;

    private static final int BACKGROUND = 0xF0121418;
    private static final int EDGE = 0x24FFFFFF;
    private static final int ACCENT = 0xFFE8C468;
    private static final int TITLE = 0xFFFFFFFF;
    private static final int TEXT = 0xFFC9CDD4;
    private static final int TRACK = 0x22FFFFFF;
    private static final int BAR = 0xB0E8C468;

    private final FormattedCharSequence titleLine;
    private final List<FormattedCharSequence> lines;
    private final long millis;

    private long shownFor;
    /**
     * Starts at the base time so the bar's division has a nonzero divisor even if a render comes
     * before the first update.
     */
    private long duration = BASE_MILLIS;
    private Toast.Visibility visibility = Toast.Visibility.SHOW;

    public NotesToast(String serverName, String notes) {
        Font font = Minecraft.getInstance().font;
        // Room left after the glyph, its 5 px gap and the right padding, matching titleX in the
        // render pass.
        int titleRoom = WIDTH - INSET - Glyph.NOTE.width() - 5 - PAD;
        List<FormattedCharSequence> titleLines = font.split(
                NameText.of(serverName).copy().withStyle(ChatFormatting.BOLD), titleRoom);
        /* Only the first wrapped line of the name is shown. */
        this.titleLine = titleLines.isEmpty() ? FormattedCharSequence.EMPTY : titleLines.getFirst();
        this.lines = NotePreview.lines(font, notes, WIDTH - INSET - PAD, MAX_LINES);
        // For example, three note lines give 6000 + 3 × 800 = 8400 ms before scaling.
        this.millis = BASE_MILLIS + PER_LINE_MILLIS * lines.size();
    }

    @Override
    public int width() {
        return WIDTH;
    }

    /**
     * For three note lines the height is 23 + 30 + 8 + 2 = 63 px.
     */
    @Override
    public int height() {
        // The 23 px header, 10 px per row, then padding and the countdown bar; this must match the
        // y offsets used in extractRenderState.
        return 23 + lines.size() * LINE + PAD + 2;
    }

    @Override
    public Toast.Visibility getWantedVisibility() {
        return visibility;
    }

    @Override
    public void update(ToastManager manager, long fullyVisibleFor) {
        /* Display time scales with the manager's notification-time setting. */
        duration = Math.round(this.millis * manager.getNotificationDisplayTimeMultiplier());
        this.shownFor = fullyVisibleFor;
        // Hides once the elapsed time reaches the scaled duration; with a 1.5 multiplier, 8400 ms
        // becomes 12600 ms.
        this.visibility = fullyVisibleFor >= duration ? Toast.Visibility.HIDE : Toast.Visibility.SHOW;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, Font font, long fullyVisibleFor) {
        Gfx gfx = new Gfx(graphics);
        int height = height();
        gfx.roundedRect(0, 0, WIDTH, height, 3, BACKGROUND);
        gfx.fill(3, 0, WIDTH - 3, 1, EDGE);
        gfx.roundedRect(5, 8, 7, height - PAD - 2, ACCENT);
        Glyph.NOTE.draw(gfx, INSET, 9, ACCENT);
        int titleX = INSET + Glyph.NOTE.width() + 5;
        gfx.text(font, titleLine, titleX, 8, TITLE);

        int y = 23;
        for (FormattedCharSequence line : lines) {
            gfx.text(font, line, INSET, y, TEXT);
            y += LINE;
        }

        /* Countdown bar: the share of the display time still left. */
        int barLeft = INSET;
        int barRight = WIDTH - PAD;
        // The bar sits 5 px above the bottom, inside the 8 + 2 px added below the last row.
        int barY = height - 5;
        // Clamped so the fill never goes negative once shownFor passes duration.
        float left = 1f - Math.min(1f, (float) shownFor / duration);
        gfx.fill(barLeft, barY, barRight, barY + 1, TRACK);
        // The track spans 196 px (x 12 to 208); halfway through, left is 0.5 and the fill is 98 px
        // wide.
        gfx.fill(barLeft, barY, barLeft + Math.round((barRight - barLeft) * left), barY + 1, BAR);
    }
}
