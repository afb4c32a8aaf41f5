/* Stand-in for Firebase JobDispatcher's JobService. */
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A service that FirebaseJobDispatcher starts when a job's window opens. Each start runs
 * onStartJob with the job's tag and extras; the job stops the service itself (stopSelf) when its
 * work is done. Subclasses are registered as services in the manifest.
 */
public abstract class JobService extends Service {

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(FirebaseJobDispatcher.EXTRA_TAG)) {
            String tag = intent.getStringExtra(FirebaseJobDispatcher.EXTRA_TAG);
            // The job has started, so it is no longer pending.
            FirebaseJobDispatcher.forget(this, tag);
            onStartJob(new JobParameters(tag, intent.getBundleExtra(FirebaseJobDispatcher.EXTRA_EXTRAS)));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
