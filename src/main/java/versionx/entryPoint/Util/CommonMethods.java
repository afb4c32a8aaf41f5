/*
 * Supports a gate-entry app with static helpers for check-out, printing, date keys and image
 * upload. A check-out starts in updateOutTime, which picks a path by access type. Each path reads
 * the history record once. It then writes out time and operator through setData, or a queue entry
 * through updateQueueNode when the record is missing, and updates the profile's ref node and
 * notification history. Every database path is built from the business and group ids held in the
 * login SharedPreferences. Slips are built as printer byte streams from a printFormat snapshot and
 * sent by getPrintingType through the shared DrawerService.workThread, with VisitorForm.buf
 * holding bytes while a connection opens. uploadImages and uploadAllImages work through the local
 * image table one entry at a time, calling themselves again after each upload.
 */
package versionx.entryPoint.Util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.crashlytics.android.Crashlytics;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Trigger;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import versionx.entryPoint.CustomControls.TextViewOpenSans;
import versionx.entryPoint.DataBase.DataSource;
import versionx.entryPoint.Printing.DrawerService;
import versionx.entryPoint.Printing.ImageProcessing;
import versionx.entryPoint.R;
import versionx.entryPoint.fragment.VisitorForm;
import versionx.entryPoint.gettersetter.Appointment;
import versionx.entryPoint.gettersetter.Images;

public class CommonMethods {
    /**
     * Opaque ARGB colours used by encodeAsBitmap: a set matrix module becomes BLACK and every
     * other pixel WHITE, so the QR bitmap has no transparency.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;
    /**
     * Bit-weight lookups used by eachLinePixToCmd to pack eight one-byte pixels into one byte.
     * Index 0 gives 0 and index 1 gives the weight, so a pixel byte must be 0 or 1; any other
     * value is an out-of-range index and throws. The eighth pixel has no table because its weight
     * is 1 and it is added as is.
     */
    private static int[] bitWeight128 = new int[]{0, 128};
    private static int[] bitWeight64 = new int[]{0, 64};
    private static int[] bitWeight32 = new int[]{0, 32};
    private static int[] bitWeight16 = new int[]{0, 16};
    private static int[] bitWeight8 = new int[]{0, 8};
    private static int[] bitWeight4 = new int[]{0, 4};
    private static int[] bitWeight2 = new int[]{0, 2};
    static String barcode = "";

    /**
     * Renders text as a black and white barcode bitmap, using the matrix size that
     * MultiFormatWriter returns. Null content and content the writer rejects with
     * IllegalArgumentException both give null, so callers must handle a null bitmap. A
     * WriterException still propagates to the caller.
     */
    public static Bitmap encodeAsBitmap(String contentsToEncode, BarcodeFormat formatOfContent, int imageWidth, int imageHeight) throws WriterException {
        if (contentsToEncode == null) {
            return null;
        }

        // Hints stay null unless guessAppropriateEncoding finds a character above 0xFF. In that
        // case the writer is told to use UTF-8; otherwise it encodes with its own default
        // character set.
        Map<EncodeHintType, Object> hints = null;
        String encoding = guessAppropriateEncoding(contentsToEncode);
        if (encoding != null) {
            hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result;
        try {
            // Only IllegalArgumentException is turned into null here, for example for content the
            // chosen format cannot hold.
            result = writer.encode(contentsToEncode, formatOfContent, imageWidth, imageHeight, hints);
        } catch (IllegalArgumentException iae) {
            return null;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        // Fills the pixel array row by row, so pixel (x, y) lands at y * width + x. With width
        // 200, the pixel at x 3, y 2 is index 403, which matches the stride passed to setPixels
        // below.
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }

        // ARGB_8888 is used so that the exact BLACK and WHITE values are kept without colour
        // reduction.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Returns "UTF-8" as soon as any character is above 0xFF and null when every character fits in
     * one byte. Example: "Gate 7" gives null, and any text containing a character beyond Latin-1
     * gives "UTF-8". An empty sequence gives null.
     */
    private static String guessAppropriateEncoding(CharSequence contents) {
        // Very crude at the moment
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

    /**
     * Hides the soft keyboard that is attached to the given field's window. The field must be
     * attached to a window, because its window token identifies which input to close.
     */
    public static void setHideSoftKeyboard(Activity context, EditText inputsearch) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputsearch.getWindowToken(), 0);
    }

    /**
     * Reads the whole stream into a String, decoding it as UTF-8 in chunks of up to 4096 chars
     * until read returns -1. The stream is not closed here, so the caller keeps ownership of it.
     * An empty stream gives an empty string.
     */
    public static String getStringFromInputStream(InputStream responsestream)
            throws IOException {
        int bufsize = 4096;
        char[] buf = new char[bufsize];

        InputStreamReader rd = new InputStreamReader(responsestream, "UTF8");
        StringWriter sw = new StringWriter();
        int slen = 0;
        // read returns the number of chars actually filled, so only that many are written. The
        // last partial chunk is therefore not padded with stale buffer contents.
        while (-1 != (slen = rd.read(buf))) {
            sw.write(buf, 0, slen);
        }
        return sw.toString();
    }

    /**
     * Turns a bitmap into JPEG bytes at quality 80. When a file path is given, the bitmap is first
     * rotated upright from that file's EXIF data. currDate and context are only passed on to
     * rotateBitmap.
     */
    public static byte[] getBitmapAsByteArray(Bitmap bitmap, String imgPath, String currDate, Context context) {

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            if (imgPath != null) {
                bitmap = rotateBitmap(imgPath, bitmap, currDate, context);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
        return outputStream.toByteArray();
    }

    /**
     * Rotates the bitmap by the angle that the image file's EXIF orientation tag records. Any
     * failure to read the file or its EXIF data leaves the angle at 0, so the result is then just
     * a filtered copy at 0 degrees. currDate and context are not used in the computation.
     */
    public static Bitmap rotateBitmap(String imgPath, Bitmap bitmap, String currDate, Context context) {
        int rotate = 0;
        try {
            File imageFile = new File(imgPath);
            ExifInterface exif = new ExifInterface(
                    imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            // Only the three pure rotation tags map to angles: ROTATE_90 gives 90, ROTATE_180
            // gives 180 and ROTATE_270 gives 270. Mirrored orientations and NORMAL fall through
            // with 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;

                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;

                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }

        } catch (Exception e) {

        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        // Passing true enables filtering, which smooths the pixels when the rotation resamples the
        // image.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
    }

    /**
     * Formats the current instant with the caller's pattern in the device's default locale and
     * time zone. For example, "HH:mm" gives the 24-hour clock time.
     */
    public static String getCurrentTime(String format) {

        Calendar c = Calendar.getInstance();

        SimpleDateFormat df = new SimpleDateFormat(format);
        return df.format(c.getTime());
    }

    /**
     * Treats the device as online when the active network is Wi-Fi or mobile. Any other network
     * type, or no active network, gives false. No request is made, so the result only reflects the
     * network type and does not show that the internet can actually be reached.
     */
    public static boolean isInternetWorking(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager
                    .getActiveNetworkInfo();
            if (activeNetInfo != null) {
                if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return true;
                }
                if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    return true;
                }

            }
            return false;
        } else {
            // With a null context the state cannot be queried, and true is returned. Callers such
            // as uploadImages therefore go ahead with their work in this case.
            return true;
        }
    }

    /**
     * Converts a one-byte-per-pixel image (values 0 or 1) into printer raster data with one
     * command block per pixel row. Each block is an 8-byte header followed by nWidth / 8 packed
     * bytes. nWidth must be a multiple of 8, which POS_PrintPicture and POS_PrintBWPic guarantee
     * by rounding it up, and src.length must be a multiple of nWidth.
     */
    public static byte[] eachLinePixToCmd(byte[] src, int nWidth, int nMode) {
        // The row count comes from the array length. For example, 304 x 152 = 46,208 pixel bytes
        // with nWidth 304 gives 152 rows.
        int nHeight = src.length / nWidth;
        int nBytesPerLine = nWidth / 8;
        // Each row takes 8 header bytes plus nBytesPerLine data bytes. At width 304 that is 38
        // data bytes, so a row is 46 bytes and 152 rows come to 6,992 bytes.
        byte[] data = new byte[nHeight * (8 + nBytesPerLine)];

        int k = 0;
        for (int i = 0; i < nHeight; i++) {
            int offset = i * (8 + nBytesPerLine);
            data[offset + 0] = 0x1d;
            data[offset + 1] = 0x76;
            data[offset + 2] = 0x30;
            // Only the lowest bit of nMode is kept in the header; every caller in this class
            // passes 0.
            data[offset + 3] = (byte) (nMode & 0x01);
            // The bytes per line are split into a low byte and a high byte. 38 becomes 38 and 0,
            // and 256 would become 0 and 1.
            data[offset + 4] = (byte) (nBytesPerLine % 0x100);
            data[offset + 5] = (byte) (nBytesPerLine / 0x100);
            // The last two header bytes are the fixed pair 1 and 0, written for every single-row
            // block.
            data[offset + 6] = (byte) 0x01;
            data[offset + 7] = (byte) 0x00;
            for (int j = 0; j < nBytesPerLine; j++) {
                // Packs eight pixels, leftmost pixel in the highest bit. Pixels 1,0,1,0,0,0,0,1
                // give 128 + 32 + 1 = 161, stored as the byte 0xA1; k then moves forward by 8 to
                // the next group.
                data[offset + 8 + j] = (byte) (bitWeight128[src[k]]
                        + bitWeight64[src[k + 1]] + bitWeight32[src[k + 2]]
                        + bitWeight16[src[k + 3]] + bitWeight8[src[k + 4]]
                        + bitWeight4[src[k + 5]] + bitWeight2[src[k + 6]] + src[k + 7]);
                k = k + 8;
            }
        }
        return data;
    }

    /**
     * Dithers a bitmap into one byte per pixel through ImageProcessing.format_K_dither16x16. The
     * output array has width x height entries in row-major order and is the input that
     * eachLinePixToCmd expects.
     */
    public static byte[] bitmapToBWPix(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        byte[] data = new byte[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(),
                bitmap.getHeight());
        ImageProcessing.format_K_dither16x16(pixels, bitmap.getWidth(),
                bitmap.getHeight(), data);
        return data;
    }

    /**
     * Builds an 8-digit code from the current day of month, hour, minute and second, each
     * zero-padded to two digits. For example, day 5 at 09:07:03 gives "05090703".
     */
    public static String barcodeGenerator() {
        Calendar calendar = Calendar.getInstance();
        String month = "", day = "", hour = "", min = "", sec = "";
        if (calendar.get(Calendar.MONTH) + 1 < 10) {
            month = "0" + (calendar.get(Calendar.MONTH));
        } else {
            month = "" + calendar.get(Calendar.MONTH);
        }

        // Values below 10 get a leading "0", so each part is always two digits and the parts can
        // be joined without a separator.
        if (calendar.get(Calendar.DAY_OF_MONTH) < 10) {
            day = "0" + calendar.get(Calendar.DAY_OF_MONTH);
        } else {
            day = "" + calendar.get(Calendar.DAY_OF_MONTH);
        }

        if (calendar.get(Calendar.HOUR_OF_DAY) < 10) {
            hour = "0" + calendar.get(Calendar.HOUR_OF_DAY);
        } else {
            hour = "" + calendar.get(Calendar.HOUR_OF_DAY);
        }

        if (calendar.get(Calendar.MINUTE) < 10) {
            min = "0" + calendar.get(Calendar.MINUTE);
        } else {
            min = "" + calendar.get(Calendar.MINUTE);
        }

        if (calendar.get(Calendar.SECOND) < 10) {
            sec = "0" + calendar.get(Calendar.SECOND);
        } else {
            sec = "" + calendar.get(Calendar.SECOND);
        }
        return day + hour + min + sec;
    }

    /**
     * Check-out for walk-in visitors (VI). It reads the history record once and decides whether it
     * needs the guard's attention. If any violation is flagged, the stop dialog is shown.
     * Otherwise updateOut writes the check-out straight away. qrcode is passed on to the dialog,
     * which uses it as the record key for the violation fields it writes.
     */
    public static void updateNonStaffOutTime(final String ref, final Context context, final int updatedBy, final String qrcode,
                                             final String accessTyp, final DataSnapshot snapshotProfile, final ArrayList<String> visitorRef, final String dtTm) {
        final SharedPreferences loginSp = context.getSharedPreferences(
                Global.LOGIN_SP, Context.MODE_PRIVATE);
        // The record is read from the first path in visitorRef. With lists from getHistoryNode,
        // that first path is the sync node for the day.
        DatabaseReference dbToOut = PersistentDatabase.getDatabase(context, Global.PRIMARY_DB).getReference(visitorRef.get(0));
        dbToOut.child(ref).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Defaults: with no flags found, tmThresh, alarm and dnm are false and uOut is
                // true. Each branch below overwrites all the values it needs.
                boolean tmThresh = false, uOut = true, alarm = false, dnm = false;
                // Records with a vio node take each flag from vio/alr/a, vio/thr/a and vio/dnm/a.
                // A child that is not present counts as false.
                if (dataSnapshot.hasChild("vio")) {
                    alarm = dataSnapshot.child("vio").hasChild("alr") ? dataSnapshot.child("vio").child("alr").child("a").getValue(Boolean.class) == true ? true : false : false;
                    tmThresh = dataSnapshot.child("vio").hasChild("thr") ? dataSnapshot.child("vio").child("thr").child("a").getValue(Boolean.class) == true ? true : false : false;
                    dnm = dataSnapshot.child("vio").hasChild("dnm") ? dataSnapshot.child("vio").child("dnm").child("a").getValue(Boolean.class) == true ? true : false : false;

                    // uOut is true only when the manual mark-out setting is off, the record has
                    // uOut, and more than MARK_OUT_MIN minutes (default 15) have passed since it.
                    // Example: uOut 20 minutes ago and a limit of 15 means 1,200,000 ms is more
                    // than 900,000 ms, so uOut is true.
                    uOut = !loginSp.getBoolean(Global.SETTINGS_MARK_OUT, false)
                            && dataSnapshot.hasChild("uOut")
                            && isTimeExceeded(System.currentTimeMillis(),
                            dataSnapshot.child("uOut").getValue(Long.class), TimeUnit.MINUTES
                                    .toMillis(loginSp.getInt(Global.MARK_OUT_MIN, 15))) ? true : false;
                } else {
                    // Records without vio only carry a top-level alarm flag, and uOut is turned
                    // off for them.
                    alarm = dataSnapshot.hasChild("alarm") ? (dataSnapshot.child("alarm").getValue(Boolean.class) == true ? true : false) : false;
                    uOut = false;
                }

                // Any single flag is enough to send the guard to the dialog. There the check-out
                // only happens after the guard presses OK.
                if (uOut || tmThresh || alarm || dnm) {
                    showStopVisitorDialog(context, dataSnapshot, loginSp,
                            visitorRef, updatedBy, "scan", accessTyp,
                            qrcode, alarm,uOut,tmThresh,dnm,ref,snapshotProfile,dtTm);
                } else {
                    updateOut(context, dataSnapshot, ref, visitorRef,
                            updatedBy, loginSp, snapshotProfile, accessTyp,dtTm);

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Marks a visit's feedback entry as done by merging o = true at
     * feedbackToVI/<biz>/<group>/<visit key> in the secondary database. The merge leaves the
     * entry's other children as they are.
     */
    public static void updateFeedback(Context context, DataSnapshot dataSnapshot, SharedPreferences loginSp) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("o", true);
        PersistentDatabase.getDatabase(context, Global.SECONDARY_DB)
                .getReference("feedbackToVI")
                .child(loginSp.getString(Global.BIZ_ID, ""))
                .child(loginSp.getString(Global.GROUP_ID, ""))
                .child(dataSnapshot.getKey()).updateChildren(hashMap);

    }

    /**
     * Completes a check-out whose history record has already been read. If the record exists, it
     * writes out and o, stamps the profile's access time and clears the visitor's vehicles. If the
     * record is missing, it queues the check-out instead. In both cases it then updates the host
     * queue and notification history and may open the feedback dialog.
     */
    private static void updateOut(final Context context, final DataSnapshot dataSnapshot, final String ref,
                                  final ArrayList<String> visitorRef, final int updatedBy, final SharedPreferences loginSp, final DataSnapshot snapshotProfile, final String accessTyp, final String dtTm) {
        // The success toast is shown before any write is issued, so it does not confirm that the
        // database writes succeeded.
        Toast toast = Toast.makeText(context,
                "Successfully checked out!",
                Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

        DataSource dataSource = new DataSource(context);
        dataSource.open();
        if (dataSnapshot.exists()) {

            // out and o are written under every path in visitorRef, so the sync day node and the
            // monthly history node get the same values.
            setData(context, ref, visitorRef,
                    "out", Calendar.getInstance().getTimeInMillis());
            setData(context, ref, visitorRef, "o", updatedBy);
            // A record with neither VIA nor PA is a plain visitor, whose profile sits under
            // getProfileNode("VI"), which is "visitor". That path is bucketed by the first four
            // digits of the mobile, so "5550001234" becomes .../5550/5550001234. A mobile shorter
            // than four characters would make substring throw.
            if (!dataSnapshot.hasChild("VIA") && !dataSnapshot.hasChild("PA")) {
                final DatabaseReference dbToUpdateDtTm = PersistentDatabase.getDatabase(context, Global.PRIMARY_DB)
                        .getReference(getProfileNode("VI")).child(loginSp.getString(Global.BIZ_ID, "")).child(loginSp.getString(Global.GROUP_ID, "'")).child(dataSnapshot.child("f").child("mob").child("val").getValue(String.class).substring(0, 4)).child(dataSnapshot.child("f").child("mob").child("val").getValue(String.class));
                // The single read acts only as a trigger: the profile's ref node is then stamped
                // with action "o" and count 1, without looking at the data that was read.
                dbToUpdateDtTm.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        updateAccessTime(dbToUpdateDtTm, "o", ref, 1, loginSp);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            } else {
                // Pre-approved visitors (VIA) and parents (PA) are found by querying their profile
                // node on f/mob/val. The ref node of every matching profile is updated.
                final DatabaseReference dbToUpdateDtTm = PersistentDatabase.getDatabase(context, Global.PRIMARY_DB)
                        .getReference(getProfileNode((dataSnapshot.hasChild("VIA") ? "VIA" : "PA")))
                        .child(loginSp.getString(Global.BIZ_ID, "")).child(loginSp.getString(Global.GROUP_ID, "'"));
                dbToUpdateDtTm.orderByChild("f/mob/val").equalTo((dataSnapshot.child("f").child("mob").child("val").getValue(String.class))).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            updateAccessTime(dbToUpdateDtTm.child(snapshot.getKey()), "o", ref, 1, loginSp);
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }

            // When the caller passed the profile, its ref node shows the person as out: dt is now,
            // tDt is the first day of the current month, a is "o", and id is removed so that no
            // visit is linked any more.
            if (snapshotProfile != null && snapshotProfile.hasChild("ref")) {
                snapshotProfile.getRef().child("ref").child("dt").setValue((Long.valueOf(System.currentTimeMillis())));
                snapshotProfile.getRef().child("ref").child("tDt").setValue(Long.valueOf(getFirstDayOfMonth().getTimeInMillis()));
                snapshotProfile.getRef().child("ref").child("a").setValue("o");
                snapshotProfile.getRef().child("ref").child("id").removeValue();
            }

            // Vehicles are cleared for visitor types only. Each code under f/veh/val is removed
            // from the vehicle profile for this access type by removeVehData.
            if ((accessTyp.equals("VI") || accessTyp.equals("VIA")||dataSnapshot.hasChild("VIA")) && dataSnapshot.child("f").hasChild("veh")) {
                for (DataSnapshot vehData : dataSnapshot.child("f").child("veh").child("val").getChildren()) {
                    String code = vehData.child("val").getValue(String.class);
                    removeVehData(context, accessTyp, code);

                }
            }

        } else {
            // With no record, the check-out goes to the queue node. dtTm must then be a numeric
            // millisecond string, or Long.parseLong throws.
            updateQueueNode(context, loginSp, updatedBy, accessTyp,
                    Long.parseLong(dtTm), ref);
        }
        // When the host handles visitors in a queue, the visit key is marked out under
        // q/<biz>/<group>/<today's midnight>/out.
        if (dataSnapshot.child("f").child("host").hasChild("q")) {
            PersistentDatabase.getDatabase(context, Global.PRIMARY_DB).getReference("q").child(loginSp.getString(Global.BIZ_ID, "")).child(loginSp.getString(Global.GROUP_ID, "")).child("" + CommonMethods.getTodaysDate().getTimeInMillis()).child("out").child(ref).setValue(true);
        }
        // The profile's key is passed as the helper id; it is null when there is no profile.
        updateNotifyHis(context,loginSp,snapshotProfile,dataSnapshot,accessTyp,snapshotProfile!=null?snapshotProfile.getKey():null);
        if (loginSp.getBoolean("feedback", false)) {
            // Opening the feedback dialog needs an Activity, so this path fails with a
            // ClassCastException if the caller passed any other Context. The dialog receives the
            // visit key, the mobile and the name.
            FragmentTransaction ft = ((Activity) context).getFragmentManager().beginTransaction();
            FeedBack feedback = new FeedBack();
            Bundle bundle = new Bundle();
            bundle.putString("hisKey", ref);
            bundle.putString("mob", dataSnapshot.child("f").child("mob").child("val").getValue(String.class));
            bundle.putString("nm", dataSnapshot.child("f").child("nm").child("val").getValue(String.class));
            bundle.putBoolean("close", false);

            feedback.setArguments(bundle);
            feedback.show(ft, "feedback");

        }
    }

    /**
     * Entry point for check-out. Staff, parents, pre-approved visitors and helpers are handled
     * here. VI goes to updateNonStaffOutTime, and every other type goes through the head-count
     * path, either with the date dialog or straight away. dtTm dates a queued check-out when the
     * record is missing.
     */
    public static void updateOutTime(final String refId, final ArrayList<String> visitorRef, final Context context,
                                     final int updatedBy, String parentType, final String accessTyp, final DataSnapshot snapshotProfile,
                                     final String dtTm) {
        final SharedPreferences loginSp = context.getSharedPreferences(
                Global.LOGIN_SP, Context.MODE_PRIVATE);


        // For these four types the check-out is written without any violation checks.
        if (accessTyp.equals("ST") || accessTyp.equals("PA") || accessTyp.equals("VIA") || accessTyp.equals("HLP")) {
            PersistentDatabase.getDatabase(context, Global.PRIMARY_DB).getReference(visitorRef.get(0))
                    .child(refId).addListenerForSingleValueEvent(

                    new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            Toast toast = Toast.makeText(context,
                                    "Successfully checked out!",
                                    Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            // A record exists when the snapshot's value is non-null. out and o are
                            // then written under every path in visitorRef.
                            if (dataSnapshot.getValue() != null) {

                                setData(context, refId, visitorRef,
                                        "out", Calendar.getInstance().getTimeInMillis());
                                setData(context, refId, visitorRef, "o", updatedBy);
                                if (snapshotProfile != null && snapshotProfile.hasChild("ref")) {
                                    HashMap<String, Object> map = new HashMap<>();
                                    map.put("dt", System.currentTimeMillis());
                                    // Here tDt is the midnight of the visit's in time, while
                                    // updateOut writes the first of the month. A record without an
                                    // in value makes the Long unboxing throw.
                                    map.put("tDt", getOnlyDate(dataSnapshot.child("in").getValue(Long.class)));
                                    map.put("a", "o");
                                    snapshotProfile.getRef().child("ref").updateChildren(map);
                                    snapshotProfile.getRef().child("ref").child("id").removeValue();
                                }

                            } else {
                                // A missing record is queued, dated by dtTm when it is a non-empty
                                // string and by today's midnight otherwise.
                                updateQueueNode(context, loginSp, updatedBy, accessTyp,
                                        dtTm != null && !dtTm.equals(null) && !dtTm.isEmpty() ? Long.parseLong(dtTm) : getTodaysDate().getTimeInMillis(), refId);
                            }


                            updateNotifyHis(context, loginSp, snapshotProfile, dataSnapshot, accessTyp, snapshotProfile != null ? snapshotProfile.getKey() : null);
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
        } else if (accessTyp.equals("VI")) {
            // parentType is passed where updateNonStaffOutTime expects the scanned QR code.
            updateNonStaffOutTime(refId, context, updatedBy, parentType, accessTyp, snapshotProfile, visitorRef, dtTm);

        } else {
            // When LABOUR_IN_TIME is on, the guard picks the out date and time in a dialog;
            // otherwise the current time is used (outTm 0).
            if (loginSp.getBoolean(Global.LABOUR_IN_TIME, false)) {
                showDateSelectionDialog(refId, context, updatedBy, visitorRef, dtTm);
            } else {
                updateHeadCountOutTime(refId, context, updatedBy, visitorRef, dtTm, 0);
            }
        }
    }

    /**
     * Returns the current time as 12-hour "hh:mm a" in Locale.US, for example "03:07 PM". The done
     * button in showDateSelectionDialog parses this same pattern.
     */
    private static String getCurrentTime() {
        DateFormat dateFormat = new SimpleDateFormat("hh:mm a", Locale.US);
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Returns today's date as "dd/MM/yy" in Locale.US, for example "05/03/24" for the fifth of
     * March. It pre-fills the date field of the check-out dialog.
     */
    private static String getCurrentDate() {
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yy", Locale.US);
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Lets the guard choose the out date and time for a head-count check-out. Both fields start at
     * the current moment. Done parses the two texts together and hands the chosen instant to
     * updateHeadCountOutTime, both as the out time and as the queue date.
     */
    private static void showDateSelectionDialog(final String refId, final Context context, final int updatedBy,
                                                final ArrayList<String> urlList, final String dtTm) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.headcount_date_dialog);



        TextView dialogTitle=dialog.findViewById(R.id.dialog_hc_title);
        ImageView iv_close_dialog = dialog.findViewById(R.id.iv_close_hc_dialog);
        final versionx.entryPoint.CustomControls.EditText ed_outDate_dialog=dialog.findViewById(R.id.ed_outDate_dialog);
        final versionx.entryPoint.CustomControls.EditText ed_outTime_dialog=dialog.findViewById(R.id.ed_outTime_dialog);
        Button btn_done = dialog.findViewById(R.id.btn_hc_done);

        iv_close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The pre-filled texts use the same patterns that the done button parses, so pressing done
        // without changing anything checks out at the current minute.
        ed_outTime_dialog.setText(getCurrentTime());
        ed_outDate_dialog.setText(getCurrentDate());

        // myCalendar keeps the last chosen date, so reopening the date picker starts from the
        // previous choice rather than from today.
        final Calendar myCalendar = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {


            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String inFormat = "dd/MM/yy";
                SimpleDateFormat sdf = new SimpleDateFormat(inFormat, Locale.US);
                ed_outDate_dialog.setText(sdf.format(myCalendar.getTime()));

            }

        };
        ed_outDate_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(context, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        ed_outTime_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The time picker always opens at the current time, not at the time shown in the
                // field.
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog timePicker = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour,
                                          int selectedMinute) {
                        Calendar c = Calendar.getInstance();
                        c.set(Calendar.HOUR_OF_DAY, selectedHour);
                        c.set(Calendar.MINUTE, selectedMinute);

                        String amPm = "";
                        switch (c.get(Calendar.AM_PM)) {
                            case Calendar.AM:
                                amPm = "AM";
                                break;
                            case Calendar.PM:
                                amPm = "PM";
                                break;
                        }
                        // Calendar.HOUR reads 0 at noon and midnight, and that case is shown as
                        // "12". So 00:15 becomes "12:15 AM" and 12:30 becomes "12:30 PM".
                        String hour = c.get(Calendar.HOUR) == 0 ? "12" : c.get(Calendar.HOUR) + "";

                        // The minute is not zero-padded, so 15:05 is shown as "3:5 PM".
                        ed_outTime_dialog.setText(hour + ":" + c.get(Calendar.MINUTE) + " " + amPm);

                    }
                }, hour, minute, false);
                timePicker.setTitle("Select Time");
                timePicker.show();


            }
        });
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Date and time text are joined with a single space and parsed in Locale.US, whose
                // AM/PM markers the time picker writes.
                String dateTimeStr = ed_outDate_dialog.getText().toString().trim() + " " +
                        ed_outTime_dialog.getText().toString().trim();
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yy hh:mm a", Locale.US);
                Date date = null;
                try {
                    date = formatter.parse(dateTimeStr);
                } catch (ParseException e) {
                    e.printStackTrace();
                }


                Calendar c = Calendar.getInstance();
                c.setTime(date);
                // The chosen moment is the out time written; as a millisecond string it also dates
                // a check-out queued when the record is missing.
                updateHeadCountOutTime(refId, context, updatedBy, urlList, c.getTimeInMillis() + "", c.getTimeInMillis());
                dialog.dismiss();
            }
        });


        dialog.show();
    }

    /**
     * Head-count check-out. The listener removes itself on the first callback, so it acts as a
     * single read. An existing record gets out (outTm if not 0, else now) and o. A missing one is
     * queued with type VHC, so dtTm must then be a numeric millisecond string.
     */
    private static void updateHeadCountOutTime(String refId, final Context context, final int updatedBy, final ArrayList<String> urlList, final String dtTm, final long outTm) {
        final SharedPreferences loginSp = context.getSharedPreferences(
                Global.LOGIN_SP, Context.MODE_PRIVATE);

        final DatabaseReference hcRef = PersistentDatabase.getDatabase(context, Global.PRIMARY_DB).getReference().child(urlList.get(0)).child(refId);
        hcRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                hcRef.removeEventListener(this);
                if (dataSnapshot.exists()) {

                    setData(context, refId, urlList,
                            "out", outTm != 0 ? outTm : System.currentTimeMillis());
                    setData(context, refId, urlList, "o", updatedBy);
                } else {
                    updateQueueNode(context, loginSp, updatedBy, "VHC",
                            Long.parseLong(dtTm), refId);
                }
                // The toast is shown in both branches, after the writes or the queue entry have
                // been issued.
                showToast(context, "Checked Out", Toast.LENGTH_SHORT);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Pushes an out notification to notifyHis/<biz>/<group> when the settings call for one. For
     * staff (ST) this needs ST_OUT_NOTIFY and a ntfy child; helpers (HLP) always get one; every
     * other type needs VIZ_OUT_NOTIFY. Details come from the profile when there is one, and from
     * the history record otherwise. Any exception is swallowed, so a failure here never stops the
     * check-out.
     */
    private static void updateNotifyHis(Context context, SharedPreferences loginSp, DataSnapshot snapshotProfile,
                                        DataSnapshot dataSnapshot, String accessTyp, String key) {
        try {
            DatabaseReference dbToSaveNotifyHis = PersistentDatabase.getDatabase(context, Global.PRIMARY_DB).getReference("notifyHis").child(loginSp.getString(Global.BIZ_ID, "")).child(loginSp.getString(Global.GROUP_ID, ""));
            if (snapshotProfile != null) {
                if ((loginSp.getBoolean(Global.ST_OUT_NOTIFY, false) && snapshotProfile.hasChild("ntfy") && accessTyp.equals("ST")) || accessTyp.equals("HLP") || (loginSp.getBoolean(Global.VIZ_OUT_NOTIFY, false) && !accessTyp.equals("ST") && !accessTyp.equals("HLP"))) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("dt", System.currentTimeMillis());
                    map.put("mob", snapshotProfile.child("f").child("mob").child("val").getValue(String.class));
                    // The name is read from the profile's f/nm directly, while the history branch
                    // below reads f/nm/val.
                    map.put("nm", snapshotProfile.child("f").child("nm").getValue(String.class));
                    map.put("toMeet", snapshotProfile.child("f").child("host").child("val").getValue(String.class));
                    map.put("typ", accessTyp);
                    // Only helpers carry the profile key as id in the notification.
                    if (accessTyp.equals("HLP"))
                        map.put("id", key);
                    map.put("out", true);
                    // push() creates a new child with a unique key, so every check-out adds its
                    // own notification entry instead of replacing an earlier one.
                    dbToSaveNotifyHis.push().updateChildren(map);
                }
            } else {
                // In this branch the staff check looks for ntfy under the child named after the
                // record's own key. The visitor case also needs a non-null record.
                if ((loginSp.getBoolean(Global.ST_OUT_NOTIFY, false) && dataSnapshot != null && dataSnapshot.child(dataSnapshot.getKey()).hasChild("ntfy") && accessTyp.equals("ST")) || accessTyp.equals("HLP") || (loginSp.getBoolean(Global.VIZ_OUT_NOTIFY, false) && dataSnapshot != null && !accessTyp.equals("ST") && !accessTyp.equals("HLP"))) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("dt", System.currentTimeMillis());
                    map.put("mob", dataSnapshot.child("f").child("mob").child("val").getValue(String.class));
                    map.put("nm", dataSnapshot.child("f").child("nm").child("val").getValue(String.class));
                    map.put("toMeet", dataSnapshot.child("f").child("host").child("val").getValue(String.class));
                    map.put("typ", accessTyp);
                    map.put("out", true);
                    if (accessTyp.equals("HLP"))
                        map.put("id", key);
                    dbToSaveNotifyHis.push().updateChildren(map);
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * Returns whether more than mMinutes has passed between the two instants. Despite its name,
     * the third argument is compared as milliseconds, so callers convert minutes first. Example: a
     * 15-minute limit is 900,000; a gap of exactly 900,000 gives false and 900,001 gives true.
     */
    public static boolean isTimeExceeded(long currentTimeInMilliSeconds,
                                         long encodedTimeInMillisec, long mMinutes) {
        Date currentDate = new Date(currentTimeInMilliSeconds);
        Date encodedDate = new Date(encodedTimeInMillisec);
        long diff = currentDate.getTime() - encodedDate.getTime();
        return diff > mMinutes;
    }

    /**
     * Returns the local midnight that starts today, with time fields cleared down to the
     * millisecond. Its millisecond value is used as the day key in the q and threshold nodes.
     */
    public static Calendar getTodaysDate() {

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        return calendar;
    }

    /**
     * Encodes today as a number of the form yyMMdd. Month and day are zero-padded but the
     * two-digit year is not: with year % 100 = 5, month 3 and day 7 the text is "5" + "03" + "07",
     * which gives 50307.
     */
    public static long getTodaysDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        int year = calendar.get(Calendar.YEAR) % 100;
        int month = calendar.get(Calendar.MONTH) + 1;
        int date = calendar.get(Calendar.DAY_OF_MONTH);
        String strDate = date + "", strMonth = month + "";
        if (date < 10) {
            strDate = "0" + strDate;
        }
        if (month < 10) {
            strMonth = "0" + month;
        }
        return Long.parseLong(year + strMonth + strDate);
    }

    /**
     * Returns the current zone offset in minutes with a sign: an offset of 19,800,000 ms gives
     * "+330", -18,000,000 ms gives "-300", and zero gives "+0". Daylight saving is included, because the offset is taken at the
     * current instant.
     */
    public static String getTimeOffset() {
        TimeZone tz = TimeZone.getDefault();
        Date now = new Date();
        int currentOffSet = tz.getOffset(Calendar.getInstance().getTimeInMillis());
        int zonesOffset = tz.getOffset(now.getTime()) / 1000 / 60;
        return (currentOffSet >= 0 ? "+" : "-") + Math.abs(zonesOffset);
    }

    /**
     * Maps any instant to the start of its local day, in milliseconds. Two instants on the same
     * day give the same value, which is why it is used for day keys such as the sync history path
     * and tDt.
     */
    public static long getOnlyDate(long dt) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dt);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Like getOnlyDate but returns the Calendar. showStopVisitorDialog uses it to find a visit's
     * day key under threshold.
     */
    public static Calendar getTodaysDateByDt(long dt) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dt);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        return calendar;
    }

    /**
     * Returns today at 23:59:59.999 local time, the last millisecond of the day, for use as an
     * inclusive upper bound.
     */
    public static Calendar getEndTimeToday() {

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND, 999);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        return calendar;
    }

    /**
     * Returns midnight on the first day of the current month. Its millisecond value is the tDt
     * stamped on profiles and the key of the monthly history nodes.
     */
    public static Calendar getFirstDayOfMonth() {

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar;
    }

    /**
     * Maps any instant to midnight on the first of its month. For example, any moment in a given
     * month gives the same key as that month's day 1 at 00:00, matching getFirstDayOfMonth.
     */
    public static long getOnlyMonth(long dt) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dt);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis();
    }

    /**
     * The day is subtracted before the time is cleared. Calendar.add carries across month and year
     * ends, so on the first of a month this gives the last day of the previous month.
     */
    public static Calendar getYesterDaysDate() {

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        return calendar;
    }

    public static Calendar getDayBeforeYesterday() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -2);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        return calendar;
    }

    /**
     * Returns local midnight a given number of days ago; 0 gives today's midnight and 1 gives
     * yesterday's.
     */
    public static Calendar getSyncDays(int days) {

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -(days));
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        return calendar;
    }

    /**
     * Takes yesterday's month, so on the first of a month it returns the first day of the previous
     * month, and on any other day the first of the current month.
     */
    public static Calendar getYesterDaysFirstDayMonth() {

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar;
    }

    /**
     * Returns yesterday at 23:59:59.999 local time, the inclusive end of the previous day.
     */
    public static Calendar getYesterDayEndDate() {

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        calendar.set(Calendar.MILLISECOND, 999);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        return calendar;
    }

    /**
     * Deletes depth-first, children before their parent, because File.delete cannot remove a
     * directory that is not empty. The results of the deletes are not checked.
     */
    public static void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                DeleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Asks the adapter to switch on only when the device has Bluetooth and it is off; the result
     * of enable() is not acted on.
     */
    public static void enablebluetooth() {
        BluetoothAdapter m_BluetoothAdapter = BluetoothAdapter
                .getDefaultAdapter();
        if (null != m_BluetoothAdapter) {
            if (!m_BluetoothAdapter.isEnabled()) {
                if (m_BluetoothAdapter.enable() == true) {

                } else {
                }
            }
        }

    }

    /**
     * Any exception, including the one from a device with no Bluetooth adapter, is treated as
     * Bluetooth being off.
     */
    public static boolean isBluetoothEnable() {
        try {
            BluetoothAdapter m_BluetoothAdapter = BluetoothAdapter
                    .getDefaultAdapter();
            return m_BluetoothAdapter.isEnabled();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns a filter that lets only letters and digits into a field and uppercases lowercase
     * letters. Following the InputFilter contract, null keeps the typed text, "" rejects it and
     * any other value replaces it.
     */
    public static InputFilter getCapsTextNumFilter() {

        return new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                // Scans the inserted characters from left to right. The first lowercase letter
                // returns the whole insertion uppercased, keeping spans when the source has them.
                // A non-letter-or-digit found before any lowercase letter rejects the insertion.
                // Example: "AB1" is kept as typed, while "A-b" gives "".
                for (int i = start; i < end; i++) {
                    if (Character.isLowerCase(source.charAt(i))) {
                        char[] v = new char[end - start];
                        TextUtils.getChars(source, start, end, v, 0);
                        String s = new String(v).toUpperCase();
                        if (source instanceof Spanned) {
                            SpannableString sp = new SpannableString(s);
                            TextUtils.copySpansFrom((Spanned) source, start, end, null, sp, 0);
                            return sp;
                        } else {
                            return s;
                        }
                    } else if (!Character.isLetterOrDigit(source.charAt(i))) {
                        return "";

                    }
                }
                return null;
            }

        };
    }

    /**
     * Formats a millisecond timestamp with the given pattern in the default locale and time zone.
     * For example, "dd MMM hh:mm a" gives the in-time text printed on visitor slips.
     */
    public static String getDate(long timestamp, String format) {
        String dateFormat = format;
        String dateString = "";
        DateFormat sdf = new SimpleDateFormat(dateFormat);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);

        dateString = sdf.format(calendar.getTime());
        return dateString;

    }

    /**
     * Decodes an image file at a reduced size. inSampleSize N keeps every Nth pixel in each
     * direction, so 2 keeps a quarter of the pixels.
     */
    public static Bitmap decodeSampledBitmapFromFile(final String filePath, final int dstWidth, final int dstHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        int height = options.outHeight;
        int width = options.outWidth;
        // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888 and has no alpha channel,
        // which halves the memory used by the decoded image.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        int inSampleSize = 2;

        if (height > dstHeight) {
            inSampleSize = Math.round((float) height / (float) dstHeight);
        }

        int expectedWidth = width / inSampleSize;

        if (expectedWidth > dstWidth) {
            inSampleSize = Math.round((float) width / (float) dstWidth);
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Appends a timestamped entry to Entry/log on external storage, creating the folder if needed.
     * Each call opens the file in append mode, writes "dt: " with the time followed by the text,
     * and closes it. IO errors are only printed.
     */
    public static void writeToLogFile(String text) {
        try {

            File root = new File(Environment.getExternalStorageDirectory(), "Entry");
            if (!root.exists()) {
                root.mkdirs();
            }
            File gpxfile = new File(root, "log");
            FileWriter writer = new FileWriter(gpxfile, true);
            Date today = Calendar.getInstance().getTime();

            writer.append("dt: " + today +
                    "\n" + text + "\n");
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a toast in the centre of the screen instead of its default position.
     */
    public static void showToast(Context context, String msg, int length) {
        Toast toast = Toast.makeText(context, msg,
                length);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Shows an error dialog for 5 seconds or until it is closed, and reports the exception to
     * Crashlytics. The report is in finally, so it is sent even when building the dialog throws.
     */
    public static void showError(final Context context, String msg, Exception exp) {
        try {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().getAttributes().dimAmount = 2.0f;
            dialog.setContentView(R.layout.allow_block_dialog);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            dialog.show();
            LinearLayout linearLayout = dialog.findViewById(R.id.ll_dialog_btn);
            ImageView imageView = dialog.findViewById(R.id.iv_for_allow_block);
            TextViewOpenSans dialogtitle = dialog.findViewById(R.id.dialog_title);
            ImageView iv_close_dialog = dialog.findViewById(R.id.iv_close_dialog);
            TextView appointmentText = (TextView) dialog.findViewById(R.id.appointment_text);
            // The allow/block layout is reused: its buttons and icon are hidden and only the
            // message text is shown, in black.
            linearLayout.setVisibility(View.GONE);
            appointmentText.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.no);
            dialogtitle.setText("ERROR");
            appointmentText.setText(msg);
            appointmentText.setTextColor(Color.parseColor("#000000"));
            iv_close_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            };
            // The handler is created on the calling thread's Looper, so this method must run on a
            // thread that has one, such as the UI thread.
            Handler handler = new Handler();
            handler.postDelayed(runnable, 5000);

        } finally {
            Crashlytics.getInstance().core.log("Error while doing visitor Entry " + exp);
            Crashlytics.logException(new Exception("Error while doing visitor Entry " + exp));
        }
    }

    /**
     * Shows the allow/block layout with the "no" icon and the message as its title. It closes on
     * the close icon or after 4 seconds. Unlike showError, nothing is logged.
     */
    public static void showInvalidDialog(final Context context, String msg) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().dimAmount = 2.0f;
        dialog.setContentView(R.layout.allow_block_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
        LinearLayout linearLayout = dialog.findViewById(R.id.ll_dialog_btn);
        ImageView imageView = dialog.findViewById(R.id.iv_for_allow_block);
        TextViewOpenSans dialogtitle = dialog.findViewById(R.id.dialog_title);
        ImageView iv_close_dialog = dialog.findViewById(R.id.iv_close_dialog);
        TextView appointmentText = (TextView) dialog.findViewById(R.id.appointment_text);
        linearLayout.setVisibility(View.GONE);
        appointmentText.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.drawable.no);
        dialogtitle.setText(msg);
        iv_close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        };
        Handler handler = new Handler();
        handler.postDelayed(runnable, 4000);
    }

    /**
     * Stamps the latest access on a profile by merging into dbRef/ref: dt is now, tDt is the first
     * of the current month, plus id, a and c. DT is written only for an "in" action, so it keeps
     * the last entry time across check-outs. A failure is logged to Crashlytics.
     */
    public static void updateAccessTime(DatabaseReference dbRef, String action, String id, int count, SharedPreferences loginSp) {
        try {
            long time = System.currentTimeMillis();
            HashMap<String, Object> map = new HashMap<>();
            map.put("dt", time);
            map.put("tDt", getFirstDayOfMonth().getTimeInMillis());
            map.put("id", id);
            map.put("a", action);
            map.put("c", count);
            if (action.equals("in"))
                map.put("DT", time);
            dbRef.child("ref").updateChildren(map);
        } catch (Exception e) {
            Crashlytics.log("while logout " + e.toString());
        }
        // LOCAL_SYNC_DT is moved to now whenever prefs are given, even if the write above threw.
        if (loginSp != null) {
            loginSp.edit().putLong(Global.LOCAL_SYNC_DT, System.currentTimeMillis()).apply();
        }
    }

    /**
     * Maps an access-type code to a display label. Any code without a case, including VI, keeps
     * the default "STAFF"; VE also maps to STAFF.
     */
    public static String getAccessType(String accessTyp) {
        String type = "STAFF";
        switch (accessTyp) {
            case "ST":
                type = "STAFF";
                break;
            case "PA":
                type = "PARENT";
                break;
            case "VE":
                type = "STAFF";
                break;
            case "STU":
                type = "STUDENT";
                break;
            case "VIA":
                type = "VISITOR";
                break;
            case "RE":
                type = "RESIDENT";
                break;
            case "HLP":
                type = "HELPER";
                break;
        }
        return type;
    }

    /**
     * Maps an access-type code to its profile root node. Codes without a case, such as VI, give
     * "visitor"; ST and VE share "access".
     */
    public static String getProfileNode(String accessTyp) {
        String node = "visitor";
        switch (accessTyp) {
            case "ST":
                node = "access";
                break;
            case "PA":
                node = "parent";
                break;
            case "VE":
                node = "access";
                break;
            case "STU":
                node = "student";
                break;
            case "VIA":
                node = "allow";
                break;
            case "RE":
                node = "resident";
                break;
            case "HLP":
                node = "helper";
                break;
        }
        return node;
    }

    /**
     * Maps an access-type code to its monthly history root. Visitors, parents and pre-approved
     * visitors share visitorHistory, and any code without a case falls back to it as well.
     */
    public static String getAccessHistoryNode(String accessTyp) {
        String node = "visitorHistory";
        switch (accessTyp) {
            case "ST":
                node = "accessHistory";
                break;
            case "PA":
                node = "visitorHistory";
                break;
            case "VE":
                node = "accessHistory";
                break;
            case "STU":
                node = "studentHistory";
                break;
            case "VIA":
                node = "visitorHistory";
                break;
            case "RE":
                node = "residentHistory";
                break;
            case "HLP":
                node = "helperHistory";
                break;
        }
        return node;
    }
    /**
     * Same mapping as getAccessHistoryNode under "sync/", with two more cases: VI maps to
     * visitorHistory and the head-count code VHC to headCountHistory.
     */
    public static String getSyncHistoryNode(String accessTyp) {
        String node = "sync/visitorHistory";
        switch (accessTyp) {
            case "ST":
                node = "sync/accessHistory";
                break;
            case "PA":
                node = "sync/visitorHistory";
                break;
            case "VE":
                node = "sync/accessHistory";
                break;
            case "STU":
                node = "sync/studentHistory";
                break;
            case "VIA":
                node = "sync/visitorHistory";
                break;
            case "RE":
                node = "sync/residentHistory";
                break;
            case "VI":
                node = "sync/visitorHistory";
                break;
            case "HLP":
                node = "sync/helperHistory";
                break;
            case "VHC":
                node = "sync/headCountHistory";
                break;
        }
        return node;
    }

    /**
     * Builds the two history paths for a visit. Element 0 is the sync node keyed by the midnight
     * of dt; element 1 is the monthly node keyed by the first of dt's month. Example for ST:
     * sync/accessHistory/<biz>/<group>/<day ms> and accessHistory/<biz>/<group>/<month ms>.
     * setData writes to both paths, and readers use element 0.
     */
    public static ArrayList<String> getHistoryNode(String accessTyp, long dt, SharedPreferences loginSp) {
        ArrayList<String> list = new ArrayList<>();
        switch (accessTyp) {
            case "ST":
                list.add("sync/accessHistory" + "/" + loginSp.getString(Global.BIZ_ID, "") + "/" + loginSp.getString(Global.GROUP_ID, "") + "/" + getOnlyDate(dt));
                list.add("accessHistory" + "/" + loginSp.getString(Global.BIZ_ID, "") + "/" + loginSp.getString(Global.GROUP_ID, "") + "/" + getOnlyMonth(dt));
                break;
            case "PA":
                list.add("sync/visitorHistory" + "/" + loginSp.getString(Global.BIZ_ID, "") + "/" + loginSp.getString(Global.GROUP_ID, "") + "/" + getOnlyDate(dt));
                list.add("visitorHistory" + "/" + loginSp.getString(Global.BIZ_ID, "") + "/" + loginSp.getString(Global.GROUP_ID, "") + "/" + getOnlyMonth(dt));
                break;
            case "VE":
                list.add("sync/accessHistory" + "/" + loginSp.getString(Global.BIZ_ID, "") + "/" + loginSp.getString(Global.GROUP_ID, "") + "/" + getOnlyDate(dt));
                list.add("accessHistory" + "/" + loginSp.getString(Global.BIZ_ID, "") + "/" + loginSp.getString(Global.GROUP_ID, "") + "/" + getOnlyMonth(dt));
                break;
            case "STU":
                list.add("sync/studentHistory" + "/" + loginSp.getString(Global.BIZ_ID, "") + "/" + loginSp.getString(Global.GROUP_ID, "") + "/" + getOnlyDate(dt));
                list.add("studentHistory" + "/" + loginSp.getString(Global.BIZ_ID, "") + "/" + loginSp.getString(Global.GROUP_ID, "") + "/" + getOnlyMonth(dt));
                break;
            case "VIA":
                list.add("sync/visitorHistory" + "/" + loginSp.getString(Global.BIZ_ID, "") + "/" + loginSp.getString(Global.GROUP_ID, "") + "/" + getOnlyDate(dt));
                list.add("visitorHistory" + "/" + loginSp.getString(Global.BIZ_ID, "") + "/" + loginSp.getString(Global.GROUP_ID, "") + "/" + getOnlyMonth(dt));
                break;
            case "VI":
                list.add("sync/visitorHistory" + "/" + loginSp.getString(Global.BIZ_ID, "") + "/" + loginSp.getString(Global.GROUP_ID, "") + "/" + getOnlyDate(dt));
                list.add("visitorHistory" + "/" + loginSp.getString(Global.BIZ_ID, "") + "/" + loginSp.getString(Global.GROUP_ID, "") + "/" + getOnlyMonth(dt));
                break;
            case "RE":
                list.add("sync/residentHistory" + "/" + loginSp.getString(Global.BIZ_ID, "") + "/" + loginSp.getString(Global.GROUP_ID, "") + "/" + getOnlyDate(dt));
                list.add("residentHistory" + "/" + loginSp.getString(Global.BIZ_ID, "") + "/" + loginSp.getString(Global.GROUP_ID, "") + "/" + getOnlyMonth(dt));
                break;
            case "HLP":
                list.add("sync/helperHistory" + "/" + loginSp.getString(Global.BIZ_ID, "") + "/" + loginSp.getString(Global.GROUP_ID, "") + "/" + getOnlyDate(dt));
                list.add("helperHistory" + "/" + loginSp.getString(Global.BIZ_ID, "") + "/" + loginSp.getString(Global.GROUP_ID, "") + "/" + getOnlyMonth(dt));
                break;
            case "VHC":
                list.add("sync/headCountHistory" + "/" + loginSp.getString(Global.BIZ_ID, "") + "/" + loginSp.getString(Global.GROUP_ID, "") + "/" + getOnlyDate(dt));
                list.add("headCountHistory" + "/" + loginSp.getString(Global.BIZ_ID, "") + "/" + loginSp.getString(Global.GROUP_ID, "") + "/" + getOnlyMonth(dt));
                break;
            // Unknown codes get the visitor history paths, as VI does.
            default:
                list.add("sync/visitorHistory" + "/" + loginSp.getString(Global.BIZ_ID, "") + "/" + loginSp.getString(Global.GROUP_ID, "") + "/" + getOnlyDate(dt));
                list.add("visitorHistory" + "/" + loginSp.getString(Global.BIZ_ID, "") + "/" + loginSp.getString(Global.GROUP_ID, "") + "/" + getOnlyMonth(dt));

        }
        return list;
    }

    /**
     * Saves reserved field data: only "veh" (matched ignoring case) is handled, merging data under
     * vehicleProfile/<biz>/<group>/<timestamp>. The returned map holds that reference under "veh";
     * for any other field name it is empty and nothing is written.
     */
    public static HashMap<String, DatabaseReference> saveReservedFieldData(String fieldName, String timestamp, HashMap<String, Object> data, Context context) {
        final SharedPreferences loginSp = context.getSharedPreferences(Global.LOGIN_SP, Context.MODE_PRIVATE);
        HashMap<String, DatabaseReference> map = new HashMap<>();
        if (fieldName.equalsIgnoreCase("veh")) {
            DatabaseReference dbRef = PersistentDatabase.getDatabase(context, Global.PRIMARY_DB).getReference("vehicleProfile" + "/" + loginSp.getString(Global.BIZ_ID, "") + "/" + loginSp.getString(Global.GROUP_ID, ""));
            dbRef.child(timestamp).updateChildren(data);

            map.put("veh", dbRef.child(timestamp));
        }
        return map;
    }

    /**
     * Removes this access type from a vehicle's profile at vehicleProfile/<biz>/<group>/<code>.
     * keepSynced keeps the node cached locally, so the single read can also be served while
     * offline.
     */
    public static void removeVehData(final Context context, final String accessTyp, String code) {
        final SharedPreferences loginSp = context.getSharedPreferences(Global.LOGIN_SP, Context.MODE_PRIVATE);
        final DatabaseReference vehProfRef = PersistentDatabase.getDatabase(context, Global.PRIMARY_DB).getReference("vehicleProfile").child(loginSp.getString(Global.BIZ_ID, ""))
                .child(loginSp.getString(Global.GROUP_ID, "")).child(code);
        vehProfRef.keepSynced(true);
        vehProfRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // If more than one type uses the vehicle, only this type's entry under typ is
                    // removed. If one or none does, the whole vehicle profile is deleted. A
                    // vehicle that does not exist is left alone.
                    if (dataSnapshot.child("typ").getChildrenCount() > 1)
                        vehProfRef.child("typ").child(accessTyp).removeValue();
                    else {
                        vehProfRef.removeValue();
                    }

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Alerts the guard to a flagged check-out with a looping sound and a dialog that cannot be
     * cancelled. On OK it completes the check-out through updateOut and records each flagged
     * violation, with the typed reason, under the scanned code. The type parameter is not read.
     */
    public static void showStopVisitorDialog(final Context context, final DataSnapshot dataSnapshot,
                                             final SharedPreferences loginSp, final ArrayList<String> visitorRef,
                                             final int updatedBy, String type, final String accessTyp, final String barcode,
                                             Boolean isStop,Boolean uOut,Boolean thr, Boolean dnm, final String ref, final DataSnapshot snapshotProfile, final String dtTm) {
        Uri sound;
        // The threshold sound plays only for a time-threshold case without a "did not meet" flag;
        // every other case plays the alarm.
        if(thr && !dnm) {
            sound = Uri.parse("android.resource://" + getPackageName(context)
                    + "/raw/threashold_sound");
        }else{
            sound =Uri.parse("android.resource://" + getPackageName(context)
                    + "/raw/alarm");
        }
        final MediaPlayer mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(context, sound);
            final AudioManager audioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
            // The sound loops on the ring stream, and only when the ring volume is not zero. Any
            // failure to set up playback is ignored, so the dialog still appears without sound.
            if (audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0) {
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);

                mMediaPlayer.setLooping(true);
                mMediaPlayer.prepare();
                mMediaPlayer.start();

            }
        } catch (Exception e) {

        }
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().dimAmount = 2.0f;
        dialog.setContentView(R.layout.alarm_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();

        TextView vizName = dialog.findViewById(R.id.alarm_dialog_viz_name);
        EditText ed_reason = dialog.findViewById(R.id.ed_reason);
        ImageView imageView = dialog.findViewById(R.id.iv_alarm_pic);
        TextView textView = dialog.findViewById(R.id.alarm_dialog_tv_stop);
        ImageView iv_alarmstop = dialog.findViewById(R.id.iv_alarm_stop);
        ImageView alarmdialog_close = dialog.findViewById(R.id.iv_alarm_close_dialog);
        Button btn_alarm_call = dialog.findViewById(R.id.btn_alarm_call);
        LinearLayout ll_tomeet = dialog.findViewById(R.id.to_meet_ll);

        Button btn_Ok_alarm = dialog.findViewById(R.id.btn_alarm_ok);
        // Priority of the dialog's message is isStop, then dnm, then time-out, which covers both
        // the threshold and unplanned-out cases. A STOP dialog hides the OK button and the reason
        // field, so it can only be closed.
        if (isStop) {
            textView.setText("STOP!");
            imageView.setVisibility(View.VISIBLE);
            ll_tomeet.setVisibility(View.VISIBLE);
            iv_alarmstop.setVisibility(View.GONE);
            btn_Ok_alarm.setVisibility(View.GONE);
            ed_reason.setVisibility(View.GONE);
        } else if (dnm) {
            textView.setText("DID NOT MEET!");
            imageView.setVisibility(View.GONE);
            ll_tomeet.setVisibility(View.GONE);
            iv_alarmstop.setVisibility(View.VISIBLE);
            btn_Ok_alarm.setVisibility(View.VISIBLE);
            ed_reason.setVisibility(View.VISIBLE);
        } else {
            textView.setText("TIME OUT!");
            imageView.setVisibility(View.GONE);
            ll_tomeet.setVisibility(View.GONE);
            iv_alarmstop.setVisibility(View.VISIBLE);
            btn_Ok_alarm.setVisibility(View.VISIBLE);
            ed_reason.setVisibility(View.VISIBLE);
        }
        vizName.setText(dataSnapshot.child("f").child("nm").child("val").getValue(String.class));
        // Closing stops the sound and dismisses the dialog without writing a check-out.
        alarmdialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMediaPlayer.stop();
                dialog.dismiss();
            }
        });

        btn_Ok_alarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // The check-out is written first, so it still happens even if the violation
                    // writes below fail; exceptions in this handler are swallowed.
                    updateOut(context,dataSnapshot,ref, visitorRef, updatedBy, loginSp, snapshotProfile, accessTyp, dtTm);

                    mMediaPlayer.stop();

                    dialog.dismiss();
                    // Threshold violations record an optional reason and vio/thr/a, then remove
                    // the visit from threshold/<biz>/<group>/<midnight of its in time>.
                    if(thr) {
                        if(!TextUtils.isEmpty(ed_reason.getText().toString().trim())) {
                            setData(context, barcode, visitorRef, "vio/thr/rsn", ed_reason.getText().toString());
                        }
                        setData(context, barcode, visitorRef, "vio/thr/a", true);
                        PersistentDatabase.getDatabase(context, Global.PRIMARY_DB).getReference("threshold").child(loginSp.getString(Global.BIZ_ID, "")).child(loginSp.getString(Global.GROUP_ID, "")).child(""+getTodaysDateByDt(dataSnapshot.child("in").getValue(Long.class)).getTimeInMillis()).child(dataSnapshot.getKey()).removeValue();
                    }
                    // Unplanned-out violations set vio/uO/a and vio/uO/tmO, plus the reason when
                    // one was typed.
                    if(uOut){
                        if(!TextUtils.isEmpty(ed_reason.getText().toString().trim())) {
                            setData(context, barcode, visitorRef, "vio/uO/rsn", ed_reason.getText().toString());
                        }
                        setData(context, barcode, visitorRef, "vio/uO/a", true);
                        setData(context, barcode, visitorRef, "vio/uO/tmO", true);
                    }
                    if(dnm){
                        if(!TextUtils.isEmpty(ed_reason.getText().toString().trim())) {
                            setData(context, barcode, visitorRef, "vio/dnm/rsn", ed_reason.getText().toString());
                        }
                        setData(context, barcode, visitorRef, "vio/dnm/a", true);
                    }
                    // out and o are written again under the scanned code; for VI records the
                    // visitor's vehicles are cleared as well.
                    if (dataSnapshot.getValue() != null) {

                        setData(context, barcode, visitorRef,
                                "out", Calendar.getInstance().getTimeInMillis());
                        setData(context, barcode, visitorRef, "o", updatedBy);
                        if (accessTyp.equalsIgnoreCase("VI") && dataSnapshot.child("f").hasChild("veh")) {
                            for (DataSnapshot vehData : dataSnapshot.child("f").child("veh").child("val").getChildren()) {
                                String code = vehData.child("val").getValue(String.class);
                                removeVehData(context, accessTyp, code);

                            }
                        }
                    }else{
                        // With no record the queue entry is dated from the record's in value.
                        updateQueueNode(context, loginSp, updatedBy, accessTyp,
                                dataSnapshot.child("in").getValue(Long.class), barcode);
                    }
                } catch (Exception e) {

                }
            }


        });


        Drawable dr = AppCompatResources.getDrawable(context, R.drawable.default_user_picture);
        // The photo and host name are filled in only for a STOP dialog, whose picture and to-meet
        // row are the ones shown.
        if (dataSnapshot != null && dataSnapshot.getValue() != null && isStop) {
            if (dataSnapshot.child("f").hasChild("img") && !dataSnapshot.child("f").child("img").child("val").getValue().equals("")) {
                Glide.with(context).load(dataSnapshot.child("f").child("img").child("val").getValue().toString()).placeholder(dr).into(imageView);
            }
            for (DataSnapshot host : dataSnapshot.child("f").child("host").child("val").getChildren()) {
                // The first host, the one the button calls.
                btn_alarm_call.setText(host.child("val").getValue(String.class));
                break;
            }
        }
        btn_alarm_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the host's number, f/host/val/<host id>/mob.
                call(context, dataSnapshot.child("f").child("host").child("val").getChildren().iterator().next().child("mob").getValue().toString());
            }
        });

    }

    /**
     * Returns the configured slip lines for "footer", "header" or "branding", matched ignoring
     * case. Any other type returns null, which callers that loop over the lines cannot handle.
     */
    public static String[] getSlipMessages(String type, Context context) {
        String[] headerLines = null;
        final SharedPreferences loginSp = context.getSharedPreferences(Global.LOGIN_SP, Context.MODE_PRIVATE);
        if (type.equalsIgnoreCase("footer")) {
            headerLines = getFooterMessage(loginSp);
        }
        if (type.equalsIgnoreCase("header")) {
            headerLines = getHeaderMessage(loginSp);
        }

        if (type.equalsIgnoreCase("branding")) {
            headerLines = getBrandingMessage(loginSp);
        }
        return headerLines;
    }

    /**
     * Centres s within size by padding. Left padding is (size - length) / 2 copies of pad, rounded
     * down, and the right side is padded until the length reaches size. Example: "ab", 7, "*"
     * gives "**ab***". A null s, or a size not larger than its length, returns s unchanged.
     */
    public String center(String s, int size, String pad) {
        if (pad == null)
            throw new NullPointerException("pad cannot be null");
        if (pad.length() <= 0)
            throw new IllegalArgumentException("pad cannot be empty");
        if (s == null || size <= s.length())
            return s;
        StringBuilder sb = new StringBuilder(size);
        for (int i = 0; i < (size - s.length()) / 2; i++)
            sb.append(pad);
        sb.append(s);
        while (sb.length() < size)
            sb.append(pad);
        return sb.toString();
    }


    /**
     * Lines are read from SETTINGS_SLIP_FOOTER_LINE plus an index from 0 to size - 1, and a
     * missing key gives a null entry. With no size set, a default line is the only one.
     */
    public static String[] getFooterMessage(SharedPreferences loginSp) {
        String[] footerLines = null;
        int footersize = loginSp.getInt(Global.SETTINGS_SLIP_FOOTER_MSG_SIZE, 0);
        if (footersize > 0) {
            footerLines = new String[footersize];
            for (int i = 0; i < footersize; i++) {
                footerLines[i] = loginSp.getString(Global.SETTINGS_SLIP_FOOTER_LINE + i, null);
            }
        } else {
            footerLines = new String[1];
            footerLines[0] = "Please return slip while leaving";
        }

        return footerLines;
    }

    /**
     * With no header line count set, the single header line is the company name, or "" when that
     * is unset. Otherwise the lines are read by index, and a missing key gives a null entry.
     */
    public static String[] getHeaderMessage(SharedPreferences loginSp) {
        String[] headerLines = null;
        int headersize = loginSp.getInt(Global.SETTINGS_SLIP_HEADER_MSG_SIZE, 0);
        if (headersize > 0) {
            headerLines = new String[headersize];
            for (int i = 0; i < headersize; i++) {
                headerLines[i] = loginSp.getString(Global.SETTINGS_SLIP_HEADER_LINE + i, null);
            }
        } else {
            headerLines = new String[1];
            headerLines[0] = loginSp.getString(Global.BIZ_COMPANY_NAME, "");
        }

        return headerLines;
    }

    /**
     * With no branding line count set, the slip carries one fixed default branding line. Otherwise
     * the lines are read from SETTINGS_SLIP_BRANDING_LINE plus an index.
     */
    public static String[] getBrandingMessage(SharedPreferences loginSp) {
        String[] brandingLines = null;
        int brandingsize = loginSp.getInt(Global.SETTINGS_SLIP_BRANDING_MSG_SIZE, 0);
        if (brandingsize > 0) {
            brandingLines = new String[brandingsize];
            for (int i = 0; i < brandingsize; i++) {
                brandingLines[i] = loginSp.getString(Global.SETTINGS_SLIP_BRANDING_LINE + i, null);
            }
        } else {
            brandingLines = new String[1];
            brandingLines[0] = "Tech Partners Example Gate & Example Desk";
        }

        return brandingLines;
    }

    /**
     * Builds the printer bytes for one appointment slip: logo and header, then the fields in
     * print-format order, then footer, branding and the cut command. Built-in keys take their
     * values from the Appointment; other keys are matched against the visitor's snapshot. Returns
     * null if a write throws IOException.
     */
    public static byte[] getMultiApptPrintingBytes(Context context, Appointment visitor, byte[] byteArray, byte[] picArray, byte[] logoBitInByteArray, DataSnapshot toMeetFieldsSnapshot) {
        final SharedPreferences loginSp = context.getSharedPreferences(Global.LOGIN_SP, Context.MODE_PRIVATE);
        String[] headerMsg = getSlipMessages("header", context);
        String[] footerMsg = getSlipMessages("footer", context);
        String[] brandingMsg = getSlipMessages("branding", context);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            byteArrayOutputStream.write(alignText("center"));
            if (logoBitInByteArray != null) {
                byteArrayOutputStream.write(logoBitInByteArray);
                byteArrayOutputStream.write("\n".getBytes());
            }
            byteArrayOutputStream.write(alignText("underLine"));
            // The header size style comes from HEADER_SIZE, default "N", and is applied after the
            // underline style.
            byteArrayOutputStream.write(alignText(loginSp.getString(Global.HEADER_SIZE, "N")));

            for (int i = 0; i < headerMsg.length; i++) {
                byteArrayOutputStream.write(headerMsg[i].getBytes());
                byteArrayOutputStream.write("\n".getBytes());
            }
            byteArrayOutputStream.write(alignText("left"));
            // Fields are printed in the snapshot's child order; printMultiAppointmentSlip queries
            // it ordered by "o".
            for (DataSnapshot child : toMeetFieldsSnapshot.getChildren()) {
                if (child.getKey().equals("mob") || child.getKey().equals("nm") || child.getKey().equals("p") || child.getKey().equals("dt") || child.getKey().equals("img") || child.getKey().equals("qr") || child.getKey().equals("host")) {
                    byteArrayOutputStream.write(alignText(child.child("s").getValue(String.class)));
                    // The label is printed as "<nm>: " when pNm is true, except for image and QR
                    // fields. The style from "s" is written again before the value.
                    if (child.child("pNm").getValue(Boolean.class) && !child.getKey().equals("img") && !child.getKey().equals("qr")) {
                        byteArrayOutputStream.write((child.child("nm").getValue().toString() + ": ").getBytes());
                    }
                    byteArrayOutputStream.write(alignText(child.child("s").getValue(String.class)));
                    if (child.getKey().equals("mob")) {
                        byteArrayOutputStream.write(visitor.getMob().getBytes());
                        byteArrayOutputStream.write("\n".getBytes());
                    } else if (child.getKey().equals("nm")) {
                        byteArrayOutputStream.write(visitor.getDataSnapshot().child("nm").child("val").getValue(String.class).getBytes());
                        byteArrayOutputStream.write("\n".getBytes());
                    } else if (child.getKey().equals("p")) {
                        for (DataSnapshot data : visitor.getDataSnapshot().child("p").child("val").getChildren()) {
                            byteArrayOutputStream.write(data.child("val").getValue(String.class).getBytes());
                            byteArrayOutputStream.write("\n".getBytes());

                        }
                    } else if (child.getKey().equals("dt")) {
                        // The time printed is the moment the slip is built, not the visit's
                        // recorded in time.
                        byteArrayOutputStream.write(getDate(System.currentTimeMillis(), "HH:mm a").getBytes());
                        byteArrayOutputStream.write("\n".getBytes());
                    } else if (child.getKey().equals("img")) {
                        if (picArray != null) {
                            byteArrayOutputStream.write("\n".getBytes());
                            byteArrayOutputStream.write(picArray);
                            byteArrayOutputStream.write("\n".getBytes());
                        }
                    } else if (child.getKey().equals("qr")) {
                        byteArrayOutputStream.write(byteArray);
                    } else if (child.getKey().equals("host")) {
                        for (DataSnapshot data : visitor.getDataSnapshot().child("host").child("val").getChildren()) {
                            byteArrayOutputStream.write(data.child("val").getValue(String.class).getBytes());
                            byteArrayOutputStream.write("\n".getBytes());

                        }
                    }
                } else {
                    // For a custom field, the visitor snapshot is searched for the same key. Text
                    // types (tb, num, ta) print their value; choice types print one option. tb is
                    // caught by the first branch.
                    for (DataSnapshot val : visitor.getDataSnapshot().getChildren()) {
                        if (val.getKey().equals(child.getKey()) && (child.child("typ").getValue(String.class).equals("tb") || child.child("typ").getValue(String.class).equals("num") || child.child("typ").getValue(String.class).equals("ta"))) {
                            byteArrayOutputStream.write(alignText(child.child("s").getValue(String.class)));
                            if (child.child("pNm").getValue(Boolean.class))
                                byteArrayOutputStream.write((child.child("nm").getValue().toString() + ": ").getBytes());
                            byteArrayOutputStream.write(val.child("val").getValue().toString().getBytes());

                            byteArrayOutputStream.write("\n".getBytes());
                            break;
                        } else if (val.getKey().equals(child.getKey()) && (child.child("typ").getValue(String.class).equals("tb") || child.child("typ").getValue(String.class).equals("dd") || child.child("typ").getValue(String.class).equals("rb") || child.child("typ").getValue(String.class).equals("cb"))) {
                            byteArrayOutputStream.write(alignText(child.child("s").getValue(String.class)));
                            if (child.child("pNm").getValue(Boolean.class)) {
                                byteArrayOutputStream.write((child.child("nm").getValue().toString() + ": ").getBytes());
                            }

                            // only the first selected option is printed
                            for (DataSnapshot abs : val.child("val").getChildren()) {
                                byteArrayOutputStream.write(abs.child("val").getValue().toString().getBytes());
                                byteArrayOutputStream.write("\n".getBytes());
                                break;
                            }
                        }
                    }
                }
            }
            // Footer and branding are centred at normal size, followed by three blank lines so the
            // last text clears the cutter before the cut bytes.
            byteArrayOutputStream.write("\n".getBytes());
            byteArrayOutputStream.write(alignText("center"));
            byteArrayOutputStream.write(alignText("N"));
            for (int i = 0; i < footerMsg.length; i++) {
                byteArrayOutputStream.write(footerMsg[i].getBytes());
                byteArrayOutputStream.write("\n".getBytes());
            }
            for (int i = 0; i < brandingMsg.length; i++) {
                byteArrayOutputStream.write(brandingMsg[i].getBytes());
                byteArrayOutputStream.write("\n".getBytes());
            }
            byteArrayOutputStream.write("\n\n\n".getBytes());
            // The two bytes named cut end the job; they come after all content.
            byte[] cut = new byte[]{0x1b, 0x69};
            byteArrayOutputStream.write(cut);
            byte[] bytes = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.flush();
            byteArrayOutputStream.close();
            return bytes;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

    }


    /**
     * Builds slip bytes for a visitor entry from the print format and a map of custom field
     * values. Only dt, img and qr are built-in here: dt prints inTime, img prints the photo bytes
     * when present, and qr prints the code bytes. The nm, mob, toMeet and purpose parameters are
     * not read.
     */
    public static byte[] getPrintingBytes(Context context, String nm, String mob, String toMeet, String inTime, String purpose, byte[] byteArray, byte[] picArray, byte[] logoBitInByteArray, HashMap<String, Object> toMeetCustomFieldsHashmAp, DataSnapshot toMeetFieldsSnapshot) {
        final SharedPreferences loginSp = context.getSharedPreferences(Global.LOGIN_SP, Context.MODE_PRIVATE);
        String[] headerMsg = getSlipMessages("header", context);
        String[] footerMsg = getSlipMessages("footer", context);
        String[] brandingMsg = getSlipMessages("branding", context);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            byteArrayOutputStream.write(alignText("center"));
            if (logoBitInByteArray != null) {
                byteArrayOutputStream.write(logoBitInByteArray);
                byteArrayOutputStream.write("\n".getBytes());
            }
            byteArrayOutputStream.write(alignText("underLine"));
            byteArrayOutputStream.write(alignText(loginSp.getString(Global.HEADER_SIZE, "N")));

            for (int i = 0; i < headerMsg.length; i++) {
                byteArrayOutputStream.write(headerMsg[i].getBytes());
                byteArrayOutputStream.write("\n".getBytes());
            }
            byteArrayOutputStream.write(alignText("left"));
            for (DataSnapshot child : toMeetFieldsSnapshot.getChildren()) {
                System.out.println("here fields " + child);
                // The debug line printed just above goes to standard output for every field.
                if (child.getKey().equals("dt") || child.getKey().equals("img") || child.getKey().equals("qr")) {
                    byteArrayOutputStream.write(alignText(child.child("s").getValue(String.class)));
                    if (child.child("pNm").getValue(Boolean.class) && !child.getKey().equals("img") && !child.getKey().equals("qr")) {
                        byteArrayOutputStream.write((child.child("nm").getValue().toString() + ": ").getBytes());
                    }
                    byteArrayOutputStream.write(alignText(child.child("s").getValue(String.class)));
                    if (child.getKey().equals("dt")) {
                        byteArrayOutputStream.write(inTime.getBytes());
                        byteArrayOutputStream.write("\n".getBytes());
                    } else if (child.getKey().equals("img")) {
                        if (picArray != null) {
                            byteArrayOutputStream.write("\n".getBytes());
                            byteArrayOutputStream.write(picArray);
                            byteArrayOutputStream.write("\n".getBytes());
                        }
                    } else if (child.getKey().equals("qr")) {
                        byteArrayOutputStream.write(byteArray);
                    }
                } else {
                    if (toMeetCustomFieldsHashmAp != null) {
                        for (Map.Entry<String, Object> fieldsMap : toMeetCustomFieldsHashmAp.entrySet()) {
                            // Each custom field value is a map with a "val" entry; text types
                            // print val as text.
                            HashMap<String, Object> map = (HashMap<String, Object>) fieldsMap.getValue();
                            if (fieldsMap.getKey().equals(child.getKey()) && (child.child("typ").getValue(String.class).equals("tb") || child.child("typ").getValue(String.class).equals("num") || child.child("typ").getValue(String.class).equals("ta"))) {
                                byteArrayOutputStream.write(alignText(child.child("s").getValue(String.class)));
                                if (child.child("pNm").getValue(Boolean.class))
                                    byteArrayOutputStream.write((child.child("nm").getValue().toString() + ": ").getBytes());
                                byteArrayOutputStream.write(map.get("val").toString().getBytes());

                                byteArrayOutputStream.write("\n".getBytes());
                                break;
                            } else if (fieldsMap.getKey().equals(child.getKey()) && (child.child("typ").getValue(String.class).equals("dd") || child.child("typ").getValue(String.class).equals("rb") || child.child("typ").getValue(String.class).equals("cb"))) {
                                try {
                                    byteArrayOutputStream.write(alignText(child.child("s").getValue(String.class)));
                                    if (child.child("pNm").getValue(Boolean.class)) {
                                        byteArrayOutputStream.write((child.child("nm").getValue().toString() + ": ").getBytes());
                                    }
                                    byteArrayOutputStream.write(alignText(child.child("s").getValue(String.class)));
                                    // A choice value is either a list, whose options are all
                                    // printed with no separator, or a map, from which only the
                                    // first entry is printed.
                                    if (map.get("val") instanceof ArrayList) {
                                        ArrayList<Object> hAsh = (ArrayList<Object>) map.get("val");
                                        for (int i = 0; i < hAsh.size(); i++) {
                                            byteArrayOutputStream.write(((HashMap<String, Object>) hAsh.get(i)).get("val").toString().getBytes());
                                        }
                                    } else {
                                        for (Map.Entry<String, Object> hashMap : ((HashMap<String, Object>) map.get("val")).entrySet()) {
                                            byteArrayOutputStream.write(((HashMap<String, Object>) hashMap.getValue()).get("val").toString().getBytes());
                                            break;
                                        }

                                    }
                                    byteArrayOutputStream.write("\n".getBytes());
                                    break;
                                } catch (Exception e) {
                                    System.out.println("exception is " + e.toString());
                                }
                            }

                        }
                    }
                }


            }
            byteArrayOutputStream.write("\n".getBytes());
            byteArrayOutputStream.write(alignText("center"));
            byteArrayOutputStream.write(alignText("N"));
            for (int i = 0; i < footerMsg.length; i++) {
                byteArrayOutputStream.write(footerMsg[i].getBytes());
                byteArrayOutputStream.write("\n".getBytes());
            }
            for (int i = 0; i < brandingMsg.length; i++) {
                byteArrayOutputStream.write(brandingMsg[i].getBytes());
                byteArrayOutputStream.write("\n".getBytes());
            }
            byteArrayOutputStream.write("\n\n\n".getBytes());
            byte[] cut = new byte[]{0x1b, 0x69};
            byteArrayOutputStream.write(cut);
            byte[] bytes = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.flush();
            byteArrayOutputStream.close();
            return bytes;
        } catch (IOException e) {
            System.out.println("exception is here " + e.toString());
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Describes how far dateObj lies outside a start and end window, for example "Early by 20
     * mins" or "Late by 01:35 hrs". Inside the window, the given dt is formatted with no prefix,
     * so the text starts with a space.
     */
    public static String getTimeDiff(long dt, Date dateObj, Date mStartTime, Date mEndTime) {
        String diffString = "";

        if (dateObj.before(mStartTime)) {
            dt = mStartTime.getTime() - dateObj.getTime();
            diffString = "Early by";
        }
        if (dateObj.after(mEndTime)) {
            dt = dateObj.getTime() - mEndTime.getTime();
            diffString = "Late by";
        }

        // Hours and minutes come from whole milliseconds: 5,700,000 ms gives 1 hour and 95 % 60 =
        // 35 minutes.
        int hours = (int) (dt / (60 * 60 * 1000));
        int minutes = (int) (dt / (60 * 1000)) % 60;
        String min = "";
        String hr = "";

        // Values from 1 to 9 get a leading zero; 0 stays "0".
        if (minutes < 10 && minutes > 0) {
            min = "0" + minutes;
        } else {
            min = "" + minutes;
        }

        if (hours < 10 && hours > 0) {
            hr = "0" + hours;
        } else {
            hr = "" + hours;
        }

        // With no whole hours only minutes are shown, such as "45 mins". With zero minutes only
        // hours are shown, such as "02 hrs" for 120 minutes. Otherwise the text has the form
        // "01:35 hrs".
        if (hours == 0) {
            diffString += " " + min + " mins";
        } else if (minutes == 0) {
            diffString += " " + hr + " hrs";
        } else {
            diffString += " " + hr + ":" + min + " hrs";
        }
        return diffString;
    }

    /**
     * Prints a visitor slip once the print format has loaded. It encodes the QR code as
     * barcode_data, "|" and today's midnight, converts the logo and photo into printer images,
     * builds the bytes and sends them to the selected printer.
     */
    private void getCustomFields(final Context context, String nm, String mob, String toMeet, String inTime, String purpose, HashMap toMeetCustomFieldsHashmAp, String barcode_data, Bitmap imageBitmap, DataSnapshot snapshot) {
        final SharedPreferences loginSp = context.getSharedPreferences(Global.LOGIN_SP, Context.MODE_PRIVATE);

        Bitmap bmp = null;
        try {
            // The QR code is a square of QR_CODE_SIZE pixels, default 200. The POS_PrintBWPic call
            // below uses the same size as its print width.
            bmp = encodeAsBitmap(barcode_data + "|" + getTodaysDate().getTimeInMillis(), BarcodeFormat.QR_CODE,
                    loginSp.getInt(Global.QR_CODE_SIZE, 200), loginSp.getInt(Global.QR_CODE_SIZE, 200));
        } catch (WriterException e) {
            e.printStackTrace();
        }
        byte[] logoBitInByteArray = null;
        // The logo is printed only when enabled and stored. It is kept as Base64 in the prefs and
        // converted at width 300, which rounds up to 304 printer dots.
        if (loginSp.getBoolean(Global.SETTINGS_PRINT_LOGO, false) && !loginSp.getString(Global.LOGO, "").isEmpty()) {
            final byte[] logo = Base64.decode(loginSp.getString(Global.LOGO, "").getBytes(), Base64.DEFAULT);
            Bitmap logoBitmap = BitmapFactory.decodeByteArray(logo, 0, logo.length);
            logoBitInByteArray = POS_PrintBWPic(logoBitmap, 300, 0);
        }
        byte[] byteArray = POS_PrintBWPic(bmp, loginSp.getInt(Global.QR_CODE_SIZE, 200), 0);


        // If converting the photo throws, for example for a null bitmap, the slip is built again
        // without a photo.
        try {

            byteArray = getPrintingBytes(context, nm,
                    mob, toMeet, inTime
                    , purpose, byteArray,
                    POS_PrintPicture(imageBitmap, 200, 0), logoBitInByteArray, toMeetCustomFieldsHashmAp, snapshot);

        } catch (Exception e) {
            byteArray = getPrintingBytes(context, nm,
                    mob, toMeet, inTime
                    , purpose, byteArray,
                    null, logoBitInByteArray, toMeetCustomFieldsHashmAp, snapshot);
        }
        getPrintingType(context, byteArray);
    }

    /**
     * Same flow as getCustomFields for an appointment. The QR code is "#VI|", the appointment id,
     * "|" and today's midnight in milliseconds, and the bytes come from getMultiApptPrintingBytes.
     */
    private void getAppointmentCustomFields(final Context context, Appointment visitor, DataSnapshot snapshot) {
        final SharedPreferences loginSp = context.getSharedPreferences(Global.LOGIN_SP, Context.MODE_PRIVATE);

        Bitmap bmp = null;
        try {
            bmp = encodeAsBitmap("#VI|" + visitor.getId() + "|" + getTodaysDate().getTimeInMillis(), BarcodeFormat.QR_CODE,
                    loginSp.getInt(Global.QR_CODE_SIZE, 200), loginSp.getInt(Global.QR_CODE_SIZE, 200));
        } catch (WriterException e) {
            e.printStackTrace();
        }
        byte[] logoBitInByteArray = null;
        if (loginSp.getBoolean(Global.SETTINGS_PRINT_LOGO, false) && !loginSp.getString(Global.LOGO, "").isEmpty()) {
            final byte[] logo = Base64.decode(loginSp.getString(Global.LOGO, "").getBytes(), Base64.DEFAULT);
            Bitmap logoBitmap = BitmapFactory.decodeByteArray(logo, 0, logo.length);
            logoBitInByteArray = POS_PrintBWPic(logoBitmap, 300, 0);
        }
        byte[] byteArray = POS_PrintBWPic(bmp, loginSp.getInt(Global.QR_CODE_SIZE, 200), 0);

        try {

            byteArray = getMultiApptPrintingBytes(context, visitor, byteArray,
                    POS_PrintPicture(visitor.getImageBitmap(), 200, 0), logoBitInByteArray, snapshot);

        } catch (Exception e) {
            byteArray = getMultiApptPrintingBytes(context, visitor, byteArray,
                    null, logoBitInByteArray, snapshot);
        }
        getPrintingType(context, byteArray);

    }

    /**
     * Loads the print format from printFormat/<biz>/<group>/0 and prints the appointment slip from
     * it. keepSynced keeps the format cached, so printing also works from local data while
     * offline.
     */
    public void printMultiAppointmentSlip(final Context context, Appointment visitor) {
        final SharedPreferences loginSp = context.getSharedPreferences(Global.LOGIN_SP, Context.MODE_PRIVATE);

        DatabaseReference dbToGetDesignFormat = PersistentDatabase.getDatabase(context, Global.PRIMARY_DB).getReference("printFormat/" + loginSp.getString(Global.BIZ_ID, "") + "/" + loginSp.getString(Global.GROUP_ID, "")).child("0");
        dbToGetDesignFormat.keepSynced(true);
        // Ordering by "o" returns the fields in ascending o, which sets the order in which they
        // print.
        dbToGetDesignFormat.orderByChild("o").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                getAppointmentCustomFields(context, visitor, dataSnapshot);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                System.out.println("error is " + databaseError);
            }
        });


    }

    /**
     * Loads the print format like printMultiAppointmentSlip and then prints a visitor slip through
     * getCustomFields. The type parameter is not read.
     */
    public void printSlip(final Context context, String nm, String mob, String toMeet, final String inTime, String purpose, HashMap toMeetCustomFieldsHashmAp, String barcode_data, Bitmap imageBitmap, String type) {
        final SharedPreferences loginSp = context.getSharedPreferences(Global.LOGIN_SP, Context.MODE_PRIVATE);

        DatabaseReference dbToGetDesignFormat = PersistentDatabase.getDatabase(context, Global.PRIMARY_DB).getReference("printFormat/" + loginSp.getString(Global.BIZ_ID, "") + "/" + loginSp.getString(Global.GROUP_ID, "")).child("0");
        dbToGetDesignFormat.keepSynced(true);
        dbToGetDesignFormat.orderByChild("o").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                getCustomFields(context, nm,
                        mob, toMeet, inTime
                        , purpose, toMeetCustomFieldsHashmAp, barcode_data, imageBitmap, dataSnapshot);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Sends slip bytes to the printer type chosen by the "print" pref: 0 is Bluetooth, 1 is
     * network and 2 is USB. When connected, the bytes are written with CMD_WRITE, using offset 0
     * and the full length. When not, they are put in VisitorForm.buf and a connection is started.
     */
    private void getPrintingType(Context context, byte[] byteArray) {
        final SharedPreferences blueSp = context
                .getSharedPreferences(Global.BLUETOOTH_SP,
                        Context.MODE_PRIVATE);
        final SharedPreferences loginSp = context.getSharedPreferences(Global.LOGIN_SP, Context.MODE_PRIVATE);
        switch (loginSp.getInt("print", 0)) {
            case 0:
                if (isBluetoothEnable()) {
                    // Bluetooth printing needs Bluetooth on and a work thread that is not in the
                    // middle of connecting.
                    if ((DrawerService.workThread != null)
                            && (!DrawerService.workThread.isConnecting())) {
                        if ((DrawerService.workThread != null)
                                && DrawerService.workThread.isConnected()) {
                            Bundle data = new Bundle();
                            data.putByteArray(
                                    "bytespara1",
                                    byteArray);
                            data.putInt(
                                    "intpara1",
                                    0);
                            data.putInt(
                                    "intpara2",
                                    byteArray.length);
                            DrawerService.workThread
                                    .handleCmd(
                                            DrawerService.WorkThread.CMD_WRITE,
                                            data);
                        } else {
                            // Without a saved device name the guard is told to connect a printer,
                            // and the bytes are not kept.
                            if (!blueSp.getString(Global.DEVICE_NAME, "").isEmpty()) {
                                VisitorForm.buf = byteArray;
                                DrawerService.workThread
                                        .connectBt(blueSp.getString(Global.DEVICE_NAME, ""));
                            } else {
                                showToast(context, Global.CONNECT_PRINTER, Toast.LENGTH_LONG);
                            }
                        }

                    } else {
                        Toast.makeText(
                                context,
                                "Wait, Bluetooth is being connected",
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(context,
                            "Please switch on bluetooth!",
                            Toast.LENGTH_LONG).show();
                }
                break;
            // Network printers are reached at the ipAdd pref on port 9100. The CMD_WRITE bundle
            // here also carries intpara3 = 0.
            case 1:
                if ((DrawerService.workThread != null)
                        && (!DrawerService.workThread.isConnected())) {
                    VisitorForm.buf = byteArray;
                    DrawerService.workThread.connectNet(loginSp.getString("ipAdd", ""), 9100);
                } else if ((byteArray != null)
                        && ((DrawerService.workThread != null) && DrawerService.workThread.isConnected())) {
                    Bundle data = new Bundle();
                    data.putByteArray("bytespara1", byteArray);
                    data.putInt("intpara1", 0);
                    data.putInt("intpara2", byteArray.length);
                    data.putInt("intpara3", 0);
                    DrawerService.workThread.handleCmd(DrawerService.WorkThread.CMD_WRITE, data);
                }
                break;
            case 2:
                UsbManager mUsbManager = (UsbManager) context.getSystemService(Activity.USB_SERVICE);
                HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
                Iterator<UsbDevice> mDeviceIterator = deviceList.values().iterator();
                UsbDevice mDevice = null;
                int vid = 0;
                int pid = 0;
                // Stops at the first USB device whose product and vendor ids match the saved ones.
                while (mDeviceIterator.hasNext()) {
                    mDevice = mDeviceIterator.next();
                    pid = mDevice.getProductId();
                    vid = mDevice.getVendorId();
                    if ((pid == loginSp.getInt(Global.USB_PRODUCT_ID, 0))
                            && (vid == loginSp.getInt(Global.USB_VENDORID, 0))) {
                        break;
                    }
                }
// Workthread might be already created (even if it's not connected)
                if (DrawerService.workThread != null) {
// If not connected already, try to connect.
                    if (!DrawerService.workThread.isConnected()) {
                        VisitorForm.buf = byteArray;
                        DrawerService.workThread.connectUsb(mUsbManager, mDevice);
                        break;
                    } else {
// If connected, print.
                        if (byteArray != null) {
                            Bundle data = new Bundle();
                            data.putByteArray("bytespara1",
                                    byteArray);
                            data.putInt("intpara1",
                                    0);
                            data.putInt("intpara2",
                                    byteArray.length);
                            DrawerService.workThread.handleCmd(
                                    DrawerService.WorkThread.CMD_WRITE,
                                    data);
                            break;
                        }
                    }
                }
                break;
        }

    }


    /**
     * Returns the app's versionName. If the package lookup fails, the exception is printed and
     * pInfo stays null.
     */
    public String getVerisonNumber(Context con) {
        PackageInfo pInfo = null;
        try {
            pInfo = con.getPackageManager().getPackageInfo(con.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pInfo.versionName;
    }

    /**
     * Logs the device out. It marks device/<biz>/<APP_NAME>/<Android id> deleted with a timestamp,
     * clears the login prefs, signs out of Firebase and deletes the cache. The device path is
     * built before the prefs are cleared, because clearing them removes BIZ_ID.
     */
    public static void logout(Context context) {
        SharedPreferences loginSp = context.getSharedPreferences(
                Global.LOGIN_SP, Context.MODE_PRIVATE);
        String deviceId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        DatabaseReference ref = PersistentDatabase.getDatabase(context, Global.PRIMARY_DB).getReference("device/" + loginSp.getString(Global.BIZ_ID, "") + "/" + Global.APP_NAME + "/" + deviceId);
        ref.getRef().child("del").setValue(true);
        ref.getRef().child("dt").setValue(Calendar.getInstance().getTimeInMillis());
        SharedPreferences sp = context.getSharedPreferences(
                Global.LOGIN_SP, Context.MODE_PRIVATE);
        Editor ed = sp.edit();
        // commit writes the cleared prefs synchronously, so they are empty before the Firebase
        // sign-out.
        ed.clear();
        ed.commit();
        FirebaseAuth.getInstance().signOut();
        deleteCache(context);

    }

    /**
     * Deletes the app's cache directory; any exception is swallowed.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
        }
    }

    /**
     * Deletes a file or directory tree depth-first. It returns false at the first child that
     * cannot be deleted and leaves the remaining children in place. A null path, or one that is
     * neither a file nor a directory, gives false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Shows the guard the host's allow or block decision for a waiting visitor. OK writes the in
     * time and finishes the decision. Block records a rejection; allow may print a slip, notifies
     * the host, adds the visit to the host queue and schedules the threshold job. Records missing
     * f, nm or mob are logged and skipped.
     */
    public void showDailogForAllowReject(final Context context, final String allowBlock,  final DataSnapshot vizDs, final String updateBy, final boolean isFinsih) {
        if (!vizDs.hasChild("f") || !vizDs.child("f").hasChild("nm") || !vizDs.child("f").hasChild("mob")) {
            Crashlytics.logException(new Exception("allow dialog box error " + vizDs.getKey()));
            return;
        }

        final Dialog dialog = new Dialog(context);
        // Overlay window types let the dialog appear over other apps; showing such windows needs
        // the overlay permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().dimAmount = 2.0f;
        dialog.setContentView(R.layout.allow_block_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        final TextView appointmentText= dialog.findViewById(R.id.appointment_text);
        final Button firstBtn= dialog.findViewById(R.id.firstBtn);
        final Button secondBtn= dialog.findViewById(R.id.secondBtn);

        final LinearLayout layout = dialog.findViewById(R.id.dialog_ll);
        final TextView title= dialog.findViewById(R.id.dialog_title);
        final TextView reason_tv = dialog.findViewById(R.id.appointment_reason);
        final TextView dialog_text = dialog.findViewById(R.id.welcome_note);
        final Button okBtn= dialog.findViewById(R.id.OkBtn);
        final ImageView close_dialog = dialog.findViewById(R.id.iv_close_dialog);
        final ImageView call_dialog = dialog.findViewById(R.id.iv_dialog_call);
        final ImageView icon_iv = dialog.findViewById(R.id.iv_for_allow_block);

        appointmentText.setVisibility(View.GONE);
        firstBtn.setVisibility(View.GONE);
        call_dialog.setVisibility(View.GONE);
        secondBtn.setVisibility(View.GONE);
        final SharedPreferences loginSp = context.getSharedPreferences(
                Global.LOGIN_SP, Context.MODE_PRIVATE);

        // Waiting visitors are listed under wait/<biz>/<group>; closing or finishing the dialog
        // removes this visitor from that list.
        final DatabaseReference waitRef = PersistentDatabase.getDatabase(context, Global.PRIMARY_DB).getReference("wait" + "/" + loginSp.getString(Global.BIZ_ID, "") + "/" + loginSp.getString(Global.GROUP_ID, ""));
        // History paths come from the visit's in time, or now when there is none, so the writes go
        // to that day's and that month's nodes.
        final ArrayList<String> urlList = getHistoryNode("VI", getOnlyDate(vizDs.hasChild("in")?vizDs.child("in").getValue(Long.class):System.currentTimeMillis()), loginSp);
        close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Only when the decision came from "u" does closing the dialog remove the wait
                // entry and write the in time.
                if (updateBy.equals("u")) {

                    waitRef.child(vizDs.getKey()).removeValue();
                    setData(context, vizDs.getKey(),
                            urlList, "in", Calendar.getInstance().getTimeInMillis());
                }
            }
        });

        final String mob = vizDs.child("f").child("mob").child("val").getValue().toString();
        final String nm = vizDs.child("f").child("nm").child("val").getValue().toString();
        String hos = "";
        String hosMob = "";
        String purposeVal = "";
        String hostId = "";
        int pThr = 0;
        boolean hostQ = false;
        // The loops keep the last host and last purpose, so with several hosts the name, id,
        // mobile and q flag all come from the same last entry.
        for (DataSnapshot data : vizDs.child("f").child("host").child("val").getChildren()) {
            hos = data.child("val").getValue().toString();
            hostId = data.getKey();
            hosMob = data.child("mob").getValue().toString();
            hostQ = data.child("q").getValue(Boolean.class);
        }
        for (DataSnapshot data : vizDs.child("f").child("p").child("val").getChildren()) {
            purposeVal = data.child("val").getValue().toString();
            pThr = data.child("thr").getValue(Integer.class);
        }
        final String host = hos;
        final String hostMob = hosMob;
        final String purpose = purposeVal;
        final boolean hostQFlag = hostQ;
        final String key = hostId;
        final int pTHRESH = pThr;
        // OK writes in as now under both history paths before handling the decision. If isFinsih
        // is set, the Activity is finished, so context must then be an Activity.
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setData(context, vizDs.getKey(),
                        urlList, "in", Calendar.getInstance().getTimeInMillis());
                if (isFinsih) {
                    ((Activity) context).finish();
                }
                dialog.dismiss();
                if (allowBlock.equalsIgnoreCase("block")) {
                    waitRef.child(vizDs.getKey()).removeValue();
                    // The host is notified under CAST_NODE/<first four digits of host
                    // mobile>/<host mobile>/<biz>/<group>/viz/<visit key>, with typ "r" for
                    // rejected and the in time.
                    final DatabaseReference dbToSaveData = PersistentDatabase.getDatabase(context, Global.PRIMARY_DB).getReference(Global.CAST_NODE + "/"
                            + hostMob.substring(0, 4) + "/" + hostMob + "/"
                            + loginSp.getString(Global.BIZ_ID, "'") + "/"
                            + loginSp.getString(
                            Global.GROUP_ID, "") + "/"
                            + "viz");
                    if (hostMob != null) {
                        HashMap<String, Object> map = new HashMap<>();
                        HashMap<String, Object> map1 = new HashMap<>();
                        map.put("typ", "r");
                        map.put("dt", vizDs.child("in").getValue(Long.class));
                        map1.put(vizDs.getKey(), map);
                        dbToSaveData.updateChildren(map1);
                    }
                    // A guard-made block sets a to "r", by to "g", and writes null to o, which
                    // removes o from both history nodes.
                    if (updateBy.equals("g")) {
                        setData(context, vizDs.getKey(),
                                urlList, "a", "r");
                        setData(context, vizDs.getKey(),
                                urlList, "by", "g");
                        setData(context, vizDs.getKey(),
                                urlList, "o", null);

                    }
                    // The visitor profile's ref/a is set to "r" under the mobile-bucketed visitor
                    // path.
                    PersistentDatabase.getDatabase(context, Global.PRIMARY_DB).getReference().child(getProfileNode("VI"))
                            .child(loginSp.getString(Global.BIZ_ID, ""))
                            .child(loginSp
                                    .getString(Global.GROUP_ID, ""))
                            .child(mob.substring(
                                    0, 4)).child(mob).child("ref").child("a").setValue("r");
                } else {
                    // Printing copies every f child into a map in the shape getPrintingBytes
                    // reads, then prints once the photo has loaded or failed to load.
                    if (loginSp.getBoolean(
                            Global.SETTINGS_PRINT_REQUIRED, false)) {
                        final String inTime=getDate(Long.parseLong(vizDs
                                .child("in").getValue()
                                .toString()), "dd MMM hh:mm a");
                        final HashMap fieldsHashmap=new HashMap<>();
                        for(DataSnapshot field:vizDs.child("f").getChildren()) {
                            HashMap<String, Object> map = new HashMap<>();
                            map.put(field.getKey(), field.getValue());
                            fieldsHashmap.putAll(map);
                        }

                        if (vizDs.child("f").hasChild("img")) {
                            // Each child under f/img/val loads and prints separately, so a visit
                            // with several image entries prints several slips.
                            for (DataSnapshot child : vizDs.child("f").child("img").child("val").getChildren()) {
                                Glide.with(context).load(child.child("val").getValue().toString()).asBitmap().centerCrop().override(200, 200).diskCacheStrategy(DiskCacheStrategy.RESULT).into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                        printSlip(context,
                                                nm,
                                                mob, host, inTime,
                                                purpose, fieldsHashmap, "#VI|" +vizDs.getKey(), resource, "VI");

                                    }

                                    @Override
                                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                        printSlip(context,
                                                nm,
                                                mob, host, inTime,
                                                purpose, fieldsHashmap, "#VI|" +vizDs.getKey(), null, "VI");
                                    }
                                });
                            }
                        } else {
                            DataSource dataSource = new DataSource(context);
                            dataSource.open();
                            // Without a stored image URL, a locally saved image path is looked up
                            // by visit key and mobile; with none, the slip prints without a photo.
                            String imgPath = dataSource.getcustomImg(vizDs.getKey(), null, mob);
                            dataSource.close();
                            if (imgPath != null && !imgPath.equals(null)) {

                                Glide.with(context).load(imgPath).asBitmap().override(200, 200).into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                        printSlip(context,
                                                nm,
                                                mob, host, inTime,
                                                purpose, fieldsHashmap, "#VI|" +vizDs.getKey(), resource, "VI");

                                    }

                                    @Override
                                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                        printSlip(context,
                                                nm,
                                                mob, host, inTime,
                                                purpose, fieldsHashmap, "#VI|" +vizDs.getKey(), null, "VI");
                                    }
                                });
                            } else {
                                printSlip(context,
                                        nm,
                                        mob, host, inTime,
                                        purpose, fieldsHashmap, "#VI|" +vizDs.getKey(), null, "VI");
                            }
                        }

                    }
                    // Allowed visits notify the host with typ "a"; a guard-made allow also sets a
                    // to "a" and by to "g".
                    final DatabaseReference dbToSaveData = PersistentDatabase.getDatabase(context, Global.PRIMARY_DB).getReference(Global.CAST_NODE + "/" + hostMob.substring(0, 4) + "/"
                            + hostMob + "/"
                            + loginSp.getString(Global.BIZ_ID, "'") + "/"
                            + loginSp.getString(
                            Global.GROUP_ID, "")
                            + "/"
                            + "viz");
                    if (hostMob != null) {
                        HashMap<String, Object> map = new HashMap<>();
                        HashMap<String, Object> map1 = new HashMap<>();
                        map.put("typ", "a");
                        map.put("dt", vizDs.child("in").getValue(Long.class));
                        map1.put(vizDs.getKey(), map);
                        dbToSaveData.updateChildren(map1);
                    }
                    if (updateBy.equals("g")) {
                        setData(context, vizDs.getKey(),
                                urlList, "a", "a");
                        setData(context, vizDs.getKey(),
                                urlList, "by", "g");
                    }
                    // When the host uses a queue, the visit is added to today's queue history and
                    // its host entry is flagged q = true.
                    if (hostQFlag) {
                        updateQNode(context, vizDs.getKey(), key, host, loginSp);
                        setData(context, vizDs.getKey(),
                                urlList, "f/host/val/" + key + "/q", true);
                    }


                    waitRef.child(vizDs.getKey()).removeValue();
                    // The threshold job is scheduled with the visit's in day and the purpose's
                    // threshold. It is skipped when that threshold is 0.
                    scheduleVerseNotificationService(context,getOnlyDate(vizDs.child("in").getValue(Long.class)),vizDs.getKey(),pTHRESH);
                }
            }
        });

        // Only the look of the dialog changes here; the behaviour was set above. Block shows the
        // "no" icon and the visitor's name, allow shows "Welcome" and the name with the "yes"
        // icon.
        if (allowBlock.equalsIgnoreCase("block")) {
            icon_iv.setVisibility(View.VISIBLE);
            icon_iv.setBackgroundResource(R.drawable.no);
            layout.setBackgroundColor(Color.parseColor("#ffffff"));

            dialog_text.setText(nm);
            dialog_text.setVisibility(View.VISIBLE);
            title.setText("Block");
            appointmentText.setTextColor(Color.parseColor("#000000"));
        } else if (allowBlock.equalsIgnoreCase("allow")) {
            close_dialog.setVisibility(View.VISIBLE);
            String color = "#000000";
            title.setText("Allow");
            dialog_text.setText("Welcome " + nm);
            icon_iv.setVisibility(View.VISIBLE);
            dialog_text.setVisibility(View.VISIBLE);
            icon_iv.setBackgroundResource(R.drawable.yes);

            layout.setBackgroundColor(Color.parseColor("#ffffff"));
            appointmentText.setTextColor(Color.parseColor(color));
        }

    }

    /**
     * Merges hostKey: host into q/<biz>/<group>/<today's midnight>/his/<visit key>, adding the
     * host to the visit's queue entry without removing any others.
     */
    private void updateQNode(Context context, String key, String hostKey, String host, SharedPreferences loginSp) {
	    HashMap<String,Object> map=new HashMap<>();
	    map.put(hostKey,host);
        PersistentDatabase.getDatabase(context, Global.PRIMARY_DB).getReference("q").child(loginSp.getString(Global.BIZ_ID, "")).child(loginSp.getString(Global.GROUP_ID, "")).child(""+getTodaysDate().getTimeInMillis()).child("his").child(key).updateChildren(map);
    }

    /**
     * Places a call straight away with ACTION_CALL, which needs the CALL_PHONE permission. It
     * shows a toast instead when the device has no telephony, the number is "", or the SIM is not
     * ready. FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start the call.
     */
    public static void call(Context context, String num) {
        if (!context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_TELEPHONY)) {
            Toast.makeText(context,
                    "Calling feature not available!", Toast.LENGTH_SHORT)
                    .show();
        } else {
            if (!num.equals("")) {
                if (checkForSimCard(context)) {
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    callIntent.setData(Uri.parse("tel:" + num));
                    context.startActivity(callIntent);
                } else {
                    Toast toast = Toast.makeText(context, "No sim card!",
                            Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

            } else {
                Toast.makeText(context,
                        "Please enter Mobile number!",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only SIM_STATE_READY counts; absent, locked or unknown states all give false.
     */
    private static boolean checkForSimCard(Context context) {
        TelephonyManager telMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telMgr.getSimState();
        return simState == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * Converts a photo to printer raster bytes. It resizes to the print width rounded up to a
     * multiple of 8, always at a fixed height of 200, then greys and dithers the image. Example:
     * nWidth 200 gives 200 x 200, which is 200 rows of 8 + 25 = 33 bytes, 6,600 bytes in all.
     */
    public static byte[] POS_PrintPicture(Bitmap mBitmap, int nWidth, int nMode) {
        byte[] data = null;
        int width = ((nWidth + 7) / 8) * 8;
        int height = 200;
        Bitmap rszBitmap = mBitmap;
        rszBitmap = ImageProcessing.resizeImage(mBitmap, width, height);

        Bitmap grayBitmap = ImageProcessing.toGrayscale(rszBitmap);


        byte[] dithered = bitmapToBWPix(grayBitmap);

        data = eachLinePixToCmd(dithered, width, nMode);

        return data;
    }

    /**
     * Converts a logo or QR bitmap to printer raster bytes with a hard threshold instead of
     * dithering, keeping its aspect ratio. Example: a 400 x 300 image at nWidth 200 becomes width
     * 200 and height 150, which is rounded up to 152. A null bitmap throws.
     */
    public byte[] POS_PrintBWPic(Bitmap mBitmap, int nWidth, int nMode) {
        byte[] data = null;
        int width = ((nWidth + 7) / 8) * 8;
        int height = mBitmap.getHeight() * width / mBitmap.getWidth();
        height = ((height + 7) / 8) * 8;
        Bitmap rszBitmap = mBitmap;
        // The bitmap is only resized when its width differs from the target, so a bitmap that is
        // already at the target width keeps its own height.
        if (mBitmap.getWidth() != width) {
            rszBitmap = ImageProcessing.resizeImage(mBitmap, width, height);
        }

        Bitmap grayBitmap = ImageProcessing.toGrayscale(rszBitmap);
        byte[] dithered = thresholdToBWPix(grayBitmap);

        data = eachLinePixToCmd(dithered, width, nMode);

        return data;
    }

    /**
     * Thresholds a bitmap into one byte per pixel through ImageProcessing.format_K_threshold, in
     * the row-major layout that eachLinePixToCmd reads.
     */
    private byte[] thresholdToBWPix(Bitmap mBitmap) {
        int[] pixels = new int[mBitmap.getWidth() * mBitmap.getHeight()];
        byte[] data = new byte[mBitmap.getWidth() * mBitmap.getHeight()];
        mBitmap.getPixels(pixels, 0, mBitmap.getWidth(), 0, 0,
                mBitmap.getWidth(), mBitmap.getHeight());
        ImageProcessing.format_K_threshold(pixels, mBitmap.getWidth(),
                mBitmap.getHeight(), data);

        return data;
    }

    /**
     * Returns the printer bytes for a style keyword. "left", "center" and "right" give the
     * alignment command with 0, 1 or 2. "N", "M", "L" and "underLine" give the print-mode command
     * with 0, 32, 48 or 128 in its last byte. Unknown keywords get the "N" bytes, and a null
     * keyword throws in the switch.
     */
    private static byte[] alignText(String alignment) {
        byte[] a = new byte[]{0x1b, 0x21, 0};
        byte[] b = new byte[]{0x1b, 0x21, 0};
        a[2] |= 0;


        switch (alignment) {
            case "left":
                return new byte[]{0x1b, 0x61, 0};
            case "center":
                return new byte[]{0x1b, 0x61, 1};
            case "right":
                return new byte[]{0x1b, 0x61, 2};
            case "N":
                a[2] |= 0;
                return a;
            case "M":
                a[2] |= 32;
                return a;
            case "L":
                a[2] |= 48;
                return a;
            case "underLine":
                a[2] |= 128;
                return a;
        }
        return a;
    }

    /**
     * Returns the installed package name, falling back to Global.PACKAGE_NAME if the package
     * lookup fails.
     */
    public static String getPackageName(Context context) {
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return Global.PACKAGE_NAME;
        }
        return pInfo.packageName;
    }

    /**
     * Schedules the visit's threshold job when the purpose threshold is not 0 and the "thr" pref
     * is on. The job runs AlarmJobService with the visit key and in time as extras.
     */
    public static void scheduleVerseNotificationService(Context context,long dt,String vizKey,int pTHRESH){
        SharedPreferences loginSp = context.getSharedPreferences(Global.LOGIN_SP, Context.MODE_PRIVATE);
        if(pTHRESH!=0&&loginSp.getBoolean("thr",false)){
            FirebaseJobDispatcher dispatcher = FBJDSingleton.getInstance(context);

// Create new job
            Bundle bundle=new Bundle();
            bundle.putString("vizKey",vizKey);
            bundle.putLong("inTime",dt);


            // The execution window is in seconds, from pTHRESH x 59 to pTHRESH x 60, so 30 gives
            // 1,770 to 1,800 s. Tagging by visit key with replaceCurrent false keeps any job
            // already scheduled for that visit. mustSchedule throws if the job cannot be
            // scheduled.
            Job job = dispatcher.newJobBuilder()
                    .setService(AlarmJobService.class)
                    .setTag(vizKey)
                    .setTrigger(Trigger.executionWindow(pTHRESH * 59,pTHRESH * 60))
                    .setReplaceCurrent(false)
                    .setExtras(bundle)
                    .build();
            dispatcher.mustSchedule(job);


        }

    }

    /**
     * Prints a head-count slip: a QR code of "#VHC|", the timestamp, "|" and today's midnight,
     * then name, manpower and in time, with the photo only when the pref is on. The bytes go to
     * getPrintingType.
     */
    public void printHeadCountSlip(Context context, String timestamp, Bitmap resource, String nm, String inTime, String manpower) {
        final SharedPreferences loginSp = context.getSharedPreferences(
                Global.LOGIN_SP, Context.MODE_PRIVATE);
        Bitmap bmp = null;
        try {
            bmp = encodeAsBitmap("#VHC|" + timestamp + "|" + getTodaysDate().getTimeInMillis(), BarcodeFormat.QR_CODE,
                    loginSp.getInt(Global.QR_CODE_SIZE, 200), loginSp.getInt(Global.QR_CODE_SIZE, 200));
        } catch (WriterException e) {
            e.printStackTrace();
        }

        byte[] byteArray = POS_PrintBWPic(bmp, loginSp.getInt(Global.QR_CODE_SIZE, 200), 0);
        // The photo defaults to an empty array, so a disabled or failed photo conversion prints
        // nothing in its place.
        byte[] picArray = new byte[0];
        if (loginSp.getBoolean("headCountPrintImageRequird", false) && resource != null) {
            try {
                picArray = POS_PrintPicture(resource, 200, 0);
            } catch (Exception e) {

            }
        }
        getPrintingType(context, getHeadCountPrintingBytes(context, nm,
                manpower, inTime
                , byteArray, picArray, null, loginSp.getBoolean("headCountPrintImageRequird", false), null));
    }

    /**
     * Builds head-count slip bytes: an HC_HEADER title (default the company name), three large
     * left-aligned lines taken from nm, mob and toMeet, the optional photo, the QR code, branding
     * and the cut command. There is no footer. Returns null if a write throws IOException.
     */
    public byte[] getHeadCountPrintingBytes(Context context, String nm, String mob, String toMeet, byte[] byteArray, byte[] picArray, byte[] logoBitInByteArray, boolean picRequired, DataSnapshot snapshot) {

        final SharedPreferences loginSp = context.getSharedPreferences(Global.LOGIN_SP, Context.MODE_PRIVATE);
        String[] brandingMsg = getSlipMessages("branding", context);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            byteArrayOutputStream.write(alignText("center"));
            byteArrayOutputStream.write(alignText("underLine"));
            byteArrayOutputStream.write(alignText(loginSp.getString(Global.HEADER_SIZE, "N")));
            byteArrayOutputStream.write(loginSp.getString(Global.HC_HEADER, loginSp.getString(Global.BIZ_COMPANY_NAME, "")).getBytes());
            byteArrayOutputStream.write("\n".getBytes());
            byteArrayOutputStream.write(alignText("left"));
            byteArrayOutputStream.write(alignText("L"));
            byteArrayOutputStream.write(nm.getBytes());
            byteArrayOutputStream.write("\n".getBytes());
            byteArrayOutputStream.write(mob.getBytes());
            byteArrayOutputStream.write("\n".getBytes());
            byteArrayOutputStream.write(toMeet.getBytes());
            byteArrayOutputStream.write("\n".getBytes());

            // The photo is written only when it is required and not null; an empty array adds
            // nothing but its trailing newline.
            if (picRequired && picArray != null) {
                byteArrayOutputStream.write(picArray);
                byteArrayOutputStream.write("\n".getBytes());
            }
            byteArrayOutputStream.write(alignText("left"));
            byteArrayOutputStream.write(byteArray);
            byteArrayOutputStream.write(alignText("center"));
            byteArrayOutputStream.write(alignText("N"));
            for (int i = 0; i < brandingMsg.length; i++) {
                byteArrayOutputStream.write(brandingMsg[i].getBytes());
                byteArrayOutputStream.write("\n".getBytes());
            }
            byteArrayOutputStream.write("\n\n\n".getBytes());
            byte[] cut = new byte[]{0x1b, 0x69};
            byteArrayOutputStream.write(cut);
            byte[] bytes = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.flush();
            byteArrayOutputStream.close();
            return bytes;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

    }
    /**
     * Returns versionName for the package from getPackageName. A failed lookup is ignored, leaving
     * info null.
     */
    public static String getAppVersion( Context context){
        String version = null;
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(getPackageName(context), 0);
        } catch (PackageManager.NameNotFoundException e) {

        }
        version = info.versionName;

        return version;
    }
    /**
     * Returns the integer versionCode for the same package; a failed lookup is printed and pInfo
     * stays null.
     */
    public static int getAppVersionCode(Context context){
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(getPackageName(context), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pInfo.versionCode;
    }
    /**
     * Uploads queued images one at a time. It takes the head of the local image table, uploads the
     * file to Firebase Storage and writes its download URL into every database path that
     * references it. It then deletes the entry, and the local file when isMoreRef reports false,
     * and calls itself for the next one. An empty table ends the chain.
     */
    public static void uploadImages(final Context context) {
        final DataSource dataSource = new DataSource(context);
        final SharedPreferences loginsp = context.getSharedPreferences(
                Global.LOGIN_SP, Context.MODE_PRIVATE);
        if (isInternetWorking(context)) {
            try {
                dataSource.close();
                dataSource.open();
                final List<Images> imgList = dataSource.getAllImages();
                // A head entry with no path or no file on disk is deleted, and the method starts
                // again on the next entry.
                if (imgList.size() > 0 && imgList.get(0).getImgPath() == null || (imgList.size() > 0 && (!new File(imgList.get(0).getImgPath()).exists() || !new File(imgList.get(0).getImgPath()).getAbsoluteFile().exists()))) {
                    dataSource.deleteImages(imgList.get(0).getId());
                    uploadImages(context);
                } else {


                    dataSource.close();
                    if (imgList.size() > 0 && imgList.get(0).getImgPath() != null) {
                        dataSource.open();
                        final ArrayList<String> refUrl = dataSource.getAllRefUrls(imgList.get(0).getId());
                        dataSource.close();
                        // The storage path without its first three segments is the object path:
                        // "a/b/c/d/e.jpg" becomes "d/e.jpg".
                        final String storagePath = imgList.get(0).getStoragePath();
                        // storage path without its first three segments
                        final String storageRefPath = storagePath.substring(storagePath.indexOf('/', storagePath.indexOf('/', storagePath.indexOf('/') + 1) + 1) + 1);
                        final File file = new File(imgList.get(0).getImgPath());
                        final String fileStr = imgList.get(0).getImgPath();
                        if (file.exists() || new File(fileStr).getAbsoluteFile().exists()
                                ) {

                            // Glide decodes the file first, at most 400 x 500, and the upload
                            // starts only if decoding succeeds. The decoded bitmap itself is not
                            // uploaded; the original file is.
                            Glide.with(context.getApplicationContext()).load(imgList.get(0).getImgPath()).asBitmap().override(400, 500)
                                    .fitCenter().into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    File file = new File(fileStr);
                                    StorageReference storageReference = FirebaseStorage.getInstance().getReference().child(storageRefPath);
                                    storageReference.putFile(Uri.fromFile(file))
                                            .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                                @Override
                                                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {


                                                    storageReference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                                        @Override
                                                        public void onSuccess(Uri uri) {
                                                            Map<String, Object> mapImgs = new HashMap<>();
                                                            for (int i = 0; i < refUrl.size(); i++) {
                                                                if (refUrl.get(i) != null) {
                                                                    // Each reference path loses its first three segments
                                                                    // in the same way, and the rest becomes a
                                                                    // root-relative key. All keys are written in one
                                                                    // multi-path update.
                                                                    int first = refUrl.get(i).indexOf('/', refUrl.get(i).indexOf('/', refUrl.get(i).indexOf('/') + 1) + 1);
                                                                    mapImgs.put(refUrl.get(i).substring(first + 1), uri + "");
                                                                }
                                                            }
                                                            // If the URL update fails, it is logged and the
                                                            // entry stays, so the chain stops until the next
                                                            // call.
                                                            PersistentDatabase.getDatabase(context, Global.PRIMARY_DB).getReference().updateChildren(mapImgs).addOnFailureListener(new OnFailureListener() {
                                                                @Override
                                                                public void onFailure(@NonNull Exception e) {
                                                                    Crashlytics.logException(new Exception("image url not updated " +
                                                                            loginsp
                                                                                    .getString(Global.BIZ_ID, "")
                                                                            + "_" + loginsp.getString(
                                                                            Global.GROUP_ID, "") + "___" + e.toString() + "---------------- url is " + storageReference.getDownloadUrl()));
                                                                }
                                                            }).addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                @Override
                                                                public void onSuccess(Void aVoid) {
                                                                    dataSource.open();
                                                                    dataSource.deleteImages(imgList.get(0).getId());
                                                                    // The local file is deleted only when isMoreRef
                                                                    // reports false for its path.
                                                                    if (!dataSource.isMoreRef(imgList.get(0).getImgPath())) {
                                                                        File file = new File(imgList.get(0).getImgPath());
                                                                        if (file.getAbsoluteFile().exists())
                                                                            file.getAbsoluteFile().delete();
                                                                    }


                                                                    uploadImages(context);
                                                                }
                                                            });


                                                        }


                                                    });


                                                }
                                            });
                                }


                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    // A decode failure is logged; the entry stays in the table and
                                    // the chain stops.
                                    super.onLoadFailed(e, errorDrawable);
                                    Crashlytics.logException(new Exception("Glide upload failed " + loginsp
                                            .getString(Global.BIZ_ID, "") + " , " + loginsp.getString(
                                            Global.GROUP_ID, "") + e.toString()));
                                }
                            });

                        } else {
                            // An entry whose file is missing is removed before moving on.
                            dataSource.open();
                            dataSource.deleteImages(imgList.get(0).getId());
                            dataSource.close();
                            uploadImages(context);

                        }


                    }

                }
            } catch (Exception e) {
                Crashlytics.logException(new Exception(loginsp.getString(Global.BIZ_ID,"") + " "+loginsp.getString(Global.GROUP_ID,"") + e.toString()));
            }
        }

    }

    /**
     * Same upload flow as uploadImages, except that a failed URL update or a failed decode also
     * deletes the entry so the next one can proceed. After the first item, most continuations call
     * uploadImages instead of this method.
     */
    public static void uploadAllImages(final Context context) {
        final DataSource dataSource = new DataSource(context);
        final SharedPreferences loginsp = context.getSharedPreferences(
                Global.LOGIN_SP, Context.MODE_PRIVATE);
        if (isInternetWorking(context)) {
            try {
                dataSource.close();
                dataSource.open();
                final List<Images> imgList = dataSource.getAllImages();
                if (imgList.size() > 0 && imgList.get(0).getImgPath() == null || (imgList.size() > 0 && (!new File(imgList.get(0).getImgPath()).exists() || !new File(imgList.get(0).getImgPath()).getAbsoluteFile().exists()))) {
                    dataSource.deleteImages(imgList.get(0).getId());
                    uploadImages(context);
                } else {


                    dataSource.close();
                    if (imgList.size() > 0 && imgList.get(0).getImgPath() != null) {
                        dataSource.open();
                        final ArrayList<String> refUrl = dataSource.getAllRefUrls(imgList.get(0).getId());
                        dataSource.close();
                        final String storagePath = imgList.get(0).getStoragePath();
                        // storage path without its first three segments
                        final String storageRefPath = storagePath.substring(storagePath.indexOf('/', storagePath.indexOf('/', storagePath.indexOf('/') + 1) + 1) + 1);
                        final File file = new File(imgList.get(0).getImgPath());
                        final String fileStr = imgList.get(0).getImgPath();
                        if (file.exists() || new File(fileStr).getAbsoluteFile().exists()
                                ) {

                            Glide.with(context.getApplicationContext()).load(imgList.get(0).getImgPath()).asBitmap().override(400, 500)
                                    .fitCenter().into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    File file = new File(fileStr);
                                    StorageReference storageReference = FirebaseStorage.getInstance().getReference().child(storageRefPath);
                                    storageReference.putFile(Uri.fromFile(file))
                                            .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                                @Override
                                                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {


                                                    storageReference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                                        @Override
                                                        public void onSuccess(Uri uri) {
                                                            Map<String, Object> mapImgs = new HashMap<>();
                                                            for (int i = 0; i < refUrl.size(); i++) {
                                                                if (refUrl.get(i) != null) {
                                                                    int first = refUrl.get(i).indexOf('/', refUrl.get(i).indexOf('/', refUrl.get(i).indexOf('/') + 1) + 1);
                                                                    mapImgs.put(refUrl.get(i).substring(first + 1), uri + "");
                                                                }
                                                            }
                                                            PersistentDatabase.getDatabase(context, Global.PRIMARY_DB).getReference().updateChildren(mapImgs).addOnFailureListener(new OnFailureListener() {
                                                                @Override
                                                                public void onFailure(@NonNull Exception e) {
                                                                    Crashlytics.logException(new Exception("Testing image url not updated " +
                                                                            loginsp
                                                                                    .getString(Global.BIZ_ID, "")
                                                                            + "_" + loginsp.getString(
                                                                            Global.GROUP_ID, "") + "___" + e.toString() + "---------------- url is " + storageReference.getDownloadUrl()));
                                                                    // On a failed URL update the entry is dropped and
                                                                    // this method runs again.
                                                                    dataSource.open();
                                                                    dataSource.deleteImages(imgList.get(0).getId());
                                                                    uploadAllImages(context);

                                                                }
                                                            }).addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                @Override
                                                                public void onSuccess(Void aVoid) {
                                                                    dataSource.open();
                                                                    dataSource.deleteImages(imgList.get(0).getId());
                                                                    if (!dataSource.isMoreRef(imgList.get(0).getImgPath())) {
                                                                        File file = new File(imgList.get(0).getImgPath());
                                                                        if (file.getAbsoluteFile().exists())
                                                                            file.getAbsoluteFile().delete();
                                                                    }


                                                                    uploadImages(context);
                                                                }
                                                            });


                                                        }


                                                    });


                                                }
                                            });
                                }


                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    super.onLoadFailed(e, errorDrawable);
                                    // A decode failure drops the entry and hands over to
                                    // uploadImages.
                                    dataSource.open();
                                    dataSource.deleteImages(imgList.get(0).getId());
                                    uploadImages(context);
                                    Crashlytics.logException(new Exception("Glide upload failed " + loginsp
                                            .getString(Global.BIZ_ID, "") + " , " + loginsp.getString(
                                            Global.GROUP_ID, "") + e.toString()));
                                }
                            });

                        } else {
                            dataSource.open();
                            dataSource.deleteImages(imgList.get(0).getId());
                            dataSource.close();
                            uploadImages(context);

                        }


                    } else {
                        dataSource.open();
                        dataSource.deleteImages(imgList.get(0).getId());
                        dataSource.close();
                        uploadImages(context);
                    }

                }
            } catch (Exception e) {
                Crashlytics.logException(new Exception("Img upload failed " + loginsp.getString(Global.BIZ_ID, "") + " " + loginsp.getString(Global.GROUP_ID, "") + e.toString()));
            }
        }

    }

    /**
     * Writes one visit record under every path in visitorRef with a single multi-path update, so
     * either all the paths change or none does. The caller's map is changed in place to carry
     * "app". On failure an error dialog asks for the entry to be made again.
     */
    public static void updateData(final Context context, String key, ArrayList<String> visitorRef, final HashMap<String, Object> hashMap) {
        HashMap<String, Object> updateHistoryMap = new HashMap<>();
        hashMap.put("app", Global.APP_NAME);
        for (String dbRef : visitorRef) {
            updateHistoryMap.put(dbRef + "/" + key, hashMap);
        }
        PersistentDatabase.getDatabase(context, Global.PRIMARY_DB).getReference().updateChildren(updateHistoryMap).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.getException() != null) {
                    showError(context, "Please do the entry again!", new Exception("Error while doing visitor Entry " + task.getException()));
                }
            }
        });
    }

    /**
     * Writes one field of a record under every path in visitorRef with a single multi-path update.
     * var may contain slashes, as in "vio/thr/a", to reach a nested child. A null value removes
     * the field. A null key, or an empty path list, writes nothing.
     */
    public static void setData(Context context, String key, ArrayList<String> visitorRef, String var, Object value) {

        if (key != null && !key.equals(null)) {

            HashMap<String, Object> updateItem = new HashMap<>();
            for (String url : visitorRef) {
                // Each key has the form <path>/<key>/<var>. Two paths therefore give two entries,
                // and both change together.
                updateItem.put(url + "/" + key + "/" + var, value);
            }
            if (updateItem.size() != 0) {
                PersistentDatabase.getDatabase(context, Global.PRIMARY_DB).getReference().updateChildren(updateItem).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        System.out.println("task is "+task.getException());
                    }
                });
            }
        }
    }

    /**
     * Replaces the whole node at each <path>/<key> with updateVal in one multi-path update. Any
     * existing children not in updateVal are removed, unlike setData, which sets a single field.
     */
    public static void setFDataNode(Context context, String key, ArrayList<String> visitorRef, HashMap updateVal) {

        if (key != null && !key.equals(null)) {

            HashMap<String, Object> updateItem = new HashMap<>();
            for (String url : visitorRef) {
                updateItem.put(url + "/" + key, updateVal);
            }
            if (updateItem.size() != 0) {
                PersistentDatabase.getDatabase(context, Global.PRIMARY_DB).getReference().updateChildren(updateItem).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        System.out.println("task is "+task.getException());
                    }
                });
            }
        }
    }

    /**
     * Queues a check-out whose history record was not found. It writes queue/<biz>/<group>/<key>
     * with out as now, o as the operator and typ. Note that dt holds the first of dt's month and
     * tDt holds the midnight of dt's day. Writing the same key again replaces the earlier entry.
     */
    public static void updateQueueNode(final Context context, final SharedPreferences loginSp, int updatedBy, final String typ, long dt, String key) {

        final DatabaseReference dbToUpdateQueue = PersistentDatabase.getDatabase(context, Global.PRIMARY_DB)
                .getReference("queue" + "/" + loginSp
                        .getString(Global.BIZ_ID, "") + "/"
                        + loginSp.getString(Global.GROUP_ID, ""));


        HashMap<String, Object> mapFor = new HashMap<>();
        mapFor.put("out", System.currentTimeMillis());
        mapFor.put("o", updatedBy);
        mapFor.put("typ", typ);
        mapFor.put("dt", getOnlyMonth(dt));
        mapFor.put("tDt", getOnlyDate(dt));
        HashMap<String, Object> mapTo = new HashMap<>();

        mapTo.put(key, mapFor);
        dbToUpdateQueue.updateChildren(mapTo);
    }
}
