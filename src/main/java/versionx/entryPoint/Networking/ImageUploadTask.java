/*
 * Uploads the first image record from the local DataSource to Firebase Storage and writes the
 * download URL into every database path recorded for it. On success it deletes the record and,
 * when no other record uses the file, the file itself. doInBackground starts this asynchronous
 * chain and then blocks on the uploadDone semaphore until a callback or an error path releases it,
 * with isComplete carrying the outcome. onPostExecute starts a fresh task after each completed
 * image, so records are handled one per task until a failure or an empty list ends the chain.
 */
package versionx.entryPoint.Networking;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

import versionx.entryPoint.DataBase.DataSource;
import versionx.entryPoint.Util.Global;
import versionx.entryPoint.Util.PersistentDatabase;
import versionx.entryPoint.gettersetter.Images;

public class ImageUploadTask extends AsyncTask<Void, Void, Boolean> {
    SharedPreferences loginsp;
    DataSource imagesDataSource;
    private Context context;
    ArrayList<Images> imagesList;
    // released by whichever path ends this image, on this thread or in a callback
    Semaphore uploadDone = new Semaphore(0);
    /**
     * Outcome for the current image. Callbacks set it before releasing uploadDone, and the
     * release/acquire pair makes that write visible to doInBackground after it wakes.
     */
    boolean isComplete = false;

    public ImageUploadTask(Context context) {
        this.context = context;
        loginsp = context.getSharedPreferences(Global.LOGIN_SP, Context.MODE_PRIVATE);
        imagesDataSource = new DataSource(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            imagesDataSource.close();
            imagesDataSource.open();
            // Only the first record in the list is handled by this task; the rest wait for the
            // tasks chained in onPostExecute.
            imagesList = imagesDataSource.getAllImages();
            // Drops a record whose path is null or whose file is gone, and marks the step complete
            // so the next task moves on; when the path is null the || short-circuits, so no File
            // is built from null.
            if (imagesList.size() > 0 && imagesList.get(0).getImgPath() == null || (imagesList.size() > 0 && (!new File(imagesList.get(0).getImgPath()).exists() ||
                    !new File(imagesList.get(0).getImgPath()).getAbsoluteFile().exists()))) {
                imagesDataSource.deleteImages(imagesList.get(0).getId());
                imagesDataSource.close();
                isComplete = true;
                uploadDone.release();
            }
            if (imagesList.size() > 0 && imagesList.get(0).getImgPath() != null) {
                imagesDataSource.open();
                // The database paths that point at this image are read before the upload and
                // captured for the callbacks.
                final ArrayList<String> refUrls = imagesDataSource.getAllRefUrls(imagesList.get(0).getId());
                imagesDataSource.close();
                // keep only the part of the storage path after the third '/'
                final String storagePath = imagesList.get(0).getStoragePath().substring(imagesList.get(0).getStoragePath().indexOf('/', imagesList.get(0).getStoragePath().indexOf('/', imagesList.get(0).getStoragePath().indexOf('/') + 1) + 1) + 1);
                String imagePath = imagesList.get(0).getImgPath();
                if (!new File(imagePath).exists() && !new File(imagePath).getAbsoluteFile().exists()) {
                    imagesDataSource.open();
                    imagesDataSource.deleteImages(imagesList.get(0).getId());
                    imagesDataSource.close();
                    isComplete = true;
                    uploadDone.release();
                } else {
                    final StorageReference storageReference = FirebaseStorage.getInstance().getReference().child(storagePath);
                    // Three chained asynchronous steps follow: upload the file, fetch its download
                    // URL, then write that URL. A failure at any step sets isComplete to false and
                    // releases, which ends the chain in onPostExecute and keeps the record for a
                    // later run.
                    storageReference.putFile(Uri.fromFile(new File(imagePath))).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            storageReference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                @Override
                                public void onSuccess(Uri downloadUrl) {
                                    Map<String, String> mUpdatedUrls = new HashMap<String, String>();
                                    for (int i = 0; i < refUrls.size(); i++) {
                                        if (refUrls.get(i) != null) {
                                            // Index of the third '/', trimmed the same way as
                                            // storagePath: for "a/b/c/d/e" the slashes sit at 1, 3
                                            // and 5, so the key becomes "d/e".
                                            int index = refUrls.get(i).indexOf('/', refUrls.get(i).indexOf('/', refUrls.get(i).indexOf('/') + 1) + 1);
                                            mUpdatedUrls.put(refUrls.get(i).substring(index + 1) + "", downloadUrl + "");
                                        }
                                    }
                                    // All keys go in one updateChildren call, so every referring
                                    // path gets the URL in a single multi-path update; null
                                    // entries were skipped, and an empty list sends an empty map.
                                    PersistentDatabase.getDatabase(context, Global.PRIMARY_DB).getReference().updateChildren(mUpdatedUrls).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(Exception e) {
                                            Crashlytics.logException(new Exception("image url not updated " + loginsp.getString(Global.BIZ_ID, "") + "_" + loginsp.getString(Global.GROUP_ID, "") + "___" + e.toString() +
                                                    "---------------- url is " + storageReference.getDownloadUrl()));
                                            isComplete = false;
                                            uploadDone.release();
                                        }
                                    }).addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {
                                            // On success the record is removed, and the file on
                                            // disk is deleted only when isMoreRef reports that no
                                            // other record uses that path.
                                            imagesDataSource.open();
                                            imagesDataSource.deleteImages(imagesList.get(0).getId());
                                            if (!imagesDataSource.isMoreRef(imagesList.get(0).getImgPath())) {
                                                File sdcard = new File(imagesList.get(0).getImgPath());
                                                if (sdcard.getAbsoluteFile().exists()) {
                                                    sdcard.getAbsoluteFile().delete();
                                                }
                                            }
                                            isComplete = true;
                                            uploadDone.release();
                                        }
                                    });
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    isComplete = false;
                                    uploadDone.release();
                                }
                            });
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            isComplete = false;
                            uploadDone.release();
                        }
                    });
                }
            }
        } catch (Exception e) {
            // An exception anywhere above also releases the semaphore, so the acquire below still
            // returns, and the false result stops the chain.
            isComplete = false;
            uploadDone.release();
            Crashlytics.logException(new Exception(loginsp.getString(Global.BIZ_ID, "") + " " + loginsp.getString(Global.GROUP_ID, "") + e.toString()));
        }
        // Blocks this background thread until a release arrives. With an empty or unread list
        // nothing was started, so it returns false at once without waiting.
        if (imagesList != null && imagesList.size() > 0) {
            uploadDone.acquireUninterruptibly();
        }
        return isComplete;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // A finished image starts a new task for the next record, since an AsyncTask instance can
        // run only once; false ends the chain.
        if (isComplete) {
            new ImageUploadTask(context).execute();
        }
    }
}
