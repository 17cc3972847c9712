// Stand-in for Minecraft's Component: a literal or translated text with a style and siblings.
package net.minecraft.network.chat;

public interface Component extends FormattedText {

    static MutableComponent literal(String text) {
        return MutableComponent.ofLiteral(text);
    }

    /** A translated text; {@code %s} / {@code %1$s} in the translation take the arguments. */
    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.ofTranslation(key, args);
    }

    static MutableComponent empty() {
        return MutableComponent.ofLiteral("");
    }

    Style getStyle();

    MutableComponent copy();
}
