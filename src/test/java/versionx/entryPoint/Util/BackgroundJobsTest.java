package versionx.entryPoint.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import versionx.entryPoint.AppTest;

/** The background jobs B1-B5: threshold alarm, image upload, host notification, feedback, appointments. */
public class BackgroundJobsTest extends AppTest {

    private final long today = CommonMethods.getTodaysDate().getTimeInMillis();

    /** The value at a database path, read as the app reads it. */
    private Object read(String path) throws Exception {
        final Object[] value = {"unread"};
        root.child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        settle();
        return value[0];
    }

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
        ArrayList<String> hist = CommonMethods.getHistoryNode("VI", today, loginSp);
        for (String node : hist) {
            root.child(node + "/" + key).setValue(record);
        }
        return hist;
    }

    @Test
    public void thresholdJobAlarmsForAVisitorStillInsideOnly() throws Exception {
        ShadowAlarmManager.setAutoSchedule(true);
        loginSp.edit().putBoolean("thr", true).commit();
        ArrayList<String> hist = visit("v1", "Ravi", "9000000001");
        visit("v2", "Mala", "9000000002");
        CommonMethods.scheduleVerseNotificationService(context, today, "v1", 1);
        CommonMethods.scheduleVerseNotificationService(context, today, "v2", 1);
        CommonMethods.updateOutTime("v2", hist, context, 2, "9000000002", "VI", null, "" + today);
        settle();

        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        Intent started;
        while ((started = shadowOf((android.app.Application) context).getNextStartedService()) != null) {
            Robolectric.buildService(AlarmJobService.class, started).create().startCommand(0, 1);
        }
        settle();

        assertEquals(true, read(hist.get(0) + "/v1/vio/thr/a"));
        assertEquals(true, read(hist.get(1) + "/v1/vio/thr/a"));
        assertEquals("Ravi", read("threshold/biz1/grp1/" + today + "/v1/nm"));
        assertNull(read(hist.get(0) + "/v2/vio"));
        assertNull(read("threshold/biz1/grp1/" + today + "/v2"));
    }
}
