// Stand-in for Minecraft's ChatFormatting: the colours and formats the mod names.
package net.minecraft;

public enum ChatFormatting {
    DARK_RED(0xAA0000),
    RED(0xFF5555),
    GREEN(0x55FF55),
    YELLOW(0xFFFF55),
    GRAY(0xAAAAAA),
    DARK_GRAY(0x555555),
    BOLD(null),
    ITALIC(null);

    private final Integer color;

    ChatFormatting(Integer color) {
        this.color = color;
    }

    /** The RGB colour, or null for a format such as BOLD. */
    public Integer getColor() {
        return color;
    }
}
