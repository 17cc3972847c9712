// Stand-in for Minecraft's Font: fixed metrics, every character 6 px wide, lines 9 px high.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {

    /** Advance of every character (code point), whatever its style. */
    public static final int CHAR_WIDTH = 6;

    public final int lineHeight = 9;

    public Font() {}

    /**
     * Minecraft measures each glyph's own advance, and bold adds one pixel per glyph, so real
     * widths differ from these fixed multiples of six.
     */
    public int width(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int width(FormattedText text) {
        return text == null ? 0 : width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return text == null ? 0 : width(text.plain());
    }

    /** The longest prefix of the text that fits in maxWidth. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int chars = Math.max(0, maxWidth) / CHAR_WIDTH;
        if (text.codePointCount(0, text.length()) <= chars) return text;
        return text.substring(0, text.offsetByCodePoints(0, chars));
    }

    /**
     * Wraps the text into lines no wider than maxWidth, keeping styles: breaks at the last space that
     * fits (the space is dropped), or inside a word longer than a line, and always at '\n'.
     */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<int[]> chars = new ArrayList<>(); // {code point, run index}
        List<FormattedCharSequence.Run> runs = text.getVisualOrderText().runs();
        for (int r = 0; r < runs.size(); r++) {
            final int run = r;
            runs.get(r).text().codePoints().forEach(cp -> chars.add(new int[] {cp, run}));
        }
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        int start = 0;
        int n = chars.size();
        while (start < n) {
            int limit = Math.min(n, start + perLine);
            int newline = -1;
            for (int i = start; i < n && i <= limit; i++) {
                if (chars.get(i)[0] == '\n') {
                    newline = i;
                    break;
                }
            }
            if (newline >= 0) {
                lines.add(line(chars, runs, start, newline));
                start = newline + 1;
                continue;
            }
            if (limit == n) {
                lines.add(line(chars, runs, start, n));
                break;
            }
            int space = -1;
            for (int i = limit; i > start; i--) {
                if (chars.get(i)[0] == ' ') {
                    space = i;
                    break;
                }
            }
            if (space >= 0) {
                lines.add(line(chars, runs, start, space));
                start = space + 1;
            } else {
                lines.add(line(chars, runs, start, limit));
                start = limit;
            }
        }
        if (lines.isEmpty()) lines.add(FormattedCharSequence.EMPTY);
        return lines;
    }

    private static FormattedCharSequence line(List<int[]> chars, List<FormattedCharSequence.Run> runs, int from, int to) {
        List<FormattedCharSequence.Run> out = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        int current = -1;
        for (int i = from; i < to; i++) {
            int[] c = chars.get(i);
            if (c[1] != current && sb.length() > 0) {
                out.add(new FormattedCharSequence.Run(sb.toString(), runs.get(current).style()));
                sb.setLength(0);
            }
            current = c[1];
            sb.appendCodePoint(c[0]);
        }
        if (sb.length() > 0) out.add(new FormattedCharSequence.Run(sb.toString(), runs.get(current).style()));
        return new FormattedCharSequence(out);
    }
}
