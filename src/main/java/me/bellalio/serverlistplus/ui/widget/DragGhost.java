package me.bellalio.serverlistplus.ui.widget;

import java.util.List;

import me.bellalio.serverlistplus.compat.Gfx;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/**
 * Folgeballon und Einfügemarke eines Listendrags. Mit gesetzter Zeile und nicht
 * {@link #setCompact compact} folgt die gezogene Zeile selbst dem Cursor, sonst ein kleines Label.
 * Ob der Drop gilt, zeigt die Randfarbe ({@link #setValid}).
 */
public final class DragGhost extends SlpWidget {
    // Hintergrund des kompakten Labels
    private static final int BACKGROUND = 0xE0101010;
    // Hintergrund unter der gezogenen Zeile
    private static final int ROW_BACKGROUND = 0xFF000000;
    private static final int BORDER_OK = 0xFFFFFFFF;
    private static final int BORDER_BAD = 0xFFFF5555;
    private static final int MARKER = 0xFFFFFFFF;
    private static final int LEFT_SPOT = 0xA0000000;
    private static final int STACK_OFFSET = 3; // px Versatz pro gestapelter Karte
    private static final int MAX_STACKED = 2; // Karten hinter der vordersten
    private final Font font;
    private final Component label;
    private final Row row;
    private final int grabX;
    private final int grabY;
    /**
     * One by default, so no stacked cards and no badge appear unless setCount raises it.
     */
    private int count = 1;
    private boolean valid = true;
    private boolean compact;
    private int[] marker;

    public DragGhost(Font font, Component label) {
        this(font, label, null, 0, 0);
    }

    public DragGhost(Font font, Component label, Row row, double pressX, double pressY) {
        super(0, 0, 0, 0, label);
        this.font = font;
        this.label = label;
        this.row = row;
        // The grab offset is the press point relative to the row's top-left corner. Without a row,
        // the zero box leaves it equal to the press position, which compact drawing ignores.
        int[] box = row != null ? row.box() : new int[4];
        this.grabX = (int) pressX - box[0];
        this.grabY = (int) pressY - box[1];
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    /** Zeigt statt der Zeile nur das kompakte Label. */
    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    /** Anzahl gezogener Einträge; ab zwei erscheinen bis zu {@value #MAX_STACKED} Karten dahinter und ein Zahlenabzeichen. */
    public void setCount(int count) {
        this.count = count;
    }

    /** Markiert den Einfügeort mit einer waagerechten Linie bei y über die Breite [left..right]; y &lt; 0 entfernt sie. */
    public void setLine(int y, int left, int right) {
        // A 2 px high bar from y - 1 to y + 1.
        setMarker(y < 0 ? null : new int[]{left, y - 1, right, y + 1});
    }

    /** Setzt das Markierungsrechteck [x1, y1, x2, y2] oder entfernt es mit {@code null}. */
    public void setMarker(int[] box) {
        this.marker = box;
    }

    @Override
    protected void draw(Gfx gfx, int mouseX, int mouseY) {
        gfx.overlay();
        if (row != null) {
            // Die freigewordenen Stellen abdunkeln, begrenzt auf den sichtbaren Bereich
            int[] clip = row.clip();
            for (int[] spot : row.spots()) {
                // Spots are clipped to the visible rows between clip[0] and clip[1]; spots fully
                // outside give top >= bottom and are skipped.
                int top = Math.max(spot[1], clip[0]);
                int bottom = Math.min(spot[3], clip[1]);
                if (top < bottom) {
                    gfx.fill(spot[0], top, spot[2], bottom, LEFT_SPOT);
                }
            }
        }
        if (marker != null) {
            gfx.fill(marker[0], marker[1], marker[2], marker[3], MARKER);
        }
        int border = valid ? BORDER_OK : BORDER_BAD;
        if (row == null || compact) {
            // Text width plus 4 px padding on each side, 14 px high, placed 10 px right of and 6
            // px below the cursor.
            int width = font.width(label) + 8;
            int left = mouseX + 10;
            int top = mouseY + 6;
            gfx.fill(left, top, left + width, top + 14, BACKGROUND);
            gfx.outline(left, top, left + width, top + 14, border);
            gfx.text(font, label, left + 4, top + 3, 0xFFFFFFFF);
            return;
        }
        int[] box = row.box();
        int w = box[2] - box[0];
        int h = box[3] - box[1];
        // Subtracting the grab offset keeps the grabbed point of the row under the cursor.
        int x = mouseX - grabX;
        int y = mouseY - grabY;
        // Stapelweise: von hinten nach vorne, versetzt nach unten rechts.
        for (int i = Math.min(count - 1, MAX_STACKED); i >= 0; i--) {
            int offset = i * STACK_OFFSET;
            gfx.fill(x + offset, y + offset, x + offset + w, y + offset + h, border);
            // Filling 1 px inside the border-coloured rect leaves a 1 px frame in the validity
            // colour.
            gfx.fill(x + offset + 1, y + offset + 1, x + offset + w - 1, y + offset + h - 1, ROW_BACKGROUND);
        }
        // Shifts the row from its own box to the ghost position.
        row.draw(gfx, x - box[0], y - box[1]);
        // Anzahl als Abzeichen oben rechts, in der Randfarbe
        if (count > 1) {
            String number = String.valueOf(count);
            // At least 11 px wide, centred on the row's right edge and 5 px above its top.
            int size = Math.max(11, font.width(number) + 6);
            int bx = x + w - size / 2;
            int by = y - 5;
            gfx.roundedRect(bx, by, bx + size, by + 11, 3, border);
            // Centres the digits, rounding up. For example, size 11 and width 5 give an offset of
            // 3.
            gfx.text(font, Component.literal(number), bx + (size - font.width(number) + 1) / 2, by + 2, 0xFF000000);
        }
    }

    /**
     * Die gezogene Zeile: ihr Rechteck, die beim Drag abzudunkelnden Stellen, der sichtbare
     * Bereich und das Zeichnen der Zeile selbst.
     */
    public interface Row {
        // Rechteck der Zeile in Screen-Koordinaten ([x1, y1, x2, y2])
        int[] box();

        // Abzudunkelnde Rechtecke ([x1, y1, x2, y2])
        List<int[]> spots();

        // Ober- und Unterkante des sichtbaren Bereichs
        int[] clip();

        // Zeichnet die Zeile um (x, y) verschoben
        void draw(Gfx gfx, int x, int y);
    }
}
