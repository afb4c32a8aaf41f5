package versionx.entryPoint.Printing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import versionx.entryPoint.Util.CommonMethods;

@RunWith(RobolectricTestRunner.class)
public class ImageProcessingTest {

    /** Slip pictures become ESC/POS raster rows (GS v 0 header, eight dots a byte). */
    @Test
    public void slipPicturesPackIntoRasterRows() {
        // QR code / logo: plain threshold; dark prints, light and transparent stay blank.
        Bitmap qr = Bitmap.createBitmap(8, 1, Bitmap.Config.ARGB_8888);
        qr.setPixels(new int[]{Color.BLACK, Color.WHITE, Color.rgb(0, 0, 150), Color.WHITE,
                Color.WHITE, Color.TRANSPARENT, Color.WHITE, Color.BLACK}, 0, 8, 0, 0, 8, 1);
        assertArrayEquals(new byte[]{0x1d, 0x76, 0x30, 0, 1, 0, 1, 0, (byte) 0xA1},
                new CommonMethods().POS_PrintBWPic(qr, 8, 0));

        // Photo: 200 dithered rows; mid-gray prints half of the dots.
        Bitmap photo = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(128, 128, 128));
        byte[] rows = CommonMethods.POS_PrintPicture(photo, 16, 0);
        assertEquals(200 * 10, rows.length);
        int printed = 0;
        for (int i = 0; i < rows.length; i += 10) {
            printed += Integer.bitCount(rows[i + 8] & 0xFF) + Integer.bitCount(rows[i + 9] & 0xFF);
        }
        assertEquals(1600, printed);
    }
}
