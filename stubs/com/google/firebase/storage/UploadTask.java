/* Stand-in for Firebase Storage's UploadTask: copies a file into the local bucket folder. */
package com.google.firebase.storage;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The copy runs on a background thread; listeners are called on the main thread.
 */
public class UploadTask {
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    private final Task<TaskSnapshot> task;

    UploadTask(final File source, final File target) {
        task = Tasks.call(EXECUTOR, new Callable<TaskSnapshot>() {
            @Override
            public TaskSnapshot call() throws IOException {
                target.getParentFile().mkdirs();
                try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                return new TaskSnapshot();
            }
        });
    }

    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(listener);
        return this;
    }

    public UploadTask addOnFailureListener(OnFailureListener listener) {
        task.addOnFailureListener(listener);
        return this;
    }

    /**
     * Carries nothing in this stub; Firebase's snapshot reports bytes transferred, total byte
     * count and the stored object's metadata.
     */
    public static class TaskSnapshot {
    }
}
