// Stand-in for Minecraft's Style: colour and decorations of a text; a null field is unset (inherited).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(TextColor color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough,
        Boolean obfuscated) {

    public static final Style EMPTY = new Style(null, null, null, null, null, null);

    public TextColor getColor() {
        return color;
    }

    public boolean isUnderlined() {
        return Boolean.TRUE.equals(underlined);
    }

    public Style withColor(TextColor color) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated);
    }

    public Style withBold(Boolean bold) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated);
    }

    public Style withItalic(Boolean italic) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated);
    }

    public Style withUnderlined(Boolean underlined) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated);
    }

    public Style withStrikethrough(Boolean strikethrough) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated);
    }

    public Style withObfuscated(Boolean obfuscated) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated);
    }

    /** This style with one colour or format switched on. */
    public Style applyFormat(ChatFormatting format) {
        return switch (format) {
            case BOLD -> withBold(true);
            case ITALIC -> withItalic(true);
            default -> withColor(TextColor.fromRgb(format.getColor()));
        };
    }

    /** This style over {@code parent}: fields set here win, unset ones come from the parent. */
    public Style applyTo(Style parent) {
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic, underlined != null ? underlined : parent.underlined,
                strikethrough != null ? strikethrough : parent.strikethrough,
                obfuscated != null ? obfuscated : parent.obfuscated);
    }
}
