package versionx.entryPoint.Util;

import android.content.Context;

import com.google.firebase.database.FirebaseDatabase;

import versionx.entryPoint.R;

/**
 * The two Realtime Database instances: the primary one of the Firebase app and the secondary one
 * (feedback) at the address in res/values/firebase.xml, both with disk persistence on.
 */
public class PersistentDatabase {

    private static FirebaseDatabase primary;
    private static FirebaseDatabase secondary;

    public static synchronized FirebaseDatabase getDatabase(Context context, String type) {
        if (Global.SECONDARY_DB.equals(type)) {
            if (secondary == null) {
                secondary = FirebaseDatabase.getInstance(context.getString(R.string.secondary_database_url));
                secondary.setPersistenceEnabled(true);
            }
            return secondary;
        }
        if (primary == null) {
            primary = FirebaseDatabase.getInstance();
            primary.setPersistenceEnabled(true);
        }
        return primary;
    }
}
