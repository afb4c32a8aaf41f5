package versionx.entryPoint.Util;

import android.content.Context;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;

/**
 * The app's one job dispatcher (threshold alarms are scheduled and cancelled through it). It is
 * made anew only when the application context changes, which happens between tests, never in a
 * running app.
 */
public class FBJDSingleton {
    private static FirebaseJobDispatcher dispatcher;
    private static Context appContext;

    public static synchronized FirebaseJobDispatcher getInstance(Context context) {
        if (dispatcher == null || appContext != context.getApplicationContext()) {
            appContext = context.getApplicationContext();
            dispatcher = new FirebaseJobDispatcher(appContext);
        }
        return dispatcher;
    }
}
