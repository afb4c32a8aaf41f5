// Stand-in for the Firebase Realtime Database client: one in-process database per url, shared by every
// reference to it. The default one is filled from the JSON file named by the system property
// "firebase.database.json", when set. Written from the app's calls, not from the maker's code.
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDatabase {
    static final String DEFAULT_URL = "https://entry-point.local";
    private static final Map<String, FirebaseDatabase> instances = new HashMap<>();
    private final Store store;

    private FirebaseDatabase(String url) {
        store = new Store(url);
    }

    public static FirebaseDatabase getInstance() {
        return getInstance(DEFAULT_URL);
    }

    public static synchronized FirebaseDatabase getInstance(String url) {
        while (url.endsWith("/")) url = url.substring(0, url.length() - 1);
        FirebaseDatabase db = instances.get(url);
        if (db == null) {
            db = new FirebaseDatabase(url);
            instances.put(url, db);
            String file = System.getProperty("firebase.database.json");
            if (url.equals(DEFAULT_URL) && file != null && !file.isEmpty()) {
                try {
                    db.store.load(file);
                } catch (Exception e) {
                    throw new DatabaseException("Could not load " + file, e);
                }
            }
        }
        return db;
    }

    public void setPersistenceEnabled(boolean enabled) {
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(store, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(store, Store.join("", path));
    }
}
