package versionx.entryPoint.Util;

import android.app.Application;

import androidx.room.Room;

import com.google.firebase.FirebaseApp;

import versionx.entryPoint.DataBase.AppDatabase;

/**
 * The Application: starts Firebase from the options in res/values/firebase.xml, keeps the Room
 * database for appointments and tracks whether an activity of the app is in the foreground.
 */
public class App extends Application {

    private static App instance;
    private static AppDatabase dbInstance;
    private static boolean activityVisible;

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
