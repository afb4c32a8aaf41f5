/* Stand-in for Firebase Storage: a bucket is a local folder. */
package com.google.firebase.storage;

import java.io.File;

/**
 * The default bucket is the folder storage/&lt;bucket&gt; under java.io.tmpdir (the app's cache
 * folder on Android). The bucket name comes from the system property firebase.storage.bucket,
 * "entrypoint" if unset.
 */
public class FirebaseStorage {
    private static FirebaseStorage instance;

    final String bucket;
    final File root;

    private FirebaseStorage(String bucket, File root) {
        this.bucket = bucket;
        this.root = root;
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            String bucket = System.getProperty("firebase.storage.bucket", "entrypoint");
            instance = new FirebaseStorage(bucket, new File(new File(System.getProperty("java.io.tmpdir"), "storage"), bucket));
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    public StorageReference getReference(String location) {
        return getReference().child(location);
    }
}
