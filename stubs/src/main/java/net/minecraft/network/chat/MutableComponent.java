// Stand-in for Minecraft's MutableComponent: the one Component implementation, with append and styles.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.client.resources.language.Language;
import net.minecraft.util.FormattedCharSequence;

public final class MutableComponent implements Component {

    private final String literal; // null for a translation
    private final String key;
    private final Object[] args;
    private Style style = Style.EMPTY;
    private final List<Component> siblings = new ArrayList<>();

    private MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    static MutableComponent ofLiteral(String text) {
        return new MutableComponent(text == null ? "" : text, null, null);
    }

    static MutableComponent ofTranslation(String key, Object[] args) {
        return new MutableComponent(null, key, args == null ? new Object[0] : args.clone());
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent setStyle(Style style) {
        this.style = style == null ? Style.EMPTY : style;
        return this;
    }

    /** Merges the given style over this one. */
    public MutableComponent withStyle(Style style) {
        return setStyle(style.applyTo(this.style));
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        return setStyle(change.apply(style));
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        Style s = style;
        for (ChatFormatting format : formats) s = s.applyFormat(format);
        return setStyle(s);
    }

    @Override
    public Style getStyle() {
        return style;
    }

    /** This component's own text, without siblings, translation resolved. */
    private String ownText() {
        if (literal != null) return literal;
        Object[] resolved = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            // Component arguments are reduced to plain text, so their own styles never reach the
            // runs; Minecraft keeps each argument as a styled part of the translated text.
            resolved[i] = args[i] instanceof Component c ? c.getString() : args[i];
        }
        return Language.format(Language.getInstance().getOrDefault(key), resolved);
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(ownText());
        for (Component sibling : siblings) sb.append(sibling.getString());
        return sb.toString();
    }

    @Override
    public FormattedCharSequence getVisualOrderText() {
        List<FormattedCharSequence.Run> runs = new ArrayList<>();
        collect(Style.EMPTY, runs);
        return new FormattedCharSequence(runs);
    }

    private void collect(Style parent, List<FormattedCharSequence.Run> out) {
        Style effective = style.applyTo(parent);
        String own = ownText();
        if (!own.isEmpty()) out.add(new FormattedCharSequence.Run(own, effective));
        for (Component sibling : siblings) {
            if (sibling instanceof MutableComponent m) {
                m.collect(effective, out);
            } else {
                for (FormattedCharSequence.Run run : sibling.getVisualOrderText().runs()) {
                    out.add(new FormattedCharSequence.Run(run.text(), run.style().applyTo(effective)));
                }
            }
        }
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(literal, key, args);
        copy.style = style;
        // Siblings are copied deeply here, whereas Minecraft's copy() puts the same sibling
        // objects into a new list.
        for (Component sibling : siblings) copy.siblings.add(sibling.copy());
        return copy;
    }

    @Override
    public String toString() {
        return getString();
    }
}
