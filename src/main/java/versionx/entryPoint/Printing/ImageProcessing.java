package versionx.entryPoint.Printing;

import android.graphics.Bitmap;

/**
 * Prepares pictures for the receipt printer: resizing, grayscale, and turning gray pixels into
 * one byte per pixel, 1 for a printed (black) dot and 0 for blank paper, as
 * CommonMethods.eachLinePixToCmd packs them into raster rows.
 */
public class ImageProcessing {

    /**
     * A 16 x 16 ordered-dither matrix holding each value 0..255 once, spread so that every
     * gray level lights an even pattern of dots.
     */
    private static final int[][] BAYER16 = new int[16][16];

    static {
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                int v = 0;
                // Interleaves the bits of (x xor y) and y, least significant pair first, so that
                // neighbouring dots get far-apart values (the Bayer matrix).
                for (int bit = 0; bit < 4; bit++) {
                    v = (v << 2) | ((((x ^ y) >> bit) & 1) << 1) | ((y >> bit) & 1);
                }
                BAYER16[y][x] = v;
            }
        }
    }

    public static Bitmap resizeImage(Bitmap bitmap, int w, int h) {
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /**
     * Returns an opaque gray copy. Transparent parts count as white paper, so a logo's
     * transparent background prints blank.
     */
    public static Bitmap toGrayscale(Bitmap bmpOriginal) {
        int width = bmpOriginal.getWidth();
        int height = bmpOriginal.getHeight();
        int[] pixels = new int[width * height];
        bmpOriginal.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int gray = gray(pixels[i]);
            pixels[i] = 0xFF000000 | (gray << 16) | (gray << 8) | gray;
        }
        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmpGrayscale.setPixels(pixels, 0, width, 0, 0, width, height);
        return bmpGrayscale;
    }

    /**
     * Ordered dithering for photos: a pixel prints when its gray level lies at or below the
     * matrix value at its place, so black prints everywhere, white nowhere, and mid-gray on
     * about half of the dots.
     */
    public static void format_K_dither16x16(int[] orgpixels, int xsize, int ysize, byte[] despixels) {
        int k = 0;
        for (int y = 0; y < ysize; y++) {
            for (int x = 0; x < xsize; x++) {
                despixels[k] = (byte) (gray(orgpixels[k]) * 256 / 255 <= BAYER16[y & 15][x & 15] ? 1 : 0);
                k++;
            }
        }
    }

    /**
     * Plain threshold for QR codes and logos: darker than mid-gray prints.
     */
    public static void format_K_threshold(int[] orgpixels, int xsize, int ysize, byte[] despixels) {
        for (int k = 0; k < xsize * ysize; k++) {
            despixels[k] = (byte) (gray(orgpixels[k]) < 128 ? 1 : 0);
        }
    }

    /**
     * Luminance 0..255 of an ARGB pixel laid over white.
     */
    private static int gray(int argb) {
        int a = (argb >>> 24) & 0xFF;
        int r = ((argb >> 16) & 0xFF) * a / 255 + 255 - a;
        int g = ((argb >> 8) & 0xFF) * a / 255 + 255 - a;
        int b = (argb & 0xFF) * a / 255 + 255 - a;
        return (r * 299 + g * 587 + b * 114) / 1000;
    }
}
