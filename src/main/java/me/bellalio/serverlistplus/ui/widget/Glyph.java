package me.bellalio.serverlistplus.ui.widget;

import me.bellalio.serverlistplus.compat.Gfx;

/**
 * The small one-colour pictures of the UI, each a pixel mask drawn with fills, so no texture is needed. None is
 * taller than 8 px, so each fits a 9 px text row.
 */
public enum Glyph {
    NOTE(
            "######.",
            "#....##",
            "#.##..#",
            "#.....#",
            "#.###.#",
            "#.....#",
            "#.###.#",
            "#######"),
    CLOCK(
            "..###..",
            ".#.#.#.",
            "#..#..#",
            "#..##.#",
            "#.....#",
            ".#...#.",
            "..###.."),
    PIN(
            ".#####.",
            "..###..",
            "..###..",
            ".#####.",
            "#######",
            "...#...",
            "...#...",
            "...#..."),
    CLOSE(
            "##...##",
            ".##.##.",
            "..###..",
            "...#...",
            "..###..",
            ".##.##.",
            "##...##"),
    SEARCH(
            ".###...",
            "#...#..",
            "#...#..",
            "#...#..",
            ".####..",
            "....##.",
            ".....##"),
    SETTINGS(
            ".#.#.#.",
            ".#####.",
            "###.###",
            "##...##",
            "###.###",
            ".#####.",
            ".#.#.#."),
    UPDATE(
            "...#...",
            "...#...",
            ".#.#.#.",
            "..###..",
            "...#...",
            ".......",
            "#######");

    /** One string a row, {@code #} for a drawn pixel; all rows of a glyph are equally long. */
    private final String[] rows;

    Glyph(String... rows) {
        this.rows = rows;
    }

    public int width() {
        // Only the first row is measured, which is why all rows must be equally long.
        return rows[0].length();
    }

    public int height() {
        return rows.length;
    }

    /** Draws the glyph with its top left corner at x, y. */
    public void draw(Gfx gfx, int x, int y, int color) {
        for (int row = 0; row < rows.length; row++) {
            String line = rows[row];
            int col = 0;
            while (col < line.length()) {
                // Any character but '#' is blank, not only '.'.
                if (line.charAt(col) != '#') {
                    col++;
                    continue;
                }
                // A run of pixels in one row is one fill.
                int start = col;
                while (col < line.length() && line.charAt(col) == '#') {
                    col++;
                }
                // The end corner is one past the last pixel: row "##...##" gives two fills,
                // columns 0 to 2 and 5 to 7, each one pixel high.
                gfx.fill(x + start, y + row, x + col, y + row + 1, color);
            }
        }
    }
}
