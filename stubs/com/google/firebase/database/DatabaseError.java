// Stand-in for the Firebase Realtime Database client: the error a listener's onCancelled gets.
package com.google.firebase.database;

public class DatabaseError {
    private final String details;

    DatabaseError(String details) {
        this.details = details;
    }

    public String getDetails() {
        return details;
    }
}
