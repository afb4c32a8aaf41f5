/*
 * Prints a visitor slip, an appointment slip and a labour head-count slip to a NetworkPrinter on
 * port 9100 and checks the bytes it receives. The test seeds a print format, the device's printer
 * address and a logo file in the database. It then starts MainActivity and the DrawerService that
 * MainActivity starts, and waits until the logo is stored before calling CommonMethods' print
 * methods. slip splits the received bytes at the cut sequence to pick out one slip. qr rebuilds
 * each raster picture in a slip and reads back the text of any QR code.
 */
package versionx.entryPoint.Printing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import printer.NetworkPrinter;
import versionx.entryPoint.Activity.MainActivity;
import versionx.entryPoint.AppTest;
import versionx.entryPoint.Util.CommonMethods;
import versionx.entryPoint.Util.Global;
import versionx.entryPoint.gettersetter.Appointment;

public class PrintSlipTest extends AppTest {
    private NetworkPrinter printer;
    private ServiceController<DrawerService> service;

    /**
     * Either may be null if the test failed before creating it.
     */
    @After
    public void stopPrinter() throws Exception {
        if (service != null) {
            service.destroy();
        }
        if (printer != null) {
            printer.close();
        }
    }

    /**
     * Pairs alternating keys and values into a map; an odd number of arguments throws at kv[i +
     * 1].
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> field(int o, String s, boolean pNm, String nm, String typ) {
        return map("o", o, "s", s, "pNm", pNm, "nm", nm, "typ", typ);
    }

    /** Waits until the printer holds `count` slips (each ends with the cut ESC i), gives the last. */
    private String slip(int count) throws Exception {
        // Polls up to 200 times at 50 ms, idling the main looper each time. Splitting with limit
        // -1 keeps a trailing empty piece, so n cuts give n + 1 pieces, and the loop stops once
        // count cuts have arrived.
        String got = "";
        for (int i = 0; i < 200 && got.split("\u001bi", -1).length <= count; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            got = new String(printer.getBytes(), StandardCharsets.ISO_8859_1);
        }
        String[] slips = got.split("\u001bi", -1);
        // Piece count - 1 is the text before the count-th cut, for example the second slip when
        // count is 2.
        return slips[count - 1];
    }

    /** The texts of the QR codes among the slip's raster images (GS v 0 rows). */
    private static String qr(String slip) throws Exception {
        // ISO-8859-1 maps each char to exactly one byte, so raster bytes survive the round trip
        // through String.
        byte[] b = slip.getBytes(StandardCharsets.ISO_8859_1);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i + 8 <= b.length; ) {
            // Scans for the three-byte GS v 0 header; any byte that does not start one is skipped.
            if (b[i] != 0x1d || b[i + 1] != 0x76 || b[i + 2] != 0x30) {
                i++;
                continue;
            }
            // Bytes 4 and 5 give the row width in bytes, low byte first. For example, 10 and 0
            // give 10 bytes, which is 80 dots.
            int w = (b[i + 4] & 0xff) + 256 * (b[i + 5] & 0xff);
            ByteArrayOutputStream rows = new ByteArrayOutputStream();
            int h = 0;
            // Consecutive headers with the same width make up one picture. Each takes 8 header
            // bytes plus w data bytes and adds one row to h, and a width change or any other byte
            // ends the picture.
            for (; i + 8 <= b.length && b[i] == 0x1d && b[i + 1] == 0x76 && b[i + 2] == 0x30
                    && (b[i + 4] & 0xff) + 256 * (b[i + 5] & 0xff) == w; h++) {
                rows.write(b, i + 8, w);
                i += 8 + w;
            }
            byte[] bits = rows.toByteArray();
            int[] px = new int[w * 8 * h];
            // Pixel p lies in byte p / 8 at bit 7 - p % 8, most significant bit first, and a set
            // bit is black. For example, p = 9 is byte 1, bit 6.
            for (int p = 0; p < px.length; p++) {
                px[p] = (bits[p / 8] >> (7 - p % 8) & 1) == 1 ? 0xff000000 : 0xffffffff;
            }
            // Pictures that are not QR codes throw and are skipped, so only QR texts are joined.
            try {
                texts.append(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new RGBLuminanceSource(w * 8, h, px)))).getText());
            } catch (Exception notQr) {
                // a photo or the logo
            }
        }
        return texts.toString();
    }

    @Test
    public void slipsReachTheNetworkPrinterWithFieldsInPrintFormatOrder() throws Exception {
        // A 40 by 20 PNG in a temp file is the logo that the device setting names through a file
        // URL.
        File logo = File.createTempFile("logo", ".png");
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(40, 20, java.awt.image.BufferedImage.TYPE_INT_RGB);
        ImageIO.write(image, "png", logo);
        root.child("admin/printSlip").removeValue(); // a business with no branding lines
        root.child("deviceSetting/biz1/grp1/ptS/lo").setValue(map("prt", true, "img", "file://" + logo.getAbsolutePath()));
        // This device's ip points printing at the local machine, where the printer started below
        // listens on 9100.
        root.child("device/biz1/" + Global.APP_NAME + "/dev1").updateChildren(map("print", 1, "ip", "127.0.0.1"));
        // The expected slip lists Name, Mobile, Whom to meet, Purpose and In in the order of each
        // field call's first argument, 1 to 5, not in the map's key order.
        root.child("printFormat/biz1/grp1/0").setValue(map("qr", field(7, "center", false, "QR", "qr"),
                "nm", field(1, "left", true, "Name", "tb"), "img", field(6, "center", false, "Photo", "img"),
                "dt", field(5, "left", true, "In", "dt"), "mob", field(2, "left", true, "Mobile", "num"),
                "host", field(3, "left", true, "Whom to meet", "dd"), "p", field(4, "left", true, "Purpose", "dd"), "gate", field(8, "left", true, "Gate", "rb")));
        // The stored appointment a1 for Meena, printed as the second slip.
        root.child("appt/biz1/grp1/a1/f").setValue(map("nm", map("val", "Meena"), "mob", map("val", "9000000002"),
                "host", map("val", map("h1", map("val", "Asha Rao"))), "p", map("val", map("p1", map("val", "Meeting")))));
        printer = new NetworkPrinter(9100);
        printer.start();
        MainActivity activity = startMain().get();
        // The service is built from the very intent MainActivity started.
        service = Robolectric.buildService(DrawerService.class, shadowOf(activity).getNextStartedService()).create();
        // Waits up to about five seconds, settling each round, until the LOGO preference is
        // filled, since the first slip's raster rows must start with the logo.
        for (int i = 0; i < 100 && loginSp.getString(Global.LOGO, "").isEmpty(); i++) {
            Thread.sleep(50);
            settle();
        }
        // Each QR text ends with "|" and the start of today in milliseconds from getTodaysDate, as
        // the qr checks below expect.
        String day = "|" + CommonMethods.getTodaysDate().getTimeInMillis();
        Bitmap photo = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);

        HashMap<String, Object> form = new HashMap<>(map("nm", map("val", "Ravi"), "mob", map("val", "9000000001"),
                "host", map("val", map("h1", map("val", "Asha Rao"))), "p", map("val", map("p1", map("val", "Meeting"))), "gate", map("val", map("g2", map("val", "South")))));
        // form carries values in the same "val" shape that forms return, and the gate pick g2
        // prints as its label, South.
        new CommonMethods().printSlip(activity, "Ravi", "9000000001", "Asha Rao", "17 Dec 10:30 AM", "Meeting", form, "#VI|v1", photo, "VI");
        settle();
        String visitor = slip(1);
        assertTrue(visitor, visitor.contains("Sample Business\nMain Gate\n"));
        // The regex removes each ESC byte along with the next two characters, leaving only the
        // text lines to compare.
        assertTrue(visitor, visitor.replaceAll("\u001b[a!].", "").contains("Name: Ravi\nMobile: 9000000001\nWhom to meet: Asha Rao\nPurpose: Meeting\nIn: 17 Dec 10:30 AM\n"));
        assertTrue(visitor, visitor.replaceAll("\u001b[a!].", "").contains("Gate: South\n"));
        assertTrue(visitor, visitor.endsWith("Please return this pass at the gate\nTech Partners Example Gate & Example Desk\n\n\n\n"));
        // the logo's raster rows come first, then the photo's and the QR code's (200 rows each)
        assertTrue(visitor.indexOf("\u001dv0") < visitor.indexOf("Sample Business"));
        assertTrue(visitor.split("\u001dv0", -1).length > 450);
        // The visitor QR text is the id passed to printSlip followed by the day suffix.
        assertTrue(qr(visitor).equals("#VI|v1" + day));

        // Reads a1 back from the database and prints it from inside the callback; settle then runs
        // the callback and the print.
        root.child("appt/biz1/grp1/a1").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Appointment appointment = new Appointment();
                appointment.setId(snapshot.getKey());
                appointment.setMob("9000000002");
                appointment.setDataSnapshot(snapshot.child("f"));
                new CommonMethods().printMultiAppointmentSlip(activity, appointment);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        settle();
        String appointment = slip(2).replaceAll("\u001b[a!].", "");
        assertTrue(appointment, appointment.contains("Name: Meena\nMobile: 9000000002\nWhom to meet: Asha Rao\nPurpose: Meeting\nIn: "));
        // The appointment QR uses the appointment key a1 where the visitor slip had v1.
        assertTrue(qr(appointment).equals("#VI|a1" + day));

        // The head-count slip's QR carries its id hc1 after the #VHC prefix.
        new CommonMethods().printHeadCountSlip(activity, "hc1", null, "Ravi", "Acme Labour", "10:30 AM");
        String labour = slip(3);
        assertTrue(labour, labour.contains("LABOUR PASS\n") && labour.contains("Ravi\n10:30 AM\nAcme Labour\n"));
        assertTrue(qr(labour).equals("#VHC|hc1" + day));
    }
}
