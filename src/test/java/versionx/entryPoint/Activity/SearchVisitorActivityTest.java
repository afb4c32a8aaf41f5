package versionx.entryPoint.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

import versionx.entryPoint.DataBase.Appointment.AppointmentDbAsync;
import versionx.entryPoint.R;
import versionx.entryPoint.Util.CommonMethods;
import versionx.entryPoint.Util.Global;
import versionx.entryPoint.Util.PersistentDatabase;
import versionx.entryPoint.gettersetter.Appointment;

@RunWith(RobolectricTestRunner.class)
public class SearchVisitorActivityTest {

    private static Map<String, Object> visit(String nm, String mob) {
        Map<String, Object> f = new HashMap<>();
        f.put("nm", new HashMap<>(Map.of("val", nm)));
        f.put("mob", new HashMap<>(Map.of("val", mob)));
        return new HashMap<>(Map.of("f", f));
    }

    private static void settle(RecyclerView list, int rows) throws InterruptedException {
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() != rows; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
    }

    /** J25: today's visitors and appointments are listed, filtered by name, and a pick is returned. */
    @Test
    public void pickedVisitorOrAppointmentIsReturned() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(Global.LOGIN_SP, Context.MODE_PRIVATE).edit()
                .putString(Global.BIZ_ID, "b").putString(Global.GROUP_ID, "g").commit();
        long day = CommonMethods.getTodaysDate().getTimeInMillis();
        String node = "sync/visitorHistory/b/g/" + day + "/";
        PersistentDatabase.getDatabase(context, Global.PRIMARY_DB).getReference(node + "h1").setValue(visit("Ravi Kumar", "9000000001"));
        PersistentDatabase.getDatabase(context, Global.PRIMARY_DB).getReference(node + "h2").setValue(visit("Sita", "9000000002"));
        Appointment appointment = new Appointment();
        appointment.setId("ap1");
        appointment.setNm("Anil Rao");
        appointment.setMob("9000000003");
        appointment.setDt(day);
        appointment.setFrmDt(day + 3600000L);
        new AppointmentDbAsync(context, appointment, "INSERT").execute().get();

        SearchVisitorActivity activity = Robolectric.buildActivity(SearchVisitorActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_searchVisitor);
        settle(list, 3);
        ((EditText) activity.findViewById(R.id.ed_searchVisitor)).setText("RA");
        settle(list, 2);

        list.getChildAt(1).findViewById(R.id.ll_search_results).performClick();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(12345, shadowOf(activity).getResultCode());
        assertEquals("Searching", result.getAction());
        assertEquals("9000000001", result.getStringExtra("mob"));
        assertFalse(result.getBooleanExtra("appt", true));
        assertTrue(activity.isFinishing());

        list.getChildAt(0).findViewById(R.id.ll_search_results).performClick();
        result = shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra("appt", false));
        assertEquals("ap1", result.getStringExtra("id"));
        assertEquals(day, result.getLongExtra("dt", 0));
    }
}
