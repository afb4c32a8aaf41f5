/*
 * Exercises the app's background work against the database: a threshold alarm that flags visitors
 * still inside, uploads from the local image queue, feedback taken on check-out, and appointments
 * synced into Room. Helpers seed data in the shape the app writes it: visit puts one form record
 * under every history node of the day, and appointment writes under appt/biz1/grp1. Each test then
 * drives the app, lets pending work finish through settle() or await(), and checks the outcome
 * with read(), which queries the same database through a single-value listener.
 */
package versionx.entryPoint.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import versionx.entryPoint.Activity.MainActivity;
import versionx.entryPoint.AppTest;
import versionx.entryPoint.Camera.CameraActivity;
import versionx.entryPoint.R;
import versionx.entryPoint.DataBase.Appointment.AppointmentDbAsync;
import versionx.entryPoint.DataBase.DataSource;
import versionx.entryPoint.Networking.ImageUploadTask;
import versionx.entryPoint.adapter.AppointmentAdapter;
import versionx.entryPoint.gettersetter.Appointment;
import versionx.entryPoint.gettersetter.Images;

/** The background jobs B1-B5: threshold alarm, image upload, host notification, feedback, appointments. */
public class BackgroundJobsTest extends AppTest {

    /**
     * Today's date from CommonMethods in millis; it picks the day's history nodes and keys the
     * threshold and appointment paths, so helpers and assertions name the same day.
     */
    private final long today = CommonMethods.getTodaysDate().getTimeInMillis();

    /** The value at a database path, read as the app reads it. */
    private Object read(String path) throws Exception {
        // The "unread" placeholder is returned when no callback arrives before settle() returns,
        // so a read that never answered cannot pass an assertNull check.
        final Object[] value = {"unread"};
        root.child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // getValue() is null for an empty path, which is what the assertNull checks on
                // missing nodes rely on.
                value[0] = snapshot.getValue();
            }

            // A cancelled read leaves the placeholder in place rather than failing the test here.
            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Runs pending work so the listener has fired before value[0] is returned.
        settle();
        return value[0];
    }

    /**
     * Wraps a value in the {"val": v} shape that form fields use; val("Ravi") gives {val=Ravi}.
     */
    private static Map<String, Object> val(Object v) {
        Map<String, Object> m = new HashMap<>();
        m.put("val", v);
        return m;
    }

    /** A visit as the entry form writes it into both history nodes. */
    private ArrayList<String> visit(String key, String nm, String mob) {
        Map<String, Object> f = new HashMap<>();
        f.put("nm", val(nm));
        f.put("mob", val(mob));
        Map<String, Object> record = new HashMap<>();
        record.put("f", f);
        record.put("in", System.currentTimeMillis());
        record.put("a", "a");
        // The same record goes under every node returned for "VI" today; callers use hist.get(0)
        // and hist.get(1), so they expect at least two nodes.
        ArrayList<String> hist = CommonMethods.getHistoryNode("VI", today, loginSp);
        for (String node : hist) {
            root.child(node + "/" + key).setValue(record);
        }
        return hist;
    }

    @Test
    public void thresholdJobAlarmsForAVisitorStillInsideOnly() throws Exception {
        // With auto-schedule on, Robolectric's AlarmManager fires alarms once the looper clock
        // passes their trigger time.
        ShadowAlarmManager.setAutoSchedule(true);
        loginSp.edit().putBoolean("thr", true).commit();
        ArrayList<String> hist = visit("v1", "Ravi", "9000000001");
        visit("v2", "Mala", "9000000002");
        visit("v3", "Arun", "9000000003");
        // Each visit gets an alarm with argument 1; the 58 s and 3 s steps below show it is
        // expected to fire between 58 and 61 seconds after scheduling.
        CommonMethods.scheduleVerseNotificationService(context, today, "v1", 1);
        CommonMethods.scheduleVerseNotificationService(context, today, "v2", 1);
        CommonMethods.scheduleVerseNotificationService(context, today, "v3", 1);
        // v2 is checked out before any alarm fires, so only v1 and v3 are still inside when the
        // job runs.
        CommonMethods.updateOutTime("v2", hist, context, 2, "9000000002", "VI", null, "" + today);
        settle();

        // At 58 seconds no service has started; three more seconds carry the clock past the
        // trigger.
        ShadowLooper.idleMainLooper(58, TimeUnit.SECONDS);
        assertNull(shadowOf((android.app.Application) context).getNextStartedService());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // the running service gets the three jobs before any of their reads is answered
        AlarmJobService service = Robolectric.buildService(AlarmJobService.class).create().get();
        Intent started;
        for (int id = 1; (started = shadowOf((android.app.Application) context).getNextStartedService()) != null; id++) {
            service.onStartCommand(started, 0, id);
        }
        assertFalse(shadowOf(service).isStoppedBySelf());
        settle();
        assertTrue(shadowOf(service).isStoppedBySelf());

        // v1 and v3 get a vio/thr/a flag in the second history node and a named threshold entry;
        // v2 gets neither.
        assertEquals(true, read(hist.get(1) + "/v1/vio/thr/a"));
        assertEquals("Ravi", read("threshold/biz1/grp1/" + today + "/v1/nm"));
        assertEquals(true, read(hist.get(1) + "/v3/vio/thr/a"));
        assertEquals("Arun", read("threshold/biz1/grp1/" + today + "/v3/nm"));
        assertNull(read(hist.get(0) + "/v2/vio"));
        assertNull(read("threshold/biz1/grp1/" + today + "/v2"));
    }

    /** Waits for work on other threads (Glide, the upload copy) until the path holds a value. */
    private Object await(String path) throws Exception {
        // Polls up to 100 times at 50 ms, about five seconds, then reads once more; null means the
        // value never arrived.
        for (int i = 0; i < 100 && read(path) == null; i++) {
            Thread.sleep(50);
        }
        return read(path);
    }

    private File photo(String name) throws Exception {
        // Where the app's camera paths put photos.
        File file = new File(Environment.getExternalStorageDirectory(), "Entry/Images/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40x50 JPEG at quality 90 gives a real image file for the upload path to read.
            Bitmap.createBitmap(40, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void queuedImageIsUploadedOnSyncImgAndItsUrlReplacesThePath() throws Exception {
        ArrayList<String> hist = visit("v1", "Ravi", "9000000001");
        File file = photo("v1.jpg");
        Images img = new Images();
        img.setRef("v1");
        img.setMob("9000000001");
        img.setImgPath(file.getPath());
        img.setStoragePath("" + FirebaseStorage.getInstance().getReference("biz1/grp1/f/visitor/v1.jpg"));
        // Two database locations, one per history node, are to receive the URL; the third slot is
        // null.
        img.setPathRef(new ArrayList<>(Arrays.asList("" + root.child(hist.get(0) + "/v1/f/img/val/7/val"),
                "" + root.child(hist.get(1) + "/v1/f/img/val/7/val"), null)));
        DataSource dataSource = new DataSource(context);
        dataSource.open();
        dataSource.addImage(img);
        // The syncImg flag on the device node is expected to trigger the upload once MainActivity
        // starts, and to be reset to false afterwards.
        root.child("device/biz1/" + Global.APP_NAME + "/dev1/syncImg").setValue(true);

        startMain();
        // Both history nodes must end up with the same URL, whose path names an existing file,
        // while the local photo and its queue row are gone.
        String url = (String) await(hist.get(1) + "/v1/f/img/val/7/val");
        assertEquals(url, read(hist.get(0) + "/v1/f/img/val/7/val"));
        assertTrue(new File(Uri.parse(url).getPath()).isFile());
        assertFalse(file.exists());
        dataSource.open();
        assertEquals(0, dataSource.getAllImages().size());
        assertEquals(false, read("device/biz1/" + Global.APP_NAME + "/dev1/syncImg"));
    }

    @Test
    public void uploadTaskSkipsAMissingPhotoThenUploadsTheNextImage() throws Exception {
        ArrayList<String> hist = visit("v1", "Ravi", "9000000001");
        File file = photo("v1.jpg");
        DataSource dataSource = new DataSource(context);
        dataSource.open();
        // the newest row, taken first, names a photo that is gone
        for (File f : new File[]{file, new File(file.getParent(), "gone.jpg")}) {
            Images img = new Images();
            img.setImgPath(f.getPath());
            img.setStoragePath("" + FirebaseStorage.getInstance().getReference("biz1/grp1/f/visitor/" + f.getName()));
            img.setPathRef(new ArrayList<>(Arrays.asList("" + root.child(hist.get(0) + "/v1/f/img/val/7/val"))));
            dataSource.addImage(img);
        }
        // execute() runs the upload on a worker thread while the test keeps the main looper
        // turning.
        new ImageUploadTask(context).execute();
        // the task waits on its thread for the upload's callbacks, which the main looper runs
        for (int i = 0; i < 100 && dataSource.getAllImages().size() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Only v1.jpg was uploaded, so the URL ends with its storage path; the missing photo's row
        // is dropped without blocking it.
        assertTrue(((String) await(hist.get(0) + "/v1/f/img/val/7/val")).endsWith("biz1/grp1/f/visitor/v1.jpg"));
        assertEquals(0, dataSource.getAllImages().size());
    }

    /**
     * A form-field definition: nm is the label, typ the field type, req whether an answer is
     * mandatory.
     */
    private static Map<String, Object> field(String nm, String typ, boolean req) {
        Map<String, Object> m = new HashMap<>();
        m.put("nm", nm);
        m.put("typ", typ);
        m.put("req", req);
        return m;
    }

    /** Taps the photo slot and picks an item of the menu it shows. */
    private void photoMenu(FeedBack feedback, View slot, int item) throws Exception {
        slot.performClick();
        // A separate menu inflated from the same resource supplies a MenuItem with the wanted id,
        // which is passed straight to the fragment's handler.
        PopupMenu menu = new PopupMenu(slot.getContext(), slot);
        menu.inflate(R.menu.photo_menu);
        feedback.onMenuItemClick(menu.getMenu().findItem(item));
        settle();
    }

    /** The camera's answer: a photo at the path the slot asked for. */
    private String takePhoto(MainActivity main, FeedBack feedback, View slot) throws Exception {
        photoMenu(feedback, slot, R.id.action_take_photo);
        // The take-photo item starts CameraActivity for a result with a "path" extra; the test
        // writes a photo under that file name and answers RESULT_OK with the same path.
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        String path = camera.getStringExtra("path");
        photo(new File(path).getName());
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("path", path));
        settle();
        return path;
    }

    @Test
    public void checkOutOpensFeedbackWhoseAnswersAndPhotoAreSubmitted() throws Exception {
        // The form: Name, a required text field; Mobile, an optional number; Rating, a required
        // radio group with o1 Good and o2 Poor; Photo, an optional image. The masterData flag fb
        // is set to true.
        Map<String, Object> fields = new HashMap<>();
        fields.put("nm", field("Name", "tb", true));
        fields.put("mob", field("Mobile", "num", false));
        Map<String, Object> rate = field("Rating", "rb", true);
        Map<String, Object> opt = new HashMap<>();
        opt.put("o1", "Good");
        opt.put("o2", "Poor");
        rate.put("opt", opt);
        fields.put("rate", rate);
        fields.put("ph", field("Photo", "img", false));
        root.child("field/biz1/grp1/mods/feedback").setValue(fields);
        root.child("masterData/biz1/grp1/visitor/fb").setValue(true);
        ArrayList<String> hist = visit("v1", "Ravi", "9000000001");
        MainActivity main = startMain().get();

        // Simulates scanning the QR text "#VI|v1|<today>" through the ZXing request code; this
        // checks v1 out and shows the fragment tagged "feedback".
        shadowOf(main).callOnActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "#VI|v1|" + today));
        settle();
        assertTrue(read(hist.get(0) + "/v1/out") instanceof Long);
        FeedBack feedback = (FeedBack) main.getFragmentManager().findFragmentByTag("feedback");
        View form = feedback.getView();
        LinearLayout list = form.findViewById(R.id.feedback_custom_fields);
        View slot = null;
        EditText name = null;
        RadioButton good = null;
        // The loop keeps the last match of each kind: the tagged ImageView is the photo slot, and
        // the Good radio button is found by its text.
        for (View v : list.getTouchables()) {
            if (v instanceof ImageView && v.getTag() != null) slot = v;
            if (v instanceof EditText) name = (EditText) v;
            if (v instanceof RadioButton && ((RadioButton) v).getText().toString().equals("Good")) good = (RadioButton) v;
        }
        assertEquals("Ravi", name.getText().toString());

        // Submitting while the required Rating is unanswered shows a toast and writes nothing
        // under feedback.
        form.findViewById(R.id.btn_feed_submit).performClick();
        assertEquals("Please enter mandatory fields!", ShadowToast.getTextOfLatestToast());
        assertNull(read("feedback/biz1/grp1"));

        // Takes a photo, opens its zoom dialog and taps it, removes the photo, which deletes the
        // file, then takes a second photo, which the submission carries.
        String first = takePhoto(main, feedback, slot);
        photoMenu(feedback, slot, R.id.action_zoom_photo);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.zoomed_img).performClick();
        photoMenu(feedback, slot, R.id.action_remove);
        assertFalse(new File(first).exists());
        takePhoto(main, feedback, slot);

        good.setChecked(true);
        form.findViewById(R.id.btn_feed_submit).performClick();
        settle();
        // Feedback is stored under the first day of the month and then the visit key; the photo's
        // storage name is the visit key plus the field key, giving v1_ph.jpg.
        String feed = "feedback/biz1/grp1/" + CommonMethods.getFirstDayOfMonth().getTimeInMillis() + "/v1";
        assertEquals("Good", read(feed + "/rate/val/o1"));
        assertEquals("Ravi", read(feed + "/nm"));
        assertEquals("9000000001", read(feed + "/mob"));
        assertEquals("v1", read(feed + "/hisKey"));
        assertTrue(((String) await(feed + "/ph/val")).endsWith("biz1/grp1/feedback/v1_ph.jpg"));
    }

    /**
     * An appointment with one host under "h"+key, lasting an hour (totm = frtm + 3600000), with
     * mobDt set to the mobile, an underscore and today.
     */
    private void appointment(String key, String nm, String host, long from) {
        Map<String, Object> hosts = new HashMap<>();
        hosts.put("h" + key, val(host));
        Map<String, Object> f = new HashMap<>();
        f.put("nm", val(nm));
        f.put("mob", val("9000000003"));
        f.put("frtm", val(from));
        f.put("totm", val(from + 3600000L));
        f.put("host", val(hosts));
        Map<String, Object> appt = new HashMap<>();
        appt.put("mobDt", "9000000003_" + today);
        appt.put("f", f);
        root.child("appt/biz1/grp1/" + key).setValue(appt);
    }

    /** Today's appointments as Room holds them, by id (Room outlives a test, so others' rows may be there). */
    private Map<String, Appointment> todaysAppointments() throws Exception {
        final Map<String, Appointment> result = new HashMap<>();
        // A GETALL query whose listener indexes the rows by id; settle() lets it finish before the
        // map is returned.
        AppointmentDbAsync query = new AppointmentDbAsync(context, "GETALL");
        query.setAsyncListner((list, message) -> {
            for (Appointment a : list) result.put(a.getId(), a);
        });
        query.execute();
        settle();
        return result;
    }

    @Test
    public void appointmentsReachRoomAndShowInTheAppointmentList() throws Exception {
        // a1 starts ten hours after today and a2 fifteen; a1's row later shows its host and the
        // time 10:00 AM.
        appointment("a1", "Kiran", "Asha Rao", today + 10 * 3600000L);
        appointment("a2", "Kiran", "Vik Das", today + 15 * 3600000L);
        startMain();
        Map<String, Appointment> rows = todaysAppointments();
        assertTrue(rows.containsKey("a1") && rows.containsKey("a2"));

        // Removing a2 and renaming a1 in the database must reach Room while the app runs.
        root.child("appt/biz1/grp1/a2").removeValue();
        root.child("appt/biz1/grp1/a1/f/nm/val").setValue("Kiran K");
        settle();
        rows = todaysAppointments();
        assertFalse(rows.containsKey("a2"));
        assertEquals("Kiran K", rows.get("a1").getNm());

        AppointmentAdapter adapter = new AppointmentAdapter(context, new ArrayList<>(Arrays.asList(rows.get("a1"))));
        // A plain LinearLayout is enough as the parent, with view type 0.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new LinearLayout(context), 0);
        adapter.onBindViewHolder((AppointmentAdapter.MyViewHolder) row, 0);
        assertEquals("Asha Rao", ((TextView) row.itemView.findViewById(R.id.appt_nm)).getText().toString());
        assertEquals("10:00 AM", ((TextView) row.itemView.findViewById(R.id.appt_dt)).getText().toString());
    }
}
