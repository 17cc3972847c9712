// Stand-in for Minecraft's FormattedCharSequence: a line of text as runs of (text, style).
package net.minecraft.util;

import java.util.List;

import net.minecraft.network.chat.Style;

public final class FormattedCharSequence {

    public static final FormattedCharSequence EMPTY = new FormattedCharSequence(List.of());

    /** A piece of text in one style. */
    public record Run(String text, Style style) {}

    private final List<Run> runs;

    public FormattedCharSequence(List<Run> runs) {
        this.runs = List.copyOf(runs);
    }

    public static FormattedCharSequence forward(String text, Style style) {
        return new FormattedCharSequence(List.of(new Run(text, style)));
    }

    public List<Run> runs() {
        return runs;
    }

    /** The text without styles. */
    public String plain() {
        StringBuilder sb = new StringBuilder();
        for (Run run : runs) sb.append(run.text());
        return sb.toString();
    }

    @Override
    public String toString() {
        return plain();
    }
}
