package in.versionx.customfields;

import android.content.Context;

import androidx.room.Room;

import in.versionx.customfields.Database.AppDatabase;

/**
 * Holds the library's one Room database for the process. Its file is the library's own, apart from
 * the app's database.
 */
public class App {
    private static AppDatabase db;

    public static synchronized AppDatabase getDbInstance(Context context) {
        if (db == null) {
            db = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "customfields.db").build();
        }
        return db;
    }
}
