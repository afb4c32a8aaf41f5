/* Stand-in for Firebase Storage: a bucket is a local folder. */
package com.google.firebase.storage;

import android.os.Environment;

import java.io.File;

/**
 * The default bucket is the folder Entry/Storage/&lt;bucket&gt; on external storage, beside the
 * app's Entry/Images. The bucket name comes from the system property
 * firebase.storage.bucket, "entrypoint" if unset.
 */
public class FirebaseStorage {
    private static FirebaseStorage instance;

    final String bucket;

    private FirebaseStorage(String bucket) {
        this.bucket = bucket;
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage(System.getProperty("firebase.storage.bucket", "entrypoint"));
        }
        return instance;
    }

    File root() {
        return new File(Environment.getExternalStorageDirectory(), "Entry/Storage/" + bucket);
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    public StorageReference getReference(String location) {
        return getReference().child(location);
    }
}
