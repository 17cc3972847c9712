package me.bellalio.serverlistplus.ui.text;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Vorschau von Notizen als umgebrochene Zeilen, für Tooltips und andere Anzeigen.
 */
public final class NotePreview {
    private static final int TOOLTIP_WIDTH = 220;
    private static final int TOOLTIP_LINES = 12;

    private NotePreview() {}

    // Tooltip mit der Notiz und einem Bearbeitungshinweis darunter, bereits umgebrochen.
    public static List<FormattedCharSequence> tooltip(Font font, String notes) {
        List<FormattedCharSequence> lines = lines(font, notes, TOOLTIP_WIDTH, TOOLTIP_LINES);
        // An empty line separates the note from the edit hint, so the tooltip has at most
        // TOOLTIP_LINES + 2 lines.
        lines.add(FormattedCharSequence.EMPTY);
        lines.add(Component.translatable("serverlistplus.notes.edit_hint")
                .withStyle(ChatFormatting.GRAY).getVisualOrderText());
        return lines;
    }

    // Zeilen innerhalb der Umbruchbreite, echte Leerzeilen bleiben; zu viele Zeilen enden mit "…".
    public static List<FormattedCharSequence> lines(Font font, String notes, int width, int maxLines) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        // strip removes leading and trailing blank lines. Limit -1 keeps empty pieces between
        // consecutive newlines, so inner blank lines survive as empty lines.
        for (String block : notes.strip().split("\n", -1)) {
            if (block.isBlank()) {
                lines.add(FormattedCharSequence.EMPTY);
            } else {
                lines.addAll(font.split(Component.literal(block), width));
            }
        }
        if (lines.size() > maxLines) {
            // Keeps maxLines - 1 lines so that, with the ellipsis, exactly maxLines remain. For
            // example, 15 lines with maxLines 12 keep 11 plus "…"; maxLines must be at least 1.
            lines.subList(maxLines - 1, lines.size()).clear();
            lines.add(Component.literal("…").getVisualOrderText());
        }
        return lines;
    }
}
