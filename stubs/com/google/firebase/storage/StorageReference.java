/* Stand-in for Firebase Storage's StorageReference: a path in the local bucket folder. */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;

public class StorageReference {
    final FirebaseStorage storage;
    final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String child = pathString.replaceAll("^/+|/+$", "").replaceAll("/+", "/");
        return new StorageReference(storage, path.isEmpty() ? child : path + "/" + child);
    }

    /**
     * Copies the file into the bucket under this reference's path, in the background.
     */
    public UploadTask putFile(Uri uri) {
        return new UploadTask(new File(uri.getPath()), file());
    }

    /**
     * The URL of the stored object (a file URL, which image loaders open as they are).
     */
    public Task<Uri> getDownloadUrl() {
        File file = file();
        if (!file.isFile()) {
            return Tasks.forException(new FileNotFoundException("Object does not exist at location " + this));
        }
        return Tasks.forResult(Uri.fromFile(file));
    }

    File file() {
        return new File(storage.root(), path);
    }

    @Override
    public String toString() {
        return "gs://" + storage.bucket + "/" + path;
    }
}
