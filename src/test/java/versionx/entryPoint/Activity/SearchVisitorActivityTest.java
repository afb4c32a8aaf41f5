package versionx.entryPoint.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

import versionx.entryPoint.AppTest;
import versionx.entryPoint.DataBase.Appointment.AppointmentDbAsync;
import versionx.entryPoint.R;
import versionx.entryPoint.Util.CommonMethods;
import versionx.entryPoint.gettersetter.Appointment;

public class SearchVisitorActivityTest extends AppTest {

    private static Map<String, Object> visit(String nm, String mob) {
        Map<String, Object> f = new HashMap<>();
        f.put("nm", new HashMap<>(Map.of("val", nm)));
        f.put("mob", new HashMap<>(Map.of("val", mob)));
        return new HashMap<>(Map.of("f", f));
    }

    /** J25: today's visitors and appointments are listed, filtered by name, and a pick is returned. */
    @Test
    public void pickedVisitorOrAppointmentIsReturned() throws Exception {
        long day = CommonMethods.getTodaysDate().getTimeInMillis();
        root.child("sync/visitorHistory/biz1/grp1/" + day + "/h1").setValue(visit("Ravi Kumar", "9000000001"));
        root.child("sync/visitorHistory/biz1/grp1/" + day + "/h2").setValue(visit("Sita", "9000000002"));
        Appointment appointment = new Appointment();
        appointment.setId("ap1");
        appointment.setNm("Anil Rao");
        appointment.setMob("9000000003");
        appointment.setDt(day);
        appointment.setFrmDt(day + 3600000L);
        new AppointmentDbAsync(context, appointment, "INSERT").execute();
        settle();

        SearchVisitorActivity activity = Robolectric.buildActivity(SearchVisitorActivity.class).setup().get();
        settle();
        RecyclerView list = activity.findViewById(R.id.rv_searchVisitor);
        assertEquals(3, list.getAdapter().getItemCount());
        ((EditText) activity.findViewById(R.id.ed_searchVisitor)).setText("RA");
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(2, list.getChildCount());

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
