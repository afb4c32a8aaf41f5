/* Stand-in for Firebase JobDispatcher's JobService. */
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A service that FirebaseJobDispatcher starts when a job's window opens. Each start runs
 * onStartJob with the job's tag and extras. A job that returns false is done; one that returns
 * true is done when it calls jobFinished. The service stops once no started job is left running.
 * Subclasses are registered as services in the manifest.
 */
public abstract class JobService extends Service {
    private int running;

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    /**
     * The job's work is done. Rescheduling (needsReschedule) is not modelled.
     */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        if (--running == 0) {
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(FirebaseJobDispatcher.EXTRA_TAG)) {
            String tag = intent.getStringExtra(FirebaseJobDispatcher.EXTRA_TAG);
            // The job has started, so it is no longer pending.
            FirebaseJobDispatcher.forget(this, tag);
            JobParameters job = new JobParameters(tag, intent.getBundleExtra(FirebaseJobDispatcher.EXTRA_EXTRAS));
            running++;
            if (!onStartJob(job)) {
                jobFinished(job, false);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
