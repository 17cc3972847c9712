/*
 * Turns MiniMessage-style markup into a flat list of styled text spans. Parser scans the input
 * once, keeping a stack of open tag nodes so that text lands under the innermost open tag. render
 * then walks the finished tree from the root, folding colors and decorations into a Style. Under a
 * gradient or rainbow it draws one color per code point from a Colorizer sized by the tag's text
 * length. merge finally joins neighbouring spans of equal style. Tag bodies are lowercased before
 * lookup, so the name tables and color parsing only ever see lowercase text.
 */
package me.bellalio.serverlistplus.core.text;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A small MiniMessage-compatible <b>input</b> dialect.
 *
 * <p>This parses a subset of the {@code MiniMessage} syntax and maps those tags onto the
 * vocabulary {@code MiniMessage} itself uses:
 *
 * <pre>
 *   colors          &lt;#rrggbb&gt;  &lt;red&gt;  &lt;dark_blue&gt;  ...   (or &lt;color:NAME&gt;)
 *   decorations     &lt;b&gt; &lt;bold&gt; &lt;i&gt; &lt;italic&gt; &lt;em&gt;
 *                   &lt;u&gt; &lt;underlined&gt; &lt;st&gt; &lt;strikethrough&gt; &lt;obf&gt; &lt;obfuscated&gt;
 *                   (also &lt;b:true&gt; / &lt;b:false&gt;)
 *   opposites       &lt;!b&gt; &lt;!bold&gt; ... (switch the decoration off)
 *   rainbow         &lt;rainbow&gt; &lt;rainbow:offset&gt; &lt;rainbow:!&gt; &lt;rainbow:!offset&gt;
 *   gradient        &lt;gradient&gt; &lt;gradient:color1:color2:...&gt; &lt;gradient:color1:color2:...:phase&gt;
 *   reset           &lt;reset&gt;
 *   escape          \&lt;   (a literal, escaped &lt;)
 * </pre>
 *
 * <p>Any other tag is kept as literal text. If the input contains no recognized tag at all,
 * {@link #parse} returns {@link Result#styled()} {@code == false} with the input unchanged.
 */
public final class MiniText {

  private MiniText() {}

  /** A resolved style; a {@code null} field means the property is unset. */
  public record Style(Integer color, Boolean bold, Boolean italic, Boolean underlined,
      Boolean strikethrough, Boolean obfuscated) {
    /**
     * The starting style for rendering, with every property unset.
     */
    public static final Style NONE = new Style(null, null, null, null, null, null);

    Style withColor(Integer rgb) {
      return new Style(rgb, bold, italic, underlined, strikethrough, obfuscated);
    }

    /**
     * Returns a copy with only the given decoration changed; the switch covers every Decoration
     * constant, so it needs no default.
     */
    Style with(Decoration decoration, boolean value) {
      return switch (decoration) {
        case BOLD -> new Style(color, value, italic, underlined, strikethrough, obfuscated);
        case ITALIC -> new Style(color, bold, value, underlined, strikethrough, obfuscated);
        case UNDERLINED -> new Style(color, bold, italic, value, strikethrough, obfuscated);
        case STRIKETHROUGH -> new Style(color, bold, italic, underlined, value, obfuscated);
        case OBFUSCATED -> new Style(color, bold, italic, underlined, strikethrough, value);
      };
    }
  }

  public record Span(String text, Style style) {}

  /**
   * styled is false when no tag was recognized, and then spans hold at most the raw input as one
   * unstyled span.
   */
  public record Result(List<Span> spans, boolean styled) {
    public String plain() {
      StringBuilder out = new StringBuilder();
      spans.forEach(span -> out.append(span.text()));
      return out.toString();
    }
  }

  /** Strips every recognized tag, leaving the visible text. */
  public static String plain(String input) {
    // A null or empty input yields the empty string, because parse returns no spans for it.
    return parse(input).plain();
  }

  public static Result parse(String input) {
    if (input == null || input.isEmpty()) {
      return new Result(List.of(), false);
    }
    // Without any '<' no tag or escape can exist, so the parser is skipped.
    if (input.indexOf('<') < 0) {
      return new Result(List.of(new Span(input, Style.NONE)), false);
    }

    Node root = new Node(null, null);
    boolean styled = new Parser(input, root).run();
    // When nothing was recognized the raw input is returned rather than the parsed text, so an
    // escaped \< there keeps its backslash.
    if (!styled) {
      return new Result(List.of(new Span(input, Style.NONE)), false);
    }

    List<Span> spans = new ArrayList<>();
    render(root, Style.NONE, null, spans);
    // render emits per-character spans under gradients and rainbows; merge folds runs of the same
    // style back together.
    return new Result(merge(spans), true);
  }

  /**
   * A tree node: a text leaf has text and no tag, a tag node has a tag and children, and the root
   * has neither.
   */
  private static final class Node {
    final Tag tag;
    final String text;
    final List<Node> children = new ArrayList<>();

    Node(Tag tag, String text) {
      this.tag = tag;
      this.text = text;
    }

    /**
     * Counts code points rather than chars across all leaf text below this node, matching how
     * render colors one code point at a time; a surrogate pair counts once.
     */
    int length() {
      if (text != null) {
        return text.codePointCount(0, text.length());
      }
      return children.stream().mapToInt(Node::length).sum();
    }
  }

  /**
   * name() is the key that closing tags are matched against: "color", "gradient", "rainbow" or a
   * Decoration constant name such as "BOLD".
   */
  private sealed interface Tag permits ColorTag, DecorationTag, GradientTag, RainbowTag {
    String name();
  }

  private record ColorTag(String name, int rgb) implements Tag {}

  private record DecorationTag(String name, Decoration decoration, boolean value) implements Tag {}

  private record GradientTag(String name, int[] colors, double phase) implements Tag {}

  private record RainbowTag(String name, boolean reversed, double phase) implements Tag {}

  /**
   * Builds the node tree under the given root in a single pass of run, which returns whether any
   * tag, reset or closing tag was consumed.
   */
  private static final class Parser {
    private final String input;
    /**
     * Stack of open nodes; index 0 is the root and is never popped, so current() always has a
     * node.
     */
    private final List<Node> open = new ArrayList<>();
    /**
     * Text read since the last tag, held until flush attaches it as a leaf.
     */
    private final StringBuilder text = new StringBuilder();
    private boolean styled;

    Parser(String input, Node root) {
      this.input = input;
      this.open.add(root);
    }

    boolean run() {
      int i = 0;
      while (i < input.length()) {
        char c = input.charAt(i);
        // An escaped \< becomes a literal '<' and is never taken as the start of a tag.
        if (c == '\\' && i + 1 < input.length() && input.charAt(i + 1) == '<') {
          text.append('<');
          i += 2;
          continue;
        }
        // The tag body runs to the first '>' after the '<'; a '<' with no later '>' is plain text.
        int end = c == '<' ? input.indexOf('>', i + 1) : -1;
        if (end >= 0 && tag(input.substring(i + 1, end))) {
          i = end + 1;
          continue;
        }
        // For an unrecognized tag only the '<' is emitted here and scanning resumes right after
        // it, so a tag inside the rejected span still parses: in "<x<b>y" the text "<x" is plain
        // and "y" is bold.
        text.append(c);
        i++;
      }
      // Attaches trailing text; tags left open need no closing tag and simply run to the end.
      flush();
      return styled;
    }

    private Node current() {
      return open.get(open.size() - 1);
    }

    /**
     * Must run before the open stack changes, so that pending text goes to the node that was
     * current while it was read.
     */
    private void flush() {
      if (text.isEmpty()) {
        return;
      }
      current().children.add(new Node(null, text.toString()));
      text.setLength(0);
    }

    private boolean tag(String raw) {
      if (raw.isEmpty()) {
        return false;
      }
      // Lowercasing with the root locale makes tags such as <BOLD> and <#FFAA00> case-insensitive,
      // independent of the default locale.
      String body = raw.toLowerCase(Locale.ROOT);
      if (body.equals("reset")) {
        flush();
        // Closes every open tag but keeps the root, so the text after a reset is unstyled.
        while (open.size() > 1) {
          open.remove(open.size() - 1);
        }
        styled = true;
        return true;
      }
      // A closing tag is handled even when its name could not open a tag; for example, </!b>
      // closes bold.
      if (body.startsWith("/")) {
        return close(body.substring(1));
      }
      Tag tag = parseTag(body);
      if (tag == null) {
        return false;
      }
      flush();
      Node node = new Node(tag, null);
      current().children.add(node);
      open.add(node);
      styled = true;
      return true;
    }

    /**
     * Closes the innermost open tag with the same canonical name, together with every tag opened
     * inside it. Arguments after ':' are ignored, so </gradient:red:blue> closes any gradient. A
     * known name with nothing to close is still consumed and dropped, while an unknown name
     * returns false and stays literal.
     */
    private boolean close(String body) {
      String name = canonical(body.split(":", 2)[0]);
      if (name == null) {
        return false;
      }
      // Stops before index 0 because the root has no tag.
      for (int i = open.size() - 1; i > 0; i--) {
        if (open.get(i).tag.name().equals(name)) {
          flush();
          while (open.size() > i) {
            open.remove(open.size() - 1);
          }
          break;
        }
      }
      styled = true;
      return true;
    }
  }

  private interface Colorizer {
    int next();
  }

  /**
   * Maps a closing-tag name to the name its opening tag stores. Decoration aliases and their
   * negations map to the enum name, and any color form maps to "color". Names that cannot close
   * anything give null.
   */
  private static String canonical(String name) {
    boolean negated = name.startsWith("!");
    String base = negated ? name.substring(1) : name;
    Decoration decoration = DECORATIONS.get(base);
    if (decoration != null) {
      return decoration.name();
    }
    if (negated) {
      return null;
    }
    if (base.equals("gradient") || base.equals("rainbow")) {
      return base;
    }
    return base.equals("color") || base.equals("colour") || base.equals("c")
        || NAMED_COLORS.containsKey(base) || parseHex(base) != null ? "color" : null;
  }

  private static Tag parseTag(String body) {
    // The -1 limit keeps trailing empty parts, so "b:" has two parts and is rejected rather than
    // read as <b>.
    String[] parts = body.split(":", -1);
    String head = parts[0];

    if (head.startsWith("!")) {
      Decoration decoration = DECORATIONS.get(head.substring(1));
      // A negated decoration takes no arguments.
      return decoration != null && parts.length <= 1
          ? new DecorationTag(decoration.name(), decoration, false)
          : null;
    }

    Decoration decoration = DECORATIONS.get(head);
    if (decoration != null) {
      if (parts.length == 1) {
        return new DecorationTag(decoration.name(), decoration, true);
      }
      if (parts.length == 2 && (parts[1].equals("true") || parts[1].equals("false"))) {
        return new DecorationTag(decoration.name(), decoration, parts[1].equals("true"));
      }
      return null;
    }

    // A bare color name or hex code opens a color only without arguments; "red:x" falls through to
    // the switch default and is rejected.
    Integer color = parts.length == 1 ? color(head) : null;
    if (color != null) {
      return new ColorTag("color", color);
    }

    return switch (head) {
      case "color", "colour", "c" -> {
        Integer rgb = parts.length == 2 ? color(parts[1]) : null;
        yield rgb == null ? null : new ColorTag("color", rgb);
      }
      case "gradient" -> gradient(parts);
      case "rainbow" -> rainbow(parts);
      default -> null;
    };
  }

  /**
   * Every part after the name must be a color, except that the last may instead be a phase. For
   * example, "gradient:red:blue:0.5" gives two colors and phase 0.5, while "gradient:red:0.5:blue"
   * is rejected.
   */
  private static GradientTag gradient(String[] parts) {
    List<Integer> colors = new ArrayList<>();
    double phase = 0.0;
    for (int i = 1; i < parts.length; i++) {
      Integer color = color(parts[i]);
      if (color != null) {
        colors.add(color);
      } else if (i < parts.length - 1 || phase(parts[i]) == null) {
        return null;
      } else {
        phase = phase(parts[i]);
      }
    }
    // A bare gradient runs from white to black; a single color is rejected
    if (colors.isEmpty()) {
      colors = List.of(0xffffff, 0x000000);
    } else if (colors.size() == 1) {
      return null;
    }
    return new GradientTag("gradient", colors.stream().mapToInt(Integer::intValue).toArray(), phase);
  }

  /**
   * Accepts at most one argument: an optional '!' that reverses the order, then an optional phase.
   * So "rainbow:!" reverses with phase 0, and "rainbow:!0.3" also shifts.
   */
  private static RainbowTag rainbow(String[] parts) {
    if (parts.length == 1) {
      return new RainbowTag("rainbow", false, 0.0);
    }
    if (parts.length > 2) {
      return null;
    }
    String phaseRaw = parts[1];
    boolean reversed = phaseRaw.startsWith("!");
    if (reversed) {
      phaseRaw = phaseRaw.substring(1);
    }
    if (phaseRaw.isEmpty()) {
      return new RainbowTag("rainbow", reversed, 0.0);
    }
    Double phase = phase(phaseRaw);
    return phase == null ? null : new RainbowTag("rainbow", reversed, phase);
  }

  /**
   * Returns the number only when it lies in [-1, 1]; non-numbers give null, and so does NaN, which
   * fails both comparisons.
   */
  private static Double phase(String raw) {
    try {
      double value = Double.parseDouble(raw);
      return value >= -1.0 && value <= 1.0 ? value : null;
    } catch (NumberFormatException error) {
      return null;
    }
  }

  /**
   * Named colors are tried before hex; both lookups expect lowercase input.
   */
  private static Integer color(String value) {
    Integer named = NAMED_COLORS.get(value);
    return named != null ? named : parseHex(value);
  }

  /**
   * Requires '#' followed by exactly six characters, which are parsed as a base-16 number.
   */
  private static Integer parseHex(String value) {
    if (value.length() != 7 || value.charAt(0) != '#') {
      return null;
    }
    try {
      return Integer.parseInt(value.substring(1), 16);
    } catch (NumberFormatException error) {
      return null;
    }
  }

  /**
   * Depth-first walk that appends spans in text order, passing style and colorizer down to
   * children. A Colorizer is stateful, so its next() calls follow the order in which characters
   * are emitted.
   */
  private static void render(Node node, Style style, Colorizer colorizer, List<Span> spans) {
    if (node.text != null) {
      if (colorizer == null) {
        spans.add(new Span(node.text, style));
      } else {
        // One span per code point, so each code point gets the colorizer's next color, which
        // replaces any color in the style.
        for (int codePoint : node.text.codePoints().toArray()) {
          spans.add(new Span(Character.toString(codePoint), style.withColor(colorizer.next())));
        }
      }
      return;
    }

    Colorizer outer = colorizer;
    if (node.tag instanceof ColorTag color) {
      style = style.withColor(color.rgb());
      // Inside a gradient or rainbow a color tag has to override the per-character colors, so it
      // becomes a colorizer that always returns its rgb; outside one, the style color is enough.
      colorizer = outer == null ? null : color::rgb;
    } else if (node.tag instanceof DecorationTag decoration) {
      style = style.with(decoration.decoration(), decoration.value());
    } else if (node.tag instanceof GradientTag gradient) {
      // Sized by this node's whole text, including text under nested tags, so the colors spread
      // across all of it.
      colorizer = gradient(gradient, node.length());
    } else if (node.tag instanceof RainbowTag rainbow) {
      colorizer = rainbow(rainbow, node.length());
    }
    // A color, gradient or rainbow inside a gradient or rainbow keeps its own colors for that
    // subtree, while the outer gradient or rainbow still steps past its characters.
    if (outer != null && colorizer != outer) {
      Colorizer inner = colorizer;
      // Each call advances the outer colorizer and discards its color. With deeper nesting the
      // outer may itself be such a wrapper, so every enclosing gradient or rainbow advances.
      colorizer = () -> {
        outer.next();
        return inner.next();
      };
    }

    for (Node child : node.children) {
      render(child, style, colorizer, spans);
    }
  }

  /**
   * The colors are spread evenly from first to last over length code points: red and blue over
   * three characters give t values of 0, 0.5 and 1.
   */
  private static Colorizer gradient(GradientTag tag, int length) {
    int[] colors = tag.colors();
    // A one-element array serves as a mutable counter that the lambda can capture.
    int[] index = {0};
    return () -> {
      // For a length of 0 or 1, t stays 0 and the counter never advances, so before the phase
      // every character gets the first color.
      double t = length <= 1 ? 0.0 : (double) index[0]++ / (length - 1);
      // The phase shifts the whole gradient along, wrapping round: with phase 0.5, t = 0.75 reads
      // the color at 0.25.
      t += tag.phase();
      // t plus a phase in [-1, 1] lies in [-1, 2], so a single shift by 1 brings it back into [0,
      // 1].
      t -= t > 1.0 ? 1.0 : t < 0.0 ? -1.0 : 0.0;
      double scaled = t * (colors.length - 1);
      // Clamping keeps t = 1 on the last pair: with three colors, scaled is 2, from becomes 1, and
      // the fraction 1 yields the third color.
      int from = Math.min((int) scaled, colors.length - 2);
      return lerp(colors[from], colors[from + 1], scaled - from);
    };
  }

  /**
   * Spreads one full hue cycle over length code points: four characters get hues 0, 0.25, 0.5 and
   * 0.75, in reverse order when reversed. The phase is added to each, and the fractional part
   * keeps the result in [0, 1).
   */
  private static Colorizer rainbow(RainbowTag tag, int length) {
    int[] index = {0};
    return () -> {
      int i = index[0]++;
      double hue = (length == 0 ? 0.0 : (double) (tag.reversed() ? length - 1 - i : i) / length)
          + tag.phase();
      return hue(hue - Math.floor(hue));
    };
  }

  /**
   * Converts a hue in [0, 1) to a fully saturated RGB color, using six sectors that each ramp one
   * channel up or down. For example, 0.25 gives h = 1.5, sector 1, rising 128 and falling 127, so
   * the result is 0x7fff00.
   */
  private static int hue(double hue) {
    double h = hue * 6.0;
    int sector = (int) h % 6;
    int rising = (int) Math.round((h - Math.floor(h)) * 255.0);
    int falling = 255 - rising;
    return switch (sector) {
      case 0 -> 0xff0000 | rising << 8;
      case 1 -> falling << 16 | 0x00ff00;
      case 2 -> 0x00ff00 | rising;
      case 3 -> falling << 8 | 0x0000ff;
      case 4 -> rising << 16 | 0x0000ff;
      default -> 0xff0000 | falling;
    };
  }

  /**
   * Blends each 8-bit channel separately and rounds. Halfway between 0xff0000 and 0x0000ff, red
   * and blue are each round(127.5) = 128, giving 0x800080.
   */
  private static int lerp(int from, int to, double t) {
    int r = (int) Math.round(((from >> 16) & 0xff) + (((to >> 16) & 0xff) - ((from >> 16) & 0xff)) * t);
    int g = (int) Math.round(((from >> 8) & 0xff) + (((to >> 8) & 0xff) - ((from >> 8) & 0xff)) * t);
    int b = (int) Math.round((from & 0xff) + ((to & 0xff) - (from & 0xff)) * t);
    return r << 16 | g << 8 | b;
  }

  /**
   * Drops empty spans and joins each span onto the previous one when their styles are equal by
   * value, so gradient characters that round to the same color share one span. The returned list
   * is unmodifiable.
   */
  private static List<Span> merge(List<Span> spans) {
    List<Span> merged = new ArrayList<>();
    for (Span span : spans) {
      if (span.text().isEmpty()) {
        continue;
      }
      int last = merged.size() - 1;
      if (last >= 0 && merged.get(last).style().equals(span.style())) {
        merged.set(last, new Span(merged.get(last).text() + span.text(), span.style()));
      } else {
        merged.add(span);
      }
    }
    return List.copyOf(merged);
  }

  public enum Decoration {
    BOLD, ITALIC, UNDERLINED, STRIKETHROUGH, OBFUSCATED
  }

  /**
   * Sixteen named colors, accepting both the gray and grey spellings; the keys are lowercase to
   * match the lowercased tag bodies.
   */
  private static final Map<String, Integer> NAMED_COLORS = Map.ofEntries(
      Map.entry("black", 0x000000),
      Map.entry("dark_blue", 0x0000aa),
      Map.entry("dark_green", 0x00aa00),
      Map.entry("dark_aqua", 0x00aaaa),
      Map.entry("dark_red", 0xaa0000),
      Map.entry("dark_purple", 0xaa00aa),
      Map.entry("gold", 0xffaa00),
      Map.entry("gray", 0xaaaaaa),
      Map.entry("grey", 0xaaaaaa),
      Map.entry("dark_gray", 0x555555),
      Map.entry("dark_grey", 0x555555),
      Map.entry("blue", 0x5555ff),
      Map.entry("green", 0x55ff55),
      Map.entry("aqua", 0x55ffff),
      Map.entry("red", 0xff5555),
      Map.entry("light_purple", 0xff55ff),
      Map.entry("yellow", 0xffff55),
      Map.entry("white", 0xffffff)
  );

  /**
   * Aliases for each decoration; the same keys serve opening, negated (!name) and closing tags.
   */
  private static final Map<String, Decoration> DECORATIONS = Map.ofEntries(
      Map.entry("bold", Decoration.BOLD), Map.entry("b", Decoration.BOLD),
      Map.entry("italic", Decoration.ITALIC), Map.entry("i", Decoration.ITALIC),
      Map.entry("em", Decoration.ITALIC),
      Map.entry("underlined", Decoration.UNDERLINED), Map.entry("u", Decoration.UNDERLINED),
      Map.entry("strikethrough", Decoration.STRIKETHROUGH), Map.entry("st", Decoration.STRIKETHROUGH),
      Map.entry("obfuscated", Decoration.OBFUSCATED), Map.entry("obf", Decoration.OBFUSCATED)
  );
}
