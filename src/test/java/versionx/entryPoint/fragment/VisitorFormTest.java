/*
 * Robolectric tests for the ENTRY form (VisitorForm) inside MainActivity's HomeFragment, run
 * against the sample business biz1/grp1. Each test seeds nodes under root and then calls start(),
 * which sets the shared main and form fields. Every field helper, save and photo depends on those
 * fields, so start() must run first. Fields are found by their custom-field id and driven as a
 * user would. Results are checked by reading database paths back with read, and dialogs are driven
 * through their views. The tests cover walk-ins, returning visitors, pass holders, appointments, a
 * required photo, and refusals.
 */
package versionx.entryPoint.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import versionx.entryPoint.Activity.MainActivity;
import versionx.entryPoint.AppTest;
import versionx.entryPoint.DataBase.DataSource;
import versionx.entryPoint.Util.CommonMethods;
import versionx.entryPoint.Util.Global;

/** Jobs E1-E6: the ENTRY tab of the signed-in main screen, on the sample business. */
public class VisitorFormTest extends AppTest {

    MainActivity main;
    VisitorForm form;
    /**
     * Computed once, when the test object is built, so a test that changes the default time zone
     * must call getTodaysDate again instead of using this value.
     */
    final long today = CommonMethods.getTodaysDate().getTimeInMillis();

    VisitorForm start() throws Exception {
        main = startMain().get();
        // The form is page 0 of the HomeFragment's pager adapter; if no HomeFragment is attached,
        // form keeps its previous value.
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) form = (VisitorForm) ((HomeFragment) f).viewPagerAdapter.getFragment(0);
        }
        return form;
    }

    EditText text(String id) {
        // The ids used here are mob, nm, host, p and veh; the cast fails for a field whose view is
        // not an EditText.
        return (EditText) form.customFieldUI.getField(id).getFieldView();
    }

    void type(String id, String value) throws Exception {
        text(id).setText(value);
        settle();
    }

    /**
     * Types into a drop-down field and taps the first suggestion. On a device the list filters
     * again for the tapped text only after the tap is handled; Robolectric filters at once, so
     * the tap is made with filtering held off.
     */
    void pick(String id, String typed) throws Exception {
        AutoCompleteTextView box = (AutoCompleteTextView) text(id);
        box.setText(typed);
        settle();
        // The old threshold is saved so it can be put back; while it is Integer.MAX_VALUE, no text
        // length reaches it, so setText starts no filtering.
        int threshold = box.getThreshold();
        box.setThreshold(Integer.MAX_VALUE);
        // Puts in exactly the text a tap on suggestion 0 would, via the filter's
        // convertResultToString.
        box.setText(((android.widget.Filterable) box.getAdapter()).getFilter().convertResultToString(box.getAdapter().getItem(0)));
        // The listener gets a null parent and view, so this works only if the form's handler uses
        // just the position.
        box.getOnItemClickListener().onItemClick(null, null, 0, 0);
        box.setThreshold(threshold);
        settle();
    }

    void save() throws Exception {
        form.btn_save.performClick();
        settle();
    }

    Object read(String path) throws Exception {
        // A one-element array lets the anonymous listener hand back the value; it stays null when
        // the node is absent or the read is cancelled.
        Object[] value = new Object[1];
        root.child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) { value[0] = s.getValue(); }
            public void onCancelled(DatabaseError e) { }
        });
        settle();
        return value[0];
    }

    Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        // Keys and values alternate, so an odd-length list throws ArrayIndexOutOfBoundsException,
        // and a repeated key keeps its last value.
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    Map<String, Object> f(String nm, String mob) {
        // Each form field is stored as a node with its value under "val".
        return map("nm", map("val", nm), "mob", map("val", mob));
    }

    /** The last entry made (its id) at visitor/biz1/grp1/<mob4>/<mob>/ref/id. */
    String entryOf(String mob) throws Exception {
        // Profiles are bucketed by the mobile's first four digits, for example 9123456780 maps to
        // visitor/biz1/grp1/9123/9123456780/ref/id; a mobile shorter than four characters throws.
        return (String) read("visitor/biz1/grp1/" + mob.substring(0, 4) + "/" + mob + "/ref/id");
    }

    /** The camera app answers the activity that started it: a small JPEG at the "path" extra. */
    void photo(Activity host) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // The host first starts its own camera screen for a result. That screen is built from the
        // intent's class name, and it in turn starts the capture intent read below.
        Activity camera = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class), started.intent).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        // The capture intent carries the output file in MediaStore.EXTRA_OUTPUT, and the fake
        // photo must exist there before RESULT_OK is sent.
        File jpeg = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        jpeg.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            // A 40×50 bitmap is compressed as a JPEG at quality 90, which gives a real decodable
            // image file.
            Bitmap.createBitmap(40, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, new Intent());
        // Passes the camera screen's own result up to the host in the order a device would: the
        // capture first, then the camera screen.
        shadowOf(host).receiveResult(started.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        glide();
    }

    /** Lets Glide's own threads finish a load and its callback run. */
    void glide() throws Exception {
        // Twenty rounds, each with a 100 ms sleep, give the loader threads about two seconds of
        // wall time.
        for (int i = 0; i < 20; i++) {
            settle();
            Thread.sleep(100);
        }
    }

    @Test
    public void e1RegisterWalkInVisitors() throws Exception {
        // A purpose p2 with a thr value, the thr and con flags, and a Vehicle field of type tb so
        // that the veh field exists on the form.
        root.child("purpose/biz1/grp1/p2").setValue(map("nm", "Interview", "thr", 30));
        root.child("masterData/biz1/grp1/visitor/thr").setValue(true);
        root.child("deviceSetting/biz1/grp1/con").setValue(true);
        root.child("collectParams/biz1/grp1/visitor/fids/veh").setValue(map("nm", "Vehicle", "typ", "tb", "o", 6));
        start();

        // Save: a walk-in with a photo and a vehicle, a purpose with a threshold
        type("mob", "9123456780");
        type("veh", "KA01AB1234");
        form.customFieldUI.getField("img").getFieldView().performClick();
        photo(main);
        type("nm", "Ravi Kumar");
        pick("host", "Ash");
        pick("p", "Int");
        // With no ntfy node for the host, the button reads Save; it reads Confirm once the host's
        // ntfy node exists.
        assertEquals("Save", form.btn_save.getText().toString());
        save();
        String id = entryOf("9123456780");
        assertNotNull(id);
        String day = "sync/visitorHistory/biz1/grp1/" + today + "/" + id;
        assertEquals("a", read(day + "/a"));
        assertEquals("Asha Rao", read(day + "/f/host/val/h1/val"));
        assertEquals("Interview", read(day + "/f/p/val/p2/val"));
        // The monthly history is keyed by the first day of the month, while the sync node is keyed
        // by today.
        assertEquals("Ravi Kumar", read("visitorHistory/biz1/grp1/" + CommonMethods.getFirstDayOfMonth().getTimeInMillis() + "/" + id + "/f/nm/val"));
        assertEquals(1, shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        // A saved entry clears the form, so the next visitor starts from an empty mobile field.
        assertEquals("", text("mob").getText().toString());
        // the photo went through the upload queue to storage
        glide();
        assertTrue(read(day + "/f/img/val").toString().contains(id + ".jpg"));
        assertEquals("9123456780", read("vehicleProfile/biz1/grp1/KA01AB1234/mob"));
        assertTrue(read("vehicleProfile/biz1/grp1/KA01AB1234/pImg").toString().contains(id + ".jpg"));

        // Confirm: the host's ntfy node asks for it; offline, the guard is told so
        root.child(Global.CAST_NODE + "/9876/9876543210/ntfy").setValue(map("tkns", map("vx", map("t1", "tok")), "viC", true, "vi", true));
        // With no active network the device counts as offline, which is what makes the no-internet
        // toast appear.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        type("mob", "9000011111");
        type("nm", "Meena");
        pick("host", "Ash");
        assertEquals("Confirm", form.btn_save.getText().toString());
        save();
        String waiting = entryOf("9000011111");
        assertEquals("wait", read("sync/visitorHistory/biz1/grp1/" + today + "/" + waiting + "/a"));
        assertEquals("w", read(Global.CAST_NODE + "/9876/9876543210/biz1/grp1/viz/" + waiting + "/typ"));
        assertEquals("wait", read("wait/biz1/grp1/" + waiting + "/a"));
        assertEquals(Global.NO_INTERNET_MSG, ShadowToast.getTextOfLatestToast());

        // an entry made west of UTC keeps its zone offset with one sign
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("GMT-05:00"));
        try {
            type("mob", "9000022222");
            type("nm", "Arun");
            pick("host", "Ash");
            save();
            // GMT-05:00 is −5 × 60 = −300 minutes, stored as the string "-300", and today's key is
            // recomputed because the zone changed.
            assertEquals("-300", read("sync/visitorHistory/biz1/grp1/" + CommonMethods.getTodaysDate().getTimeInMillis() + "/" + entryOf("9000022222") + "/tz"));
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

    /**
     * The path of one entry in today's sync history.
     */
    String day(String id) {
        return "sync/visitorHistory/biz1/grp1/" + today + "/" + id;
    }

    Map<String, Object> profile(String nm, String mob, Object... more) {
        // Every profile gets the same host h1 (Asha Rao) and purpose p1 (Meeting). Extra pairs go
        // at the node's top level, and f is put last, so an f in more is replaced.
        Map<String, Object> f = f(nm, mob);
        f.put("host", map("val", map("h1", map("val", "Asha Rao", "mob", "9876543210"))));
        f.put("p", map("val", map("p1", map("val", "Meeting"))));
        Map<String, Object> node = map(more);
        node.put("f", f);
        return node;
    }

    /** The dialog now showing. */
    android.app.Dialog dialog() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Fails the test if the latest dialog has been dismissed.
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void e2ReturningVisitors() throws Exception {
        String v = "visitor/biz1/grp1/9222/";
        // Sunil's last ref is far in the past with state o, while Ina's is state in from 30
        // seconds ago, so her existing id in1 is expected to be written again.
        root.child(v + "9222000001").setValue(profile("Sunil", "9222000001", "typ", "VI", "ref", map("a", "o", "dt", 1L, "id", "old1")));
        root.child(v + "9222000002").setValue(profile("Inside Ina", "9222000002", "typ", "VI", "ref", map("a", "in", "dt", System.currentTimeMillis() - 30000, "id", "in1")));
        root.child(v + "9222000003").setValue(profile("Barred Bob", "9222000003", "typ", "VI", "block", true));
        root.child(v + "9222000004").setValue(profile("Denied Dan", "9222000004", "typ", "VI", "allow", false));
        start();

        type("mob", "9222000001");
        assertEquals("Sunil", text("nm").getText().toString());
        assertEquals("Asha Rao", text("host").getText().toString());
        assertEquals("Meeting", text("p").getText().toString());
        save();
        String id = entryOf("9222000001");
        assertEquals("Sunil", read(day(id) + "/f/nm/val"));
        assertEquals("Meeting", read(day(id) + "/f/p/val/p1/val"));
        // No fst node is written for a visitor who already has a profile.
        assertNull(read(day(id) + "/fst"));

        // still inside (in within two minutes): the same entry is written again
        type("mob", "9222000002");
        save();
        assertEquals("Inside Ina", read(day("in1") + "/f/nm/val"));

        // blocked: the dialog says so, and OK discards the entry
        type("mob", "9222000003");
        assertEquals("Blocked", title());
        ok();
        // After OK on the blocked dialog, no ref is written and the mobile field is cleared.
        assertNull(read(v + "9222000003/ref"));
        assertEquals("", text("mob").getText().toString());

        // allow set to false blocks too
        type("mob", "9222000004");
        assertEquals("Blocked", title());
        ok();
        assertNull(read(v + "9222000004/ref"));
    }

    @Test
    public void e5PhotoCompletesTheEntry() throws Exception {
        // Makes the img field required, so an entry cannot finish without a photo.
        root.child("collectParams/biz1/grp1/visitor/fids/img/req").setValue(true);
        start();

        // the photo taken last completes a filled form
        type("mob", "9333000001");
        type("nm", "Kiran");
        pick("host", "Ash");
        form.customFieldUI.getField("img").getFieldView().performClick();
        photo(main);
        // The toast comes from the photo's result alone; save is never pressed in this part.
        assertTrue(ShadowToast.showedToast("Successfully checked in!"));
        String id = entryOf("9333000001");
        assertEquals(true, read(day(id) + "/img"));

        // Save without the required photo opens the camera from the form; its photo finishes the entry
        type("mob", "9333000002");
        type("nm", "Latha");
        pick("host", "Ash");
        save();
        // Save with the photo missing writes no ref yet and opens the camera, which the following
        // photo call answers.
        assertNull(entryOf("9333000002"));
        photo(main);
        assertEquals(true, read(day(entryOf("9333000002")) + "/img"));
    }

    @Test
    public void e6ChoicesClearAndRefusals() throws Exception {
        root.child("masterData/biz1/grp1/visitor/rel").setValue(true);
        // The mobile's profile type is PA, and parent pa1 holds a relation keyed by the relative's
        // mobile 9555000002.
        root.child("visitor/biz1/grp1/9555/9555000001/typ").setValue("PA");
        root.child("parent/biz1/grp1/pa1").setValue(profile("Father Fred", "9555000001",
                "rel", map("9555000002", map("f", map("rel", map("val", "Uncle"), "nm", map("val", "Raju"))))));
        start();

        // empty required fields and a short mobile are refused
        save();
        assertEquals("Can't be blank", text("nm").getError().toString());
        // A five-digit mobile passes the other checks here but must not create a profile node.
        type("mob", "95550");
        type("nm", "Short");
        pick("host", "Ash");
        save();
        assertNull(read("visitor/biz1/grp1/9555/95550"));

        // clear asks first
        form.iv_clear_data.performClick();
        ((androidx.appcompat.app.AlertDialog) dialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("", text("nm").getText().toString());

        // a parent's relation picked in the parent / relation dialog is saved as a visitor
        type("mob", "9555000001");
        androidx.viewpager.widget.ViewPager pager = dialog().findViewById(versionx.entryPoint.R.id.parent_rel_viewPager);
        // Page 0's arrow moves the dialog's pager to page 1, whose OK saves the relation as the
        // visitor.
        pager.getChildAt(0).findViewById(versionx.entryPoint.R.id.arrow_right).performClick();
        settle();
        pager.getChildAt(1).findViewById(versionx.entryPoint.R.id.par_rel_ok).performClick();
        settle();
        String id = entryOf("9555000002");
        assertEquals("Raju", read(day(id) + "/f/nm/val"));
        // The entry is filed under the relative's mobile and records the parent's id under pa.
        assertEquals("pa1", read(day(id) + "/pa"));

        // a host from the list and a purpose typed freely (id "0")
        type("mob", "9555000009");
        type("nm", "Walk In");
        pick("host", "Ash");
        // Typed directly, without picking a suggestion, so the purpose has no list id and is
        // stored under id 0.
        text("p").setText("Delivery");
        save();
        assertEquals("Delivery", read(day(entryOf("9555000009")) + "/f/p/val/0/val"));
    }

    void ok() throws Exception {
        // Both helpers act on the allow/block dialog, which must be showing.
        dialog().findViewById(versionx.entryPoint.R.id.ok_allow_block).performClick();
        settle();
    }

    String title() {
        return ((android.widget.TextView) dialog().findViewById(versionx.entryPoint.R.id.dialog_allow_block_title)).getText().toString();
    }

    @Test
    public void e3PassHolders() throws Exception {
        long now = System.currentTimeMillis();
        String v = "visitor/biz1/grp1/9444/";
        // Three staff passes of type ST and one helper of type HLP, each with a typ under the
        // mobile's bucket.
        for (String m : new String[]{"9444000001", "9444000002", "9444000003"}) root.child(v + m + "/typ").setValue("ST");
        root.child(v + "9444000004/typ").setValue("HLP");
        root.child("access/biz1/grp1/st1").setValue(profile("Staff Sam", "9444000001"));
        // st2 has a duty entry d1 for today, and st3 has act false.
        root.child("access/biz1/grp1/st2").setValue(profile("Duty Dev", "9444000002", "duty", map("" + today, map("d1", map("rsn", "bank")))));
        root.child("access/biz1/grp1/st3").setValue(profile("Old Oscar", "9444000003", "act", false));
        // The helper has been inside for ten minutes with three belongings; two of them carry
        // audio, and each has bId, rNm and aptNo.
        root.child("helper/biz1/grp1/hl1").setValue(profile("Help Hema", "9444000004", "ref", map("a", "in", "dt", now - 600000, "id", "hin"),
                "bl", map("" + today, map("r1", map("bId", "b1", "rNm", "Owner", "aptNo", "A1"),
                        "r2", map("bId", "b2", "rNm", "Tenant", "aptNo", "A2", "audio", "http://audio/a2.mp3"),
                        "r3", map("bId", "b3", "rNm", "Guest", "aptNo", "A3", "audio", "http://audio/a3.mp3")))));
        for (String a : new String[]{"http://audio/a2.mp3", "http://audio/a3.mp3"}) {
            // A 60000 ms duration is registered for each audio address so the shadow players
            // accept those data sources.
            ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(a), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        // The helper's in-time is also written to its history node, at the path returned by
        // getHistoryNode for that day.
        root.child(CommonMethods.getHistoryNode("HLP", CommonMethods.getOnlyDate(now - 600000), loginSp).get(0) + "/hin/in").setValue(now - 600000);
        start();
        HomeFragment home = (HomeFragment) form.getParentFragment();

        // staff by mobile: in
        type("mob", "9444000001");
        assertEquals("Staff", title());
        ok();
        String id = (String) read("access/biz1/grp1/st1/ref/id");
        assertEquals("in", read("access/biz1/grp1/st1/ref/a"));
        assertEquals("Staff Sam", read("sync/accessHistory/biz1/grp1/" + today + "/" + id + "/f/nm/val"));

        // the same pass scanned later: out
        root.child("access/biz1/grp1/st1/ref/dt").setValue(now - 300000);
        DataSnapshot[] pass = new DataSnapshot[1];
        root.child("access/biz1/grp1/st1").addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) { pass[0] = s; }
            public void onCancelled(DatabaseError e) { }
        });
        settle();
        // updateStaffDetails is called with the pass snapshot instead of a scan.
        home.updateStaffDetails("9444000001", "", 3, pass[0], "ST");
        settle();
        ok();
        assertEquals("o", read("access/biz1/grp1/st1/ref/a"));

        // duty today: the permission dialog, going out
        type("mob", "9444000002");
        dialog().findViewById(versionx.entryPoint.R.id.gng_out_btn).performClick();
        settle();
        assertEquals("o", read("access/biz1/grp1/st2/duty/" + today + "/d1/ref/a"));
        // Going out closes duty d1 and marks the open permission d1 as false.
        assertEquals(false, read("permission/biz1/grp1/open/d1/a"));

        // an expired pass
        type("mob", "9444000003");
        assertEquals("Pass Expired!", ((android.widget.TextView) dialog().findViewById(versionx.entryPoint.R.id.dialog_title)).getText().toString());
        // An expired pass shows its dialog and writes no ref.
        assertNull(read("access/biz1/grp1/st3/ref"));

        // a helper inside with belongings: paged to the third and back, the second page plays its
        // own audio; checked out on saving them, and every page's player is let go
        type("mob", "9444000004");
        androidx.viewpager.widget.ViewPager pages = dialog().findViewById(versionx.entryPoint.R.id.belongings_viewPager);
        // Visiting pages 1, 2 and back to 1 makes the pager build the later pages, so their
        // players exist before the check.
        for (int i : new int[]{1, 2, 1}) {
            pages.setCurrentItem(i, false);
            settle();
        }
        for (int i = 0; i < pages.getChildCount(); i++) {
            // A page is found by its aptNo-rNm label rather than by child index, because the
            // pager's child order need not match page order.
            if (((android.widget.TextView) pages.getChildAt(i).findViewById(versionx.entryPoint.R.id.tv_typ)).getText().toString().equals("A2-Tenant")) {
                pages.getChildAt(i).findViewById(versionx.entryPoint.R.id.playBtn).performClick();
            }
        }
        // The adapter keeps its players in a private mediaplayer list, read here through
        // reflection.
        java.lang.reflect.Field field = form.adapter.getClass().getDeclaredField("mediaplayer");
        field.setAccessible(true);
        java.util.List<MediaPlayer> players = (java.util.List<MediaPlayer>) field.get(form.adapter);
        java.util.List<Object> playing = new java.util.ArrayList<>();
        for (MediaPlayer p : players) {
            if (shadowOf(p).getState() == ShadowMediaPlayer.State.STARTED) playing.add(shadowOf(p).getDataSource());
        }
        // Only the player of the page whose play button was pressed, with address a2, may be in
        // STARTED.
        assertEquals(java.util.Arrays.asList(org.robolectric.shadows.util.DataSource.toDataSource("http://audio/a2.mp3")), playing);
        dialog().findViewById(versionx.entryPoint.R.id.iv_bl_save).performClick();
        settle();
        // Saving the belongings must take every page's player to END.
        for (MediaPlayer p : players) assertEquals(ShadowMediaPlayer.State.END, shadowOf(p).getState());
        assertNotNull(read("belonging/biz1/grp1/r1/b1/eDt"));
        assertNull(read("helper/biz1/grp1/hl1/bl"));
        assertEquals("o", read("helper/biz1/grp1/hl1/ref/a"));
    }

    /** Opens today's two appointments of a mobile, ticks both and presses Done. */
    void checkInBoth(HomeFragment home, String mob) throws Exception {
        // The appointments are opened by their mobile_day key, the same form as the mobDt value
        // set in appointment().
        home.updateAppointment(mob + "_" + today, 3);
        settle();
        androidx.recyclerview.widget.RecyclerView rows = dialog().findViewById(versionx.entryPoint.R.id.appt_recycleview);
        // The first two rows must already be laid out; each checkbox is ticked before Done is
        // pressed.
        for (int i = 0; i < 2; i++) rows.getChildAt(i).findViewById(versionx.entryPoint.R.id.appt_checkbox).performClick();
        dialog().findViewById(versionx.entryPoint.R.id.appt_btn_done).performClick();
    }

    Map<String, Object> appointment(String nm, String mob) {
        long now = System.currentTimeMillis();
        Map<String, Object> node = profile(nm, mob);
        ((Map<String, Object>) node.get("f")).put("frtm", map("val", now - 3600000));
        ((Map<String, Object>) node.get("f")).put("totm", map("val", now + 3600000));
        node.put("mobDt", mob + "_" + today);
        return node;
    }

    @Test
    public void e4Appointments() throws Exception {
        String appt = "appt/biz1/grp1/";
        Map<String, Object> anu = appointment("Anu", "9666000001");
        ((Map<String, Object>) anu.get("f")).put("audio", map("val", map("au1", map("val", "file:///anu.mp3"))));
        root.child(appt + "a1").setValue(anu);
        Map<String, Object> bina = appointment("Bina", "9666000002");
        ((Map<String, Object>) bina.get("f")).remove("host");
        root.child(appt + "a2").setValue(bina);
        root.child(appt + "a3").setValue(appointment("Chitra", "9666000003"));
        // Two appointments each for Chitra and Devi share a mobile and day, so one check-in covers
        // both rows.
        root.child(appt + "a4").setValue(appointment("Chitra", "9666000003"));
        root.child(appt + "a5").setValue(appointment("Devi", "9666000004"));
        root.child(appt + "a6").setValue(appointment("Devi", "9666000004"));
        // the appointment dialog's player is given no audio; the device's player refuses ""
        org.robolectric.shadows.ShadowMediaPlayer.addException(org.robolectric.shadows.util.DataSource.toDataSource(""), new java.io.IOException("no audio"));
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource("file:///anu.mp3"), new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        java.util.List<org.robolectric.shadows.ShadowMediaPlayer> players = new java.util.ArrayList<>();
        // Each new player's shadow is collected in creation order, so the first element is the
        // player of the first appointment dialog.
        org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Anu's profile links appointment a1 under today's day, which is how typing her mobile
        // finds it.
        root.child("visitor/biz1/grp1/9666/9666000001").setValue(map("typ", "VI", "appt", map("" + CommonMethods.getTodaysDay(), map("a1", true))));
        start();
        HomeFragment home = (HomeFragment) form.getParentFragment();

        // today's appointment for a typed mobile: allowed
        type("mob", "9666000001");
        dialog().findViewById(versionx.entryPoint.R.id.appt_allow).performClick();
        settle();
        String id = entryOf("9666000001");
        assertEquals(true, read(day(id) + "/appt"));
        // Allowing the appointment writes the entry with appt true and removes the appointment
        // node.
        assertNull(read(appt + "a1"));
        assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END, players.get(0).getState());

        // opened by its key, with no audio and no host: not allowed
        home.updateAppointment("a2", 1);
        settle();
        // With no audio the player area is hidden, and with no host the text ends at "meet ".
        assertEquals(android.view.View.GONE, dialog().findViewById(versionx.entryPoint.R.id.dialog_player_layout).getVisibility());
        assertEquals("Let Bina come in and meet ", ((android.widget.TextView) dialog().findViewById(versionx.entryPoint.R.id.appointment_text)).getText().toString());
        dialog().findViewById(versionx.entryPoint.R.id.appt_not_allow).performClick();
        settle();
        assertNull(read(appt + "a2"));
        assertNull(entryOf("9666000002"));

        // two for one mobile and day, checked in at once: without a photo, then with one
        checkInBoth(home, "9666000004");
        // The main looper is idled one second, so posts delayed up to that point run before the
        // loader threads get their time.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        glide();
        assertEquals("Devi", read(day("a5") + "/f/nm/val"));
        assertEquals("Devi", read(day("a6") + "/f/nm/val"));
        // From here on a photo is required, so the second check-in only completes after photo
        // answers the camera.
        root.child("collectParams/biz1/grp1/visitor/fids/img/req").setValue(true);
        checkInBoth(home, "9666000003");
        photo(main);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        glide();
        assertEquals("Chitra", read(day("a3") + "/f/nm/val"));
        assertEquals("Chitra", read(day("a4") + "/f/nm/val"));
        assertEquals(true, read(day("a3") + "/img"));
        assertEquals(true, read(day("a4") + "/img"));
        assertNull(read(appt + "a3"));
    }
}
