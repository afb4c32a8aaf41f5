package versionx.entryPoint.Util;

import android.content.Context;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;

/**
 * The app's one job dispatcher (threshold alarms are scheduled and cancelled through it).
 */
public class FBJDSingleton {
    private static FirebaseJobDispatcher dispatcher;

    public static synchronized FirebaseJobDispatcher getInstance(Context context) {
        if (dispatcher == null) {
            dispatcher = new FirebaseJobDispatcher(context);
        }
        return dispatcher;
    }
}
