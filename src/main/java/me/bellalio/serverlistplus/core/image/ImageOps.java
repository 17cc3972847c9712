package me.bellalio.serverlistplus.core.image;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.function.IntConsumer;

import javax.imageio.ImageIO;

/**
 * Processing of the images that end up on a server card: scaling, blurring, background
 * removal and cropping, in plain java.awt.
 */
public final class ImageOps {

    /** Not-quite-duplicate colors - JPEG noise, anti-aliasing - still count as background. */
    private static final int CUTOUT_TOLERANCE = 48;
    /** When more than this share of the pixels would be cut out, the image is kept as is. */
    private static final double CUTOUT_MAX_REMOVED = 0.9;

    private ImageOps() {}

    /**
     * Reads an image from raw bytes of its original format.
     *
     * @throws IOException when nothing could read the image
     */
    public static BufferedImage read(byte[] data) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
        if (image == null) {
            throw new IOException("Unsupported image format");
        }
        // Everything downstream reads and writes packed ARGB ints, so any decoded type is
        // converted up front.
        return toArgb(image);
    }

    /**
     * Converts an image of any type into TYPE_INT_ARGB.
     */
    private static BufferedImage toArgb(BufferedImage image) {
        // Images already in ARGB are returned as they are, not copied, so the caller may share the
        // same object.
        if (image.getType() == BufferedImage.TYPE_INT_ARGB) {
            return image;
        }
        BufferedImage copy = new BufferedImage(image.getWidth(), image.getHeight(),
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = copy.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return copy;
    }

    /**
     * Scales the image down so no side exceeds {@code maxSize}, keeping the aspect ratio.
     *
     * <p>Images that are already small enough never become larger because of it.</p>
     */
    public static BufferedImage fit(BufferedImage image, int maxSize) {
        // Example: a 256x128 image with maxSize 64 gives scale 0.25, so the result is 64x32.
        // Math.max(1, ...) keeps a very thin image at least one pixel wide.
        double scale = Math.min(1.0, (double) maxSize / Math.max(image.getWidth(), image.getHeight()));
        if (scale >= 1.0) {
            return image;
        }
        return resize(image, Math.max(1, (int) Math.round(image.getWidth() * scale)),
                Math.max(1, (int) Math.round(image.getHeight() * scale)));
    }

    /**
     * Scales the image, with bilinear interpolation, to {@code width} by {@code height}.
     *
     * <p>If the two do not share the aspect ratio, the image gets squished as it is.</p>
     */
    public static BufferedImage resize(BufferedImage image, int width, int height) {
        BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = result.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g.drawImage(image, 0, 0, width, height, null);
        g.dispose();
        return result;
    }

    /**
     * Blurs the image.
     *
     * <p>Three box-blur passes, which approximate a Gaussian blur.</p>
     */
    public static BufferedImage blur(BufferedImage image, int radius) {
        if (radius <= 0) {
            return image;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        // The blur alternates between two arrays: horizontal reads pixels into buffer, vertical
        // writes back into pixels. After each pair of passes the result is in pixels again.
        int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
        int[] buffer = new int[pixels.length];
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, width, height, radius, true);
            boxBlur(buffer, pixels, width, height, radius, false);
        }
        BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        result.setRGB(0, 0, width, height, pixels, 0, width);
        return result;
    }

    /**
     * One blur pass over each row ({@code horizontal}) or column, with a sliding sum.
     */
    private static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        // Example: radius 2 averages a 5-pixel window.
        int span = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            long a = 0, r = 0, g = 0, b = 0;
            // The window starts centred on position 0. Positions past the edges are clamped, so
            // edge pixels are repeated rather than treated as black.
            for (int i = -radius; i <= radius; i++) {
                int p = in[index(line, clamp(i, length), width, horizontal)];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                // Alpha is averaged like the colour channels, so transparent edges fade out too.
                out[index(line, i, width, horizontal)] = (int) (a / span) << 24
                        | (int) (r / span) << 16 | (int) (g / span) << 8 | (int) (b / span);
                // The sum slides by one: the pixel at i-radius leaves the window and the one at
                // i+radius+1 enters, so each step costs O(1) instead of O(span).
                int leaving = in[index(line, clamp(i - radius, length), width, horizontal)];
                int entering = in[index(line, clamp(i + radius + 1, length), width, horizontal)];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int clamp(int value, int length) {
        return Math.max(0, Math.min(length - 1, value));
    }

    /** The pixel within the line once the direction is taken into account. */
    private static int index(int line, int position, int width, boolean horizontal) {
        return horizontal ? line * width + position : position * width + line;
    }

    /**
     * Removes the image's background.
     *
     * <p>The background is only cut off where it reaches an edge of the frame:</p>
     *
     * <ul>
     *   <li>Flood fill - starting at the edges, every pixel within {@code tolerance} of the
     *   dominant border color, or nearly transparent, is removed.</li>
     *   <li>Seam - pixels next to a removed one become partly transparent, the more the
     *   closer their color is to the background.</li>
     * </ul>
     *
     * @return the original, untouched, if there is nothing at the edges to cut away or if it
     * is more than {@code maxRemoved} of the image
     */
    public static BufferedImage removeBackground(BufferedImage image, int tolerance, double maxRemoved) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
        // Only one background colour is considered: the most common one on the frame.
        int background = dominantBorderColor(pixels, width, height);
        boolean[] removed = new boolean[pixels.length];

        ArrayDeque<Integer> queue = new ArrayDeque<>();
        // Seeding from all four edges means only background connected to the border gets removed.
        // An enclosed region of the same colour survives.
        for (int x = 0; x < width; x++) {
            seed(queue, removed, pixels, x, background, tolerance);
            seed(queue, removed, pixels, (height - 1) * width + x, background, tolerance);
        }
        for (int y = 0; y < height; y++) {
            seed(queue, removed, pixels, y * width, background, tolerance);
            seed(queue, removed, pixels, y * width + width - 1, background, tolerance);
        }
        int count = 0;
        while (!queue.isEmpty()) {
            // Each pixel is queued at most once, because seed marks it removed before queuing. So
            // count equals the number of removed pixels.
            int index = queue.poll();
            count++;
            int x = index % width;
            int y = index / width;
            if (x > 0) seed(queue, removed, pixels, index - 1, background, tolerance);
            if (x < width - 1) seed(queue, removed, pixels, index + 1, background, tolerance);
            if (y > 0) seed(queue, removed, pixels, index - width, background, tolerance);
            if (y < height - 1) seed(queue, removed, pixels, index + width, background, tolerance);
        }
        // Example: with maxRemoved 0.9 on a 100x100 image, removing more than 9000 pixels returns
        // the image unchanged.
        if (count == 0 || count > maxRemoved * pixels.length) {
            return image;
        }

        int[] result = pixels.clone();
        for (int i = 0; i < pixels.length; i++) {
            if (removed[i]) {
                result[i] = 0;
            } else if (touches(removed, i, width, height)) {
                double distance = distance(pixels[i], background);
                // Example: with tolerance 48, a distance of 48 or less gives keep 0, 72 gives 0.5,
                // and 96 or more gives 1.
                double keep = Math.min(1.0, Math.max(0.0, (distance - tolerance) / tolerance));
                int alpha = (int) Math.round((pixels[i] >>> 24) * keep);
                result[i] = (alpha << 24) | (pixels[i] & 0xFFFFFF);
            }
        }
        BufferedImage cut = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        cut.setRGB(0, 0, width, height, result, 0, width);
        return cut;
    }

    private static void seed(ArrayDeque<Integer> queue, boolean[] removed, int[] pixels, int index,
                             int background, int tolerance) {
        // Border corners are seeded twice and inner pixels can be reached from several neighbours;
        // this check keeps each pixel in the queue only once.
        if (removed[index]) {
            return;
        }
        int pixel = pixels[index];
        // Nearly transparent pixels count as background as well.
        if (pixel >>> 24 < 16 || distance(pixel, background) <= tolerance) {
            removed[index] = true;
            queue.add(index);
        }
    }

    /** Is at least one neighbor already cut away - and, so, this pixel sits on the seam. */
    private static boolean touches(boolean[] removed, int index, int width, int height) {
        int x = index % width;
        int y = index / width;
        return (x > 0 && removed[index - 1]) || (x < width - 1 && removed[index + 1])
                || (y > 0 && removed[index - width]) || (y < height - 1 && removed[index + width]);
    }

    /** 3D distance in RGB; the alpha channel is not part of the comparison. */
    private static double distance(int a, int b) {
        int dr = ((a >> 16) & 0xFF) - ((b >> 16) & 0xFF);
        int dg = ((a >> 8) & 0xFF) - ((b >> 8) & 0xFF);
        int db = (a & 0xFF) - (b & 0xFF);
        return Math.sqrt(dr * dr + dg * dg + db * db);
    }

    /**
     * The most frequent color on the outer frame, quantized to 4 bits per channel -
     * otherwise a backdrop of dithered noise would always have different colors.
     */
    private static int dominantBorderColor(int[] pixels, int width, int height) {
        Map<Integer, int[]> buckets = new HashMap<>();
        IntConsumer count = index -> {
            int pixel = pixels[index];
            // The key is the top 4 bits of R, G and B, giving 12 bits. The stored representative
            // is the first pixel seen in that bucket, not an average.
            int key = (((pixel >> 20) & 0xF) << 8) | (((pixel >> 12) & 0xF) << 4) | ((pixel >> 4) & 0xF);
            int[] bucket = buckets.computeIfAbsent(key, k -> new int[]{0, pixel});
            bucket[0]++;
        };
        for (int x = 0; x < width; x++) {
            count.accept(x);
            count.accept((height - 1) * width + x);
        }
        // Starts at 1 and stops before height-1 so the corners, already counted by the rows, are
        // not counted twice.
        for (int y = 1; y < height - 1; y++) {
            count.accept(y * width);
            count.accept(y * width + width - 1);
        }
        // orElseThrow fails on an empty image, since there is then no border to count.
        return buckets.values().stream().max(Comparator.comparingInt(b -> b[0])).orElseThrow()[1];
    }

    /** Encodes the image as a PNG. */
    public static byte[] toPng(BufferedImage image) {
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            // Writing to a memory stream does not fail, short of the heap running out.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Reads an image, scales it down to {@code maxSize} and optionally removes its background.
     *
     * @return the bytes to keep - as PNG, whatever the source
     */
    public static byte[] prepareImage(byte[] data, int maxSize, boolean cutout) throws IOException {
        BufferedImage image = fit(read(data), maxSize);
        if (cutout) {
            image = removeBackground(image, CUTOUT_TOLERANCE, CUTOUT_MAX_REMOVED);
        }
        return toPng(image);
    }

    /**
     * Prepares a server icon: scaled and blurred, or - with {@code cutout} - scaled with the
     * background removed.
     *
     * @return the icon as PNG
     */
    public static byte[] prepareIcon(byte[] iconPng, int size, int blurRadius, boolean cutout)
            throws IOException {
        BufferedImage icon = read(iconPng);
        if (cutout) {
            // With cutout, the background is removed at full resolution before resizing, and no
            // blur is applied.
            return toPng(resize(removeBackground(icon, CUTOUT_TOLERANCE, CUTOUT_MAX_REMOVED), size, size));
        }
        // Without cutout, the icon is resized first, so the blur radius is measured in output
        // pixels.
        return toPng(blur(resize(icon, size, size), blurRadius));
    }

    /**
     * {@link #coverCrop(int, int, int, int, double, double, double)} without zoom, focus in
     * the middle.
     */
    public static int[] coverCrop(int imageWidth, int imageHeight, int targetWidth, int targetHeight) {
        return coverCrop(imageWidth, imageHeight, targetWidth, targetHeight, 0.5, 0.5, 1.0);
    }

    /**
     * The source window that fills {@code targetWidth x targetHeight} completely, like CSS
     * {@code object-fit: cover}, instead of shrinking or stretching the image.
     *
     * <p>{@code focusX}/{@code focusY} (0..1) decide which part survives the crop.</p>
     *
     * @return {@code {u, v, width, height}} in image pixels
     */
    public static int[] coverCrop(int imageWidth, int imageHeight, int targetWidth, int targetHeight,
                                  double focusX, double focusY, double zoom) {
        // The largest window of the target ratio that fits: first try the full width, then fall
        // back to the full height if that window is too tall. Example: a 400x100 image for a 2:1
        // target gives 200x100.
        double targetRatio = (double) targetWidth / Math.max(1, targetHeight);
        double width = imageWidth;
        double height = imageWidth / targetRatio;
        if (height > imageHeight) {
            height = imageHeight;
            width = imageHeight * targetRatio;
        }
        // Zoom below 1 is raised to 1, because the window can only shrink.
        zoom = Math.max(1.0, zoom);
        int cropWidth = Math.max(1, (int) Math.round(width / zoom));
        int cropHeight = Math.max(1, (int) Math.round(height / zoom));
        // The focus spreads the leftover space: 0 keeps the left or top edge, 1 the right or
        // bottom edge.
        int u = (int) Math.round((imageWidth - cropWidth) * clamp01(focusX));
        int v = (int) Math.round((imageHeight - cropHeight) * clamp01(focusY));
        return new int[]{u, v, cropWidth, cropHeight};
    }

    /**
     * Where an image is drawn within an area and which part of the image is visible there.
     *
     * <p>{@code x}, {@code y} measure the distance from the area's top-left corner, not the
     * screen.</p>
     */
    public record Placement(int x, int y, int width, int height, int u, int v, int partWidth, int partHeight) {}

    /**
     * The smallest zoom: at it the image fits inside the area as a whole.
     */
    public static double minZoom(int imageWidth, int imageHeight, int areaWidth, int areaHeight) {
        double fit = Math.min((double) areaWidth / imageWidth, (double) areaHeight / imageHeight);
        double cover = Math.max((double) areaWidth / imageWidth, (double) areaHeight / imageHeight);
        // Below 1 whenever the aspect ratios differ. Example: a 200x100 image in a 100x100 area
        // gives fit 0.5, cover 1, so the minimum zoom is 0.5.
        return fit / cover;
    }

    /**
     * Places the image in the area, scaled to cover it times {@code zoom} (never below
     * {@link #minZoom(int, int, int, int)}) and shifted by the focus.
     *
     * @return the placement in the area - or null when less than a pixel of the image is
     * visible
     */
    public static Placement place(int imageWidth, int imageHeight, int areaWidth, int areaHeight,
                                  double focusX, double focusY, double zoom) {
        double cover = Math.max((double) areaWidth / imageWidth, (double) areaHeight / imageHeight);
        // Zoom 1 covers the area. Lower zooms down to minZoom letterbox the image, and the free
        // space is then positive.
        double scale = cover * Math.max(zoom, minZoom(imageWidth, imageHeight, areaWidth, areaHeight));
        double drawnWidth = imageWidth * scale;
        double drawnHeight = imageHeight * scale;
        // With a negative free space the focus chooses the crop; with a positive one it chooses
        // where inside the area the smaller image sits.
        double left = (areaWidth - drawnWidth) * clamp01(focusX);
        double top = (areaHeight - drawnHeight) * clamp01(focusY);

        double x1 = Math.max(0, left);
        double y1 = Math.max(0, top);
        double x2 = Math.min(areaWidth, left + drawnWidth);
        double y2 = Math.min(areaHeight, top + drawnHeight);
        if (x2 - x1 < 1 || y2 - y1 < 1) {
            return null;
        }
        // Visible area coordinates are converted back into source pixels. The part size is clamped
        // so u+partWidth never exceeds the image.
        int u = (int) Math.round((x1 - left) / scale);
        int v = (int) Math.round((y1 - top) / scale);
        int partWidth = Math.max(1, Math.min(imageWidth - u, (int) Math.round((x2 - x1) / scale)));
        int partHeight = Math.max(1, Math.min(imageHeight - v, (int) Math.round((y2 - y1) / scale)));
        return new Placement((int) Math.round(x1), (int) Math.round(y1), (int) Math.round(x2 - x1),
                (int) Math.round(y2 - y1), u, v, partWidth, partHeight);
    }

    /**
     * How far a drag of {@code dx}/{@code dy} pixels moves the image's focus, in the focus
     * range's own 0..1.
     *
     * <p>Along an axis with less than a pixel of free space the focus stays as it is.</p>
     */
    public static double[] pan(int imageWidth, int imageHeight, int areaWidth, int areaHeight,
                               double focusX, double focusY, double zoom, double dx, double dy) {
        double cover = Math.max((double) areaWidth / imageWidth, (double) areaHeight / imageHeight);
        double scale = cover * Math.max(zoom, minZoom(imageWidth, imageHeight, areaWidth, areaHeight));
        // Positive means empty space around the image, negative means overflow being cropped. The
        // divisor's sign flips accordingly.
        double freeX = areaWidth - imageWidth * scale;
        double freeY = areaHeight - imageHeight * scale;
        // Mirrored relative to the above: pushing the image to the right brings what is
        // further over the left edge back into the picture.
        double x = Math.abs(freeX) >= 1.0 ? focusX + dx / freeX : focusX;
        double y = Math.abs(freeY) >= 1.0 ? focusY + dy / freeY : focusY;
        return new double[]{clamp01(x), clamp01(y)};
    }

    private static double clamp01(double value) {
        return Math.max(0, Math.min(1, value));
    }
}
