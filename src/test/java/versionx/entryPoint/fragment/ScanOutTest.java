/*
 * Checks what a scanner result does on the visitor, laborer and staff tabs, and that a form's
 * camera result is handled once. The scan helper taps a tab's button, checks that the scanner was
 * started for a result, and returns a SCAN_RESULT, so each scan goes through the activity's result
 * handling. Slip codes "#VI|key|day" and "#VHC|key|day" check visitors and laborers out. A visit
 * with a thr or dnm violation asks for a reason first, and one with alr shows STOP! and is not let
 * out. Staff and helper passes are scanned by mobile number, and other codes get an Invalid Pass!
 * dialog.
 */
package versionx.entryPoint.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import versionx.entryPoint.R;

public class ScanOutTest extends ListsTestBase {

    /** Presses a tab's scan button and hands back what the scanner app read. */
    private void scan(androidx.fragment.app.Fragment tab, int buttonId, String contents) throws Exception {
        tab.getView().findViewById(buttonId).performClick();
        // The started request must carry IntentIntegrator's request code; receiveResult answers
        // that same intent with RESULT_OK, as the scanner app would.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(IntentIntegrator.REQUEST_CODE, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contents));
        settle();
    }

    @Test
    public void slipScansCheckVisitorsAndLaborersOut() throws Exception {
        // Every visit built by visit starts with o=true, which a checkout replaces with 2.
        String day = "sync/visitorHistory/biz1/grp1/" + today + "/";
        root.child(day + "k1").setValue(visit("Ravi Kumar", "9000000001", "Asha Rao", today + 1000));
        Map<String, Object> late = visit("Meena Shah", "9000000002", "Vikram Das", today + 2000);
        // Each vio entry flags one violation: thr leads to TIME OUT!, alr to STOP! and dnm to DID
        // NOT MEET!, as the assertions below show.
        late.put("vio", map("thr", map("a", true)));
        root.child(day + "k2").setValue(late);
        Map<String, Object> stop = visit("Zoya Khan", "9000000003", "Asha Rao", today + 3000);
        stop.put("vio", map("alr", map("a", true)));
        root.child(day + "k3").setValue(stop);
        Map<String, Object> missed = visit("Arun Pal", "9000000004", "Asha Rao", today + 4000);
        missed.put("vio", map("dnm", map("a", true)));
        root.child(day + "k4").setValue(missed);
        String hc = "sync/headCountHistory/biz1/grp1/" + today + "/";
        // These laborer records hold only a name, an in time and a vendor, which is enough for a
        // scan to find them.
        root.child(hc + "h1").setValue(map("nm", "Ramesh", "in", today + 1000, "ve", map("nm", "BuildCo")));
        root.child(hc + "h2").setValue(map("nm", "Suresh", "in", today + 2000, "ve", map("nm", "BuildCo")));

        VisitorList visitors = tab(VisitorList.class, "VISITORS");
        scan(visitors, R.id.btn_visitorList_scan, "#VI|k1|" + today);
        // A visit with no violation is checked out at once, so o becomes 2.
        assertEquals(2L, value(day + "k1/o"));
        assertEquals("Successfully checked out!", ShadowToast.getTextOfLatestToast());

        scan(visitors, R.id.btn_visitorList_scan, "#VI|k2|" + today);
        // While the alarm is open o stays true. OK saves the reason under vio/thr/rsn and only
        // then sets o to 2.
        assertEquals(true, value(day + "k2/o"));
        Dialog alarm = ShadowDialog.getLatestDialog();
        assertEquals("TIME OUT!", ((TextView) alarm.findViewById(R.id.alarm_dialog_tv_stop)).getText().toString());
        assertEquals("Meena Shah", ((TextView) alarm.findViewById(R.id.alarm_dialog_viz_name)).getText().toString());
        ((EditText) alarm.findViewById(R.id.ed_reason)).setText("Stayed for a meeting");
        alarm.findViewById(R.id.btn_alarm_ok).performClick();
        settle();
        assertEquals(2L, value(day + "k2/o"));
        assertEquals("Stayed for a meeting", value(day + "k2/vio/thr/rsn"));

        // A stopped visitor is not let out; the guard can call the host.
        scan(visitors, R.id.btn_visitorList_scan, "#VI|k3|" + today);
        alarm = ShadowDialog.getLatestDialog();
        assertEquals("STOP!", ((TextView) alarm.findViewById(R.id.alarm_dialog_tv_stop)).getText().toString());
        assertEquals("Asha Rao", ((TextView) alarm.findViewById(R.id.btn_alarm_call)).getText().toString());
        // The telephony feature and a ready SIM are set so the call button can place a call. Other
        // activities may be started first, so the loop skips to the first ACTION_CALL.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        alarm.findViewById(R.id.btn_alarm_call).performClick();
        Intent call;
        do {
            call = shadowOf(activity).getNextStartedActivity();
        } while (!Intent.ACTION_CALL.equals(call.getAction()));
        // The number dialled is the host's mobile from the visit record, not the visitor's.
        assertEquals("tel:9876543210", call.getDataString());
        alarm.findViewById(R.id.iv_alarm_close_dialog).performClick();
        settle();
        // Closing the STOP! alarm leaves the visitor inside.
        assertEquals(true, value(day + "k3/o"));

        scan(visitors, R.id.btn_visitorList_scan, "#VI|k4|" + today);
        alarm = ShadowDialog.getLatestDialog();
        assertEquals("DID NOT MEET!", ((TextView) alarm.findViewById(R.id.alarm_dialog_tv_stop)).getText().toString());
        ((EditText) alarm.findViewById(R.id.ed_reason)).setText("Host on leave");
        alarm.findViewById(R.id.btn_alarm_ok).performClick();
        settle();
        assertEquals(2L, value(day + "k4/o"));
        assertEquals("Host on leave", value(day + "k4/vio/dnm/rsn"));

        HeadCountFragment laborers = tab(HeadCountFragment.class, "LABORER");
        // Only the scanned laborer h2 is marked out; h1 has no o value yet.
        scan(laborers, R.id.btn_hederList_scan, "#VHC|h2|" + today);
        assertEquals(2L, value(hc + "h2/o"));
        assertEquals(null, value(hc + "h1/o"));

        // With the labour-in-time setting the out time is the one picked, here on a Korean device.
        pickOutTimeOnAKoreanDevice(() -> scan(laborers, R.id.btn_hederList_scan, "#VHC|h1|" + today));
        assertEquals(today + (21 * 60 + 5) * 60000L, value(hc + "h1/out"));
        assertEquals(2L, value(hc + "h1/o"));
    }

    /** A staff or helper profile as the people lists keep it. */
    private static Map<String, Object> pass(String nm, String mob) {
        // Unlike a visit, this record has no in time or o flag; the check-in state is kept under
        // ref, as the paths read below show.
        return map("f", map("nm", map("val", nm), "mob", map("val", mob),
                "host", map("val", map("h1", map("val", "Asha Rao", "mob", "9876543210"))),
                "p", map("val", map("p1", map("val", "Meeting")))));
    }

    private String shownDialogTitle(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void passScansCheckStaffAndHelpersInAndOutAndOtherCodesAreRefused() throws Exception {
        root.child("access/biz1/grp1/st1").setValue(pass("Staff Sam", "9444000001"));
        root.child("helper/biz1/grp1/hl1").setValue(pass("Help Hema", "9444000004"));
        AccessList staff = tab(AccessList.class, "STAFF");

        // The scanned code is the staff member's mobile number, and the confirmation dialog's
        // title names the list.
        scan(staff, R.id.btn_visitorList_scan, "9444000001");
        assertEquals("Staff", shownDialogTitle(R.id.dialog_allow_block_title));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_allow_block).performClick();
        settle();
        assertEquals("in", value("access/biz1/grp1/st1/ref/a"));
        // a minute later the same pass checks its holder out
        root.child("access/biz1/grp1/st1/ref/dt").setValue(System.currentTimeMillis() - 300000);
        scan(staff, R.id.btn_visitorList_scan, "9444000001");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_allow_block).performClick();
        settle();
        assertEquals("o", value("access/biz1/grp1/st1/ref/a"));

        // The helper's number is scanned from the staff tab and is still checked in under helper/.
        scan(staff, R.id.btn_visitorList_scan, "9444000004");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_allow_block).performClick();
        settle();
        assertEquals("in", value("helper/biz1/grp1/hl1/ref/a"));

        // An unknown mobile and a visitor slip whose day part is not a number are both refused
        // with the same dialog.
        for (String code : new String[]{"9444009999", "#VI|x|tomorrow"}) {
            scan(staff, R.id.btn_visitorList_scan, code);
            assertEquals("Invalid Pass!", shownDialogTitle(R.id.dialog_title));
        }
    }

    @Test
    public void cameraResultOfTheFormsPhotoFieldReachesTheFormOnce() throws Exception {
        VisitorForm form = tab(VisitorForm.class, "ENTRY");
        android.view.View photo = null;
        for (android.view.View v : form.getView().getTouchables()) {
            // The photo field is the touchable view whose Fields tag has id "img"; if none
            // matches, photo stays null and the click throws.
            if (v.getTag() instanceof in.versionx.customfields.Model.Fields && "img".equals(((in.versionx.customfields.Model.Fields) v.getTag()).getId())) {
                photo = v;
            }
        }
        int toasts = ShadowToast.shownToastCount();
        photo.performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The camera screen is started with request code 100 and answers with the field id and an
        // image path.
        assertEquals(100, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("id", "img").putExtra("path", "/nonexistent/photo.jpg"));
        settle();
        // A missing file must yield exactly one error toast, and a second toast would mean the
        // result reached the form twice.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("Something went wrong! try again", ShadowToast.getTextOfLatestToast());
    }
}
