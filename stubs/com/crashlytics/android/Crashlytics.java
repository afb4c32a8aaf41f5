/* Stand-in for Crashlytics: reports go to the Android log (tag "Crashlytics"). */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";
    private static final Crashlytics instance = new Crashlytics();

    public final Core core = new Core();

    public static Crashlytics getInstance() {
        return instance;
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Non-fatal exception", throwable);
    }

    /**
     * Logcat only; Crashlytics itself keeps this message for the next crash report.
     */
    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static class Core {
        public void log(String msg) {
            Log.i(TAG, msg);
        }
    }
}
