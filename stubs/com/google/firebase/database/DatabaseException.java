// Stand-in for the Firebase Realtime Database client: thrown for a bad path or a value that cannot be
// converted to the type asked for.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
