// Stand-in for the Firebase Realtime Database client: a location in the in-process tree. Writes
// answer with a completed Task. Written from the app's calls, not from the maker's code.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(Store store, String path) {
        super(store, path, null, null, false);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(store, Store.join(this.path, path));
    }

    /** A new child with a unique key that sorts by creation time. */
    public DatabaseReference push() {
        return child(Store.pushId());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /** Stores a deep copy of value here; null removes the location. */
    public Task<Void> setValue(Object value) {
        store.set(path, Store.toTree(value));
        return Tasks.forResult(null);
    }

    /** Each key is a path below this location ("a/b/c"); each value replaces what is there. */
    public Task<Void> updateChildren(Map<String, ?> values) {
        store.update(path, values);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    @Override
    public String toString() {
        return store.url + "/" + path;
    }
}
