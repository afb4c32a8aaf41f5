/* Stand-in for Firebase JobDispatcher's FirebaseJobDispatcher, on Android's AlarmManager. */
package com.firebase.jobdispatcher;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;

/**
 * Schedules jobs with AlarmManager: when a job's window opens, the alarm starts its JobService
 * with the tag and extras. The tags of pending jobs and their services are kept in a preference
 * file, so cancel(tag) and cancelAll() find the alarms again, also from a later process.
 */
public class FirebaseJobDispatcher {
    static final String EXTRA_TAG = "com.firebase.jobdispatcher.TAG";
    static final String EXTRA_EXTRAS = "com.firebase.jobdispatcher.EXTRAS";
    private static final String PREFS = "com.firebase.jobdispatcher";
    // One shot: once the alarm has started the service, the tag has no pending job left.
    private static final int FLAGS = PendingIntent.FLAG_ONE_SHOT
            | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);

    private final Context context;

    public FirebaseJobDispatcher(Context context) {
        this.context = context.getApplicationContext();
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /**
     * Keeps a pending job of the same tag unless the job is set to replace it.
     */
    public void mustSchedule(Job job) {
        if (!job.replaceCurrent && pending(job.service.getName(), job.tag) != null) {
            return;
        }
        Intent intent = jobIntent(job.service.getName(), job.tag)
                .putExtra(EXTRA_TAG, job.tag)
                .putExtra(EXTRA_EXTRAS, job.extras);
        PendingIntent operation = PendingIntent.getService(context, 0, intent, FLAGS | PendingIntent.FLAG_UPDATE_CURRENT);
        prefs(context).edit().putString(job.tag, job.service.getName()).apply();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setWindow(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + job.trigger.windowStart * 1000L,
                (job.trigger.windowEnd - job.trigger.windowStart) * 1000L, operation);
    }

    public void cancel(String tag) {
        String service = prefs(context).getString(tag, null);
        if (service == null) {
            return;
        }
        PendingIntent operation = pending(service, tag);
        if (operation != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(operation);
            operation.cancel();
        }
        forget(context, tag);
    }

    public void cancelAll() {
        for (String tag : prefs(context).getAll().keySet()) {
            cancel(tag);
        }
    }

    static void forget(Context context, String tag) {
        prefs(context).edit().remove(tag).apply();
    }

    private PendingIntent pending(String service, String tag) {
        return PendingIntent.getService(context, 0, jobIntent(service, tag), FLAGS | PendingIntent.FLAG_NO_CREATE);
    }

    /**
     * The tag is in the data, so each tag has its own PendingIntent.
     */
    private Intent jobIntent(String service, String tag) {
        return new Intent().setClassName(context, service).setData(Uri.fromParts("job", tag, null));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
