package me.bellalio.serverlistplus.core.image;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.image.BufferedImage;
import java.io.IOException;

import org.junit.jupiter.api.Test;

class ImageOpsTest {

    @Test
    void placeCoversTheAreaCropsByFocusAndLetterboxesDownToTheMinimumZoom() {
        // A 2:1 image in a square: at zoom 1 its height fills the area and the focus picks the crop.
        assertEquals(new ImageOps.Placement(0, 0, 100, 100, 50, 0, 100, 100), ImageOps.place(200, 100, 100, 100, 0.5, 0.5, 1));
        // A Placement is the drawn rectangle in the area, then the source part u, v, width,
        // height. Focus 0 crops from the left (u 0) and focus 1 from the right (u = 200 - 100).
        assertEquals(new ImageOps.Placement(0, 0, 100, 100, 0, 0, 100, 100), ImageOps.place(200, 100, 100, 100, 0, 0.5, 1));
        assertEquals(new ImageOps.Placement(0, 0, 100, 100, 100, 0, 100, 100), ImageOps.place(200, 100, 100, 100, 1, 0.5, 1));
        // Focus outside 0..1 is clamped.
        assertEquals(ImageOps.place(200, 100, 100, 100, 1, 0.5, 1), ImageOps.place(200, 100, 100, 100, 7, 0.5, 1));
        // Zooming in shows a smaller part of the source.
        assertEquals(new ImageOps.Placement(0, 0, 100, 100, 25, 25, 50, 50), ImageOps.place(100, 100, 100, 100, 0.5, 0.5, 2));
        // At the minimum zoom the whole image fits; the focus then places it in the free space.
        assertEquals(0.5, ImageOps.minZoom(200, 100, 100, 100));
        // Zoom 1 means covering the area, and minZoom is the zoom where the whole image fits.
        // Equal aspect ratios give 1 whatever the sizes; 2:1 in a square gives 0.5.
        assertEquals(1.0, ImageOps.minZoom(100, 100, 50, 50));
        // At zoom 0.5 the 200x100 image is drawn 100x50, leaving 50 px free vertically. Focus 0.5
        // puts it at y 25, focus 1 at y 50.
        assertEquals(new ImageOps.Placement(0, 25, 100, 50, 0, 0, 200, 100), ImageOps.place(200, 100, 100, 100, 0.5, 0.5, 0.5));
        assertEquals(new ImageOps.Placement(0, 50, 100, 50, 0, 0, 200, 100), ImageOps.place(200, 100, 100, 100, 0.5, 1, 0.5));
        // Below the minimum zoom nothing shrinks further.
        assertEquals(ImageOps.place(200, 100, 100, 100, 0.5, 0.5, 0.5), ImageOps.place(200, 100, 100, 100, 0.5, 0.5, 0.01));
        // The visible part never reaches past the image: a 3 px source stretched over 100 px.
        ImageOps.Placement stretched = ImageOps.place(3, 3, 100, 100, 1, 1, 1.5);
        // Rounding must not push the source part past the last column: at focus 1, u plus
        // partWidth is exactly 3.
        assertEquals(3, stretched.u() + stretched.partWidth());
        // Nothing to see in an area without width.
        assertNull(ImageOps.place(10, 10, 0, 10, 0.5, 0.5, 1));
    }

    @Test
    void panMovesTheFocusAgainstTheDragOnlyAlongAnAxisWithRoomToMove() {
        // Cropped sideways: dragging left by 10 of 100 overflowing pixels shows more of the right.
        assertArrayEquals(new double[]{0.6, 0.5}, ImageOps.pan(200, 100, 100, 100, 0.5, 0.5, 1, -10, 5), 1e-9);
        // A drag as long as the whole overflow reaches focus 1 and stops there. The vertical 5
        // above is ignored because the height does not overflow.
        assertArrayEquals(new double[]{1.0, 0.5}, ImageOps.pan(200, 100, 100, 100, 0.5, 0.5, 1, -100, 0), 1e-9);
        // Letterboxed: the image follows the pointer through the 50 free pixels.
        assertArrayEquals(new double[]{0.5, 0.6}, ImageOps.pan(200, 100, 100, 100, 0.5, 0.5, 0.5, 10, 5), 1e-9);
        // Letterboxed, the focus moves with the drag: -40 of 50 free pixels from 0.5 gives -0.3,
        // clamped to 0. The width fits exactly, so x never moves.
        assertArrayEquals(new double[]{0.5, 0.0}, ImageOps.pan(200, 100, 100, 100, 0.5, 0.5, 0.5, 0, -40), 1e-9);
    }

    @Test
    void coverCropKeepsTheTargetRatioAndNeverZoomsOut() {
        // The result is x, y, width, height. A 2:1 crop of 400x100 keeps the full height, 200x100,
        // centred at x 100. Zoom 2 halves it to 100x50, which focus 1,1 puts at the far corner
        // 300,50.
        assertArrayEquals(new int[]{100, 0, 200, 100}, ImageOps.coverCrop(400, 100, 2, 1));
        assertArrayEquals(new int[]{0, 0, 100, 50}, ImageOps.coverCrop(400, 100, 2, 1, 0, 0, 2));
        assertArrayEquals(new int[]{300, 50, 100, 50}, ImageOps.coverCrop(400, 100, 2, 1, 1, 1, 2));
        // A zoom below 1 is treated as 1, so the crop never shows more than the cover crop.
        assertArrayEquals(ImageOps.coverCrop(400, 100, 2, 1), ImageOps.coverCrop(400, 100, 2, 1, 0.5, 0.5, 0.25));
        // A tall target on a wide image keeps the full height.
        assertArrayEquals(new int[]{0, 0, 50, 100}, ImageOps.coverCrop(400, 100, 1, 2, 0, 0, 1));
    }

    @Test
    void readingAndFittingImages() throws IOException {
        // Bytes that are not an image throw IOException rather than returning null.
        assertThrows(IOException.class, () -> ImageOps.read(new byte[]{1, 2, 3}));
        BufferedImage rgb = new BufferedImage(256, 128, BufferedImage.TYPE_INT_RGB);
        BufferedImage read = ImageOps.read(ImageOps.toPng(rgb));
        // The image comes back as TYPE_INT_ARGB although an RGB image was written.
        assertEquals(BufferedImage.TYPE_INT_ARGB, read.getType());
        // The longer side is scaled to the limit, keeping the ratio: 256x128 at 64 gives 64x32.
        BufferedImage fitted = ImageOps.fit(read, 64);
        assertEquals(64, fitted.getWidth());
        assertEquals(32, fitted.getHeight());
        // An image already within the limit is returned as the same object.
        assertSame(read, ImageOps.fit(read, 256));
        // 1000x1 at 10 would scale the height to 0.01; the height is kept at least 1.
        BufferedImage thin = ImageOps.fit(new BufferedImage(1000, 1, BufferedImage.TYPE_INT_ARGB), 10);
        assertEquals(10, thin.getWidth());
        assertEquals(1, thin.getHeight());
    }

    @Test
    void removeBackgroundCutsOnlyWhatTouchesTheEdgeAndFadesTheSeam() {
        int white = 0xFFFFFFFF, black = 0xFF000000;
        BufferedImage image = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 10; x++) {
            for (int y = 0; y < 10; y++) {
                boolean square = x >= 3 && x <= 6 && y >= 3 && y <= 6;
                boolean inside = x >= 4 && x <= 5 && y >= 4 && y <= 5;
                image.setRGB(x, y, square && !inside ? black : white);
            }
        }
        // 72 away from white: halfway between the tolerance and twice it.
        image.setRGB(1, 1, 0xFFFFFFB7);
        // Nearly transparent counts as background whatever its colour.
        image.setRGB(0, 9, 0x05FF0000);
        // The cut starts from the border, so the white centre enclosed by the black ring stays.
        BufferedImage cut = ImageOps.removeBackground(image, 48, 0.9);
        assertEquals(0, cut.getRGB(0, 0));
        assertEquals(0, cut.getRGB(0, 9));
        assertEquals(black, cut.getRGB(3, 3));
        assertEquals(white, cut.getRGB(4, 4));
        // The fade is linear from the tolerance, 48, to twice it, 96. 72 is halfway, so alpha 0xFF
        // becomes 0x80 and the colour is kept.
        assertEquals(0x80FFFFB7, cut.getRGB(1, 1));
        // More than the share would go: the image stays as it was.
        BufferedImage plain = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB);
        plain.setRGB(5, 5, black);
        // A new ARGB image is all transparent, so 99 of 100 pixels would go, more than 0.9. The
        // same object is returned untouched.
        assertSame(plain, ImageOps.removeBackground(plain, 48, 0.9));
    }
}
