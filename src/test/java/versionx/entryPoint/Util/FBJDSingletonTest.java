package versionx.entryPoint.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.Trigger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FBJDSingletonTest {

    public static class ProbeJob extends JobService {
        static JobParameters started;

        @Override
        public boolean onStartJob(JobParameters job) {
            started = job;
            return false;
        }

        @Override
        public boolean onStopJob(JobParameters job) {
            return false;
        }
    }

    /** Schedules as CommonMethods.scheduleVerseNotificationService does, for a threshold of 1. */
    private static void schedule(FirebaseJobDispatcher dispatcher, String vizKey, long inTime) {
        Bundle bundle = new Bundle();
        bundle.putString("vizKey", vizKey);
        bundle.putLong("inTime", inTime);
        dispatcher.mustSchedule(dispatcher.newJobBuilder().setService(ProbeJob.class).setTag(vizKey)
                .setTrigger(Trigger.executionWindow(59, 60)).setReplaceCurrent(false).setExtras(bundle).build());
    }

    @Test
    public void thresholdJobStartsWithTagAndExtrasOnceTheWindowOpensUnlessCancelled() {
        ShadowAlarmManager.setAutoSchedule(true);
        Application app = RuntimeEnvironment.getApplication();
        FirebaseJobDispatcher dispatcher = FBJDSingleton.getInstance(app);
        schedule(dispatcher, "visit1", 1000L);
        schedule(dispatcher, "visit2", 2000L);
        dispatcher.cancel("visit2");

        ShadowLooper.idleMainLooper(58, TimeUnit.SECONDS);
        assertNull(shadowOf(app).getNextStartedService());

        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ProbeJob.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(ProbeJob.class, started).create().startCommand(0, 1);
        assertEquals("visit1", ProbeJob.started.getTag());
        assertEquals("visit1", ProbeJob.started.getExtras().getString("vizKey"));
        assertEquals(1000L, ProbeJob.started.getExtras().getLong("inTime"));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
