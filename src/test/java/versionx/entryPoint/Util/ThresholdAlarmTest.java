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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import versionx.entryPoint.AppTest;

public class ThresholdAlarmTest extends AppTest {

    private Object read(String path) throws Exception {
        final Object[] value = new Object[1];
        root.child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        settle();
        return value[0];
    }

    /** Checks a visitor in with a purpose threshold of 1, as the entry form does. */
    private void checkIn(String key, long day) {
        Map<String, Object> visit = new HashMap<>();
        visit.put("f", Collections.singletonMap("nm", Collections.singletonMap("val", "Asha")));
        visit.put("in", day + 1000);
        root.child("sync/visitorHistory/biz1/grp1/" + day + "/" + key).setValue(visit);
        CommonMethods.scheduleVerseNotificationService(context, day, key, 1);
    }

    @Test
    public void overstayRaisesTheThresholdAlarmOnceTheWindowOpensUnlessCancelled() throws Exception {
        ShadowAlarmManager.setAutoSchedule(true);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        loginSp.edit().putBoolean("thr", true).commit();
        long day = CommonMethods.getTodaysDate().getTimeInMillis();
        checkIn("visit1", day);
        checkIn("visit2", day);
        FBJDSingleton.getInstance(context).cancel("visit2");

        ShadowLooper.idleMainLooper(58, TimeUnit.SECONDS);
        assertNull(app.getNextStartedService());

        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent started = app.getNextStartedService();
        assertNull(app.getNextStartedService());
        Robolectric.buildService(AlarmJobService.class, started).create().startCommand(0, 1);
        settle();

        assertEquals("Asha", read("threshold/biz1/grp1/" + day + "/visit1/nm"));
        assertEquals(true, read("sync/visitorHistory/biz1/grp1/" + day + "/visit1/vio/thr/a"));
        assertNull(read("threshold/biz1/grp1/" + day + "/visit2"));
    }
}
