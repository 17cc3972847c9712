package me.bellalio.serverlistplus.core.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class MiniTextTest {

    private static final MiniText.Style NONE = MiniText.Style.NONE;

    /**
     * Style arguments are colour, bold, italic, underlined, then the two set by <st> and <obf>. A
     * null leaves that property unset.
     */
    private static MiniText.Style color(int rgb) {
        return new MiniText.Style(rgb, null, null, null, null, null);
    }

    private static MiniText.Span span(String text, MiniText.Style style) {
        return new MiniText.Span(text, style);
    }

    /**
     * Fails the test when the input comes back unstyled.
     */
    private static List<MiniText.Span> spans(String input) {
        MiniText.Result result = MiniText.parse(input);
        assertTrue(result.styled(), input);
        return result.spans();
    }

    /** The colours, one a code point, of a styled input. */
    private static List<Integer> colors(String input) {
        return spans(input).stream()
                .flatMap(s -> s.text().codePoints().mapToObj(cp -> s.style().color())).toList();
    }

    @Test
    void inputWithoutARecognisedTagComesBackUnchanged() {
        // Null and empty input give no spans at all, not one empty span.
        assertEquals(new MiniText.Result(List.of(), false), MiniText.parse(null));
        assertEquals(new MiniText.Result(List.of(), false), MiniText.parse(""));
        // Each of these is malformed: a bad hex digit or seven digits, extra or non-boolean
        // arguments, a negated colour, a gradient with one colour or with an empty, misplaced or
        // out-of-range phase, a bad rainbow phase, or a bare <.
        for (String raw : List.of("Hello", "a <unknown> b", "x \\<red> y", "<>", "</>", "<#12345g>x", "<#1234567>x",
                "<color:red:blue>x", "<b:maybe>x", "<!b:true>x", "<!red>x", "<gradient:red>x", "<gradient:red:>x",
                "<gradient:red:0.5:blue>x", "<gradient:red:blue:2>x", "<rainbow:2>x", "<rainbow:a:b>x", "a < b")) {
            // Unstyled input comes back verbatim as one span, keeping the backslash in front of <.
            assertEquals(new MiniText.Result(List.of(span(raw, NONE)), false), MiniText.parse(raw), raw);
        }
    }

    @Test
    void coloursByNameHexAndColorTagAndTheirClosing() {
        assertEquals(List.of(span("A", color(0xff5555)), span("B", NONE)), spans("<red>A</red>B"));
        assertEquals(List.of(span("x", color(0x12ab34))), spans("<#12AB34>x"));
        assertEquals(List.of(span("x", color(0xffaa00))), spans("<color:gold>x"));
        // c is an alias of color and accepts hex.
        assertEquals(List.of(span("x", color(0x000001))), spans("<c:#000001>x"));
        // Tag and colour names ignore case and accept the colour and grey spellings.
        assertEquals(List.of(span("x", color(0x555555))), spans("<COLOUR:DARK_GREY>x"));
        // Any colour name closes the nearest colour tag.
        assertEquals(List.of(span("a", color(0xff5555)), span("b", NONE)), spans("<red>a</blue>b"));
        // A later colour wins inside an earlier one; closing it goes back to the outer one.
        assertEquals(List.of(span("a", color(0xff5555)), span("b", color(0x5555ff)), span("c", color(0xff5555))),
                spans("<red>a<blue>b</blue>c"));
        // Unrecognised markup stays as text next to a real tag; "<" with no ">" too.
        assertEquals(List.of(span("a < b ", NONE), span("c<x>d<e", color(0x55ff55))), spans("a < b <green>c<x>d<e"));
        assertEquals("Games/Alpha", MiniText.plain("<red>Games</red>/Alpha"));
    }

    @Test
    void decorationsOppositesClosingAndReset() {
        MiniText.Style bold = new MiniText.Style(null, true, null, null, null, null);
        MiniText.Style boldItalic = new MiniText.Style(null, true, true, null, null, null);
        // Closing an outer tag closes the tags opened inside it; </bold> closes <b>.
        assertEquals(List.of(span("a", bold), span("b", boldItalic), span("c", NONE)), spans("<b>a<em>b</bold>c"));
        // A negated decoration sets the property to false, which differs from leaving it null.
        assertEquals(List.of(span("x", new MiniText.Style(null, false, null, null, null, null))), spans("<!b>x"));
        assertEquals(List.of(span("x", new MiniText.Style(null, null, null, false, null, null))), spans("<u:false>x"));
        assertEquals(List.of(span("x", new MiniText.Style(null, null, null, null, true, true))), spans("<st><obf>x"));
        // <!b> is closed by </b> as well.
        assertEquals(List.of(span("a", new MiniText.Style(null, false, null, null, null, null)), span("b", NONE)),
                spans("<!bold>a</b>b"));
        // reset closes every open tag at once, colour and decorations alike.
        assertEquals(List.of(span("x", new MiniText.Style(0xff5555, true, null, null, null, null)), span("y", NONE)),
                spans("<red><b>x<reset>y"));
        // A closing tag with nothing open is still markup; empty spans are dropped, equal ones joined.
        assertEquals(List.of(span("ab", NONE)), spans("a</b>b"));
        // The empty <red></red> leaves no span. a and b are both red, so they merge into ab even
        // though they come from different tags.
        assertEquals(List.of(span("ab", color(0xff5555))), spans("<red></red><red>a</red><red>b"));
        // "\<" is a literal "<" once the input is styled.
        assertEquals(List.of(span("<red>", bold)), spans("<b>\\<red></b>"));
    }

    @Test
    void tagNamesIgnoreTheDefaultLocale() {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("tr"));
        try {
            assertEquals(List.of(span("x", new MiniText.Style(null, null, true, null, null, null))), spans("<I>x"));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    void gradientsSpreadTheirColoursOverCodePoints() {
        // The three code points sit at 0, 0.5 and 1 along the gradient. Half of 255 is 127.5,
        // which gives 0x80 in the middle.
        assertEquals(List.of(0x000000, 0x808080, 0xffffff), colors("<gradient:#000000:#ffffff>abc"));
        // Bare: white to black. A surrogate pair is one step.
        assertEquals(List.of(0xffffff, 0x808080, 0x000000), colors("<gradient>a\uD83D\uDE00b"));
        // The pair stays in one span and is never split between two colours.
        assertEquals("\uD83D\uDE00", spans("<gradient>a\uD83D\uDE00b").get(1).text());
        // Three colours; a trailing phase shifts them along, wrapping round.
        assertEquals(List.of(0x00ff00, 0x0000ff, 0x00ff00), colors("<gradient:#ff0000:#00ff00:#0000ff:0.5>abc"));
        // One code point takes the first colour; text after the gradient is plain.
        assertEquals(List.of(span("a", color(0xff5555)), span("b", NONE)), spans("<gradient:red:blue>a</gradient>b"));
    }

    @Test
    void rainbowsWalkTheHueCircle() {
        // Four code points step a quarter turn each: hues 0, 90, 180 and 270 degrees.
        assertEquals(List.of(0xff0000, 0x7fff00, 0x00ffff, 0x8000ff), colors("<rainbow>abcd"));
        // ! reverses the direction, so the two code points give cyan, then red.
        assertEquals(List.of(0x00ffff, 0xff0000), colors("<rainbow:!>ab"));
        // A negative phase wraps around: -0.25 is 0.75.
        assertEquals(List.of(0x8000ff), colors("<rainbow:-0.25>a"));
        // Reversed and shifted a quarter turn, the two code points land on hues 270 and 90
        // degrees.
        assertEquals(List.of(0x8000ff, 0x7fff00), colors("<rainbow:!0.25>ab"));
    }

    @Test
    void aPlainColourInsideAGradientKeepsItsColour() {
        List<Integer> colors = colors("<gradient:#000000:#ffffff>a<red>b</red>c");
        assertEquals(0x000000, colors.get(0));
        assertEquals(0xff5555, colors.get(1));
        // After </red> the gradient goes on.
        assertTrue(colors.get(2) != null && colors.get(2) != 0xff5555 && colors.get(2) != 0x000000, colors::toString);
    }
}
