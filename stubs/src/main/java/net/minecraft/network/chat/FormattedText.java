// Stand-in for Minecraft's FormattedText: text with styles, as Font measures and splits it.
package net.minecraft.network.chat;

import net.minecraft.util.FormattedCharSequence;

public interface FormattedText {

    /** The plain text, translations resolved. */
    String getString();

    /** The text as styled runs (stand-in's own way for Font to see the styles). */
    FormattedCharSequence getVisualOrderText();
}
