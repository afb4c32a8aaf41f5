package versionx.entryPoint.Printing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageProcessingTest {

    private static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    /** Pixels reach the raster rows as 1 (print a dot) or 0 (blank), as eachLinePixToCmd needs. */
    @Test
    public void picturesBecomeOneBytePerPixelDotsForTheSlip() {
        // QR/logo path: dark prints, light and transparent stay blank.
        Bitmap logo = Bitmap.createBitmap(4, 1, Bitmap.Config.ARGB_8888);
        logo.setPixels(new int[]{Color.BLACK, Color.rgb(0, 0, 150), Color.WHITE, Color.TRANSPARENT}, 0, 4, 0, 0, 4, 1);
        byte[] dots = new byte[4];
        ImageProcessing.format_K_threshold(pixels(ImageProcessing.toGrayscale(logo)), 4, 1, dots);
        assertArrayEquals(new byte[]{1, 1, 0, 0}, dots);

        // Photo path: mid-gray prints on half of the dots, each one 0 or 1.
        Bitmap photo = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(128, 128, 128));
        byte[] dithered = new byte[256];
        ImageProcessing.format_K_dither16x16(pixels(ImageProcessing.toGrayscale(photo)), 16, 16, dithered);
        int printed = 0;
        for (byte b : dithered) {
            assertEquals(b, b & 1);
            printed += b;
        }
        assertEquals(128, printed);
    }
}
