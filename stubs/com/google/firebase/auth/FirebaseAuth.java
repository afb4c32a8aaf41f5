/* Stand-in for Firebase Auth. Nothing in the app signs in through it, so signing out only logs. */
package com.google.firebase.auth;

import android.util.Log;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public void signOut() {
        Log.i("FirebaseAuth", "Signed out");
    }
}
