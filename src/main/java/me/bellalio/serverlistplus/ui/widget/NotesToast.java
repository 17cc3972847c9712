package me.bellalio.serverlistplus.ui.widget;

import java.util.List;

import me.bellalio.serverlistplus.compat.Gfx;
import me.bellalio.serverlistplus.ui.text.NameText;
import me.bellalio.serverlistplus.ui.text.NotePreview;

import net.minecraft.class_124;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_368;
import net.minecraft.class_374;
import net.minecraft.class_5481;

/** A toast showing a server's note, with a bar counting down its display time. */
public final class NotesToast implements class_368 {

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

    private final class_5481 titleLine;
    private final List<class_5481> lines;
    private final long millis;

    private long shownFor;
    private long duration = BASE_MILLIS;
    private class_368.class_369 visibility = class_368.class_369.field_2210;

    public NotesToast(String serverName, String notes) {
        class_327 font = class_310.method_1551().field_1772;
        // The title room is whatever is left after the inset, the glyph, its 5 px gap and the
        // right padding.
        int titleRoom = WIDTH - INSET - Glyph.NOTE.width() - 5 - PAD;
        List<class_5481> titleLines = font.method_1728(
                NameText.of(serverName).method_27661().method_27692(class_124.field_1067), titleRoom);
        /* Only the first wrapped line of the name is shown. */
        this.titleLine = titleLines.isEmpty() ? class_5481.field_26385 : titleLines.getFirst();
        this.lines = NotePreview.lines(font, notes, WIDTH - INSET - PAD, MAX_LINES);
        // The time is based on the rows after truncation, so at most 6000 + 800 × 6 = 10800 ms
        // before the manager's scale.
        this.millis = BASE_MILLIS + PER_LINE_MILLIS * lines.size();
    }

    @Override
    public int method_29049() {
        return WIDTH;
    }

    @Override
    public int method_29050() {
        // The 23 px header, 10 px per row, then padding and the countdown bar; this must match the
        // y offsets used in method_1986.
        return 23 + lines.size() * LINE + PAD + 2;
    }

    @Override
    public class_368.class_369 method_61988() {
        return visibility;
    }

    @Override
    public void method_61989(class_374 manager, long fullyVisibleFor) {
        /* Display time scales with the manager's notification-time setting. */
        duration = Math.round(this.millis * manager.method_48221());
        // The toast hides once it has been fully visible for the scaled duration.
        this.shownFor = fullyVisibleFor;
        this.visibility = fullyVisibleFor >= duration ? class_368.class_369.field_2209 : class_368.class_369.field_2210;
    }

    @Override
    public void method_1986(class_332 graphics, class_327 font, long fullyVisibleFor) {
        Gfx gfx = new Gfx(graphics);
        int height = method_29050();
        gfx.roundedRect(0, 0, WIDTH, height, 3, BACKGROUND);
        gfx.fill(3, 0, WIDTH - 3, 1, EDGE);
        gfx.roundedRect(5, 8, 7, height - PAD - 2, ACCENT);
        Glyph.NOTE.draw(gfx, INSET, 9, ACCENT);
        int titleX = INSET + Glyph.NOTE.width() + 5;
        gfx.text(font, titleLine, titleX, 8, TITLE);

        int y = 23;
        for (class_5481 line : lines) {
            gfx.text(font, line, INSET, y, TEXT);
            y += LINE;
        }

        /* Countdown bar: the share of the display time still left. */
        int barLeft = INSET;
        int barRight = WIDTH - 8;
        int barY = height - 5;
        // Clamped so the bar never goes negative once the display time is up; duration is assumed
        // to be nonzero.
        float left = 1f - Math.min(1f, (float) shownFor / duration);
        gfx.fill(barLeft, barY, barRight, barY + 1, TRACK);
        gfx.fill(barLeft, barY, barLeft + Math.round((barRight - barLeft) * left), barY + 1, BAR);
    }
}
