package me.bellalio.serverlistplus.ui.text;

import java.util.LinkedHashMap;
import java.util.Map;

import me.bellalio.serverlistplus.core.text.MiniText;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

/**
 * Liefert den Namen eines Servers als {@link Component}: einfacher Text bleibt literal (ohne Parser),
 * mit Stil-Tags wird per {@link MiniText} geparst und in Komponenten übersetzt. Geparste Namen
 * werden gecached, damit nicht jede Zeile bei jedem Frame neu geparst werden muss.
 */
public final class NameText {
    private static final int CACHE_SIZE = 256;
    /**
     * The third argument true makes the map access-ordered, so every get or computeIfAbsent hit
     * moves the entry to the end. removeEldestEntry then drops the least recently used name once
     * more than CACHE_SIZE (256) are held.
     */
    private static final Map<String, Parsed> CACHE = new LinkedHashMap<>(16, 0.75F, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Parsed> eldest) {
            return size() > CACHE_SIZE;
        }
    };

    /**
     * styled is false when MiniText found no effective style; component is then the raw string as
     * a literal.
     */
    private record Parsed(Component component, boolean styled) {}

    private NameText() {}

    // Enthält der Name überhaupt sichtbaren Stil?
    public static boolean isStyled(String raw) {
        // Names without '<' are answered without parsing and never enter the cache.
        return raw != null && raw.indexOf('<') >= 0 && parsed(raw).styled();
    }

    public static Component of(String raw) {
        if (raw == null) {
            return Component.empty();
        }
        // Plain names skip MiniText and the cache entirely.
        if (raw.indexOf('<') < 0) {
            return Component.literal(raw);
        }
        return parsed(raw).component();
    }

    private static Parsed parsed(String raw) {
        return CACHE.computeIfAbsent(raw, NameText::build);
    }

    // Sichtbarer Text ohne Tags
    public static String plain(String raw) {
        return raw == null ? "" : MiniText.plain(raw);
    }

    private static Parsed build(String raw) {
        MiniText.Result result = MiniText.parse(raw);
        // Without effective style the raw text stays literal, including any '<' characters.
        if (!result.styled()) {
            return new Parsed(Component.literal(raw), false);
        }
        MutableComponent out = Component.empty();
        for (MiniText.Span span : result.spans()) {
            MiniText.Style s = span.style();
            Style style = Style.EMPTY
                    .withBold(s.bold())
                    .withItalic(s.italic())
                    .withUnderlined(s.underlined())
                    .withStrikethrough(s.strikethrough())
                    .withObfuscated(s.obfuscated());
            // Without a colour the span keeps the colour of the surrounding text.
            if (s.color() != null) {
                style = style.withColor(TextColor.fromRgb(s.color()));
            }
            out.append(Component.literal(span.text()).setStyle(style));
        }
        return new Parsed(out, true);
    }
}
