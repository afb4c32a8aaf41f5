package versionx.entryPoint.Util;

import android.app.Application;

import androidx.room.Room;

import com.bumptech.glide.request.target.ViewTarget;
import com.google.firebase.FirebaseApp;

import versionx.entryPoint.DataBase.AppDatabase;
import versionx.entryPoint.R;

/**
 * The Application: starts Firebase from the options in res/values/firebase.xml, keeps the Room
 * database for appointments and tracks whether an activity of the app is in the foreground.
 */
public class App extends Application {

    private static App instance;
    private static AppDatabase dbInstance;
    private static boolean activityVisible;

    static {
        // The form's image views carry their field as tag (ImageViewUI), so Glide keeps its own tag id.
        ViewTarget.setTagId(R.id.glide_tag);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FirebaseApp.initializeApp(this);
    }

    public static synchronized AppDatabase getDbInstance() {
        if (dbInstance == null) {
            dbInstance = Room.databaseBuilder(instance, AppDatabase.class, "entryPoint_appointments").build();
        }
        return dbInstance;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }
}
