package versionx.entryPoint.Util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import versionx.entryPoint.AppTest;
import versionx.entryPoint.DataBase.DataSource;
import versionx.entryPoint.gettersetter.Images;

public class UploadImagesTest extends AppTest {

    /** A queued photo goes to storage, its download URL to the record, and the queue empties. */
    @Test
    public void queuedPhotoIsUploadedAndItsUrlWrittenToTheRecord() throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "Entry/Images/1.jpg");
        photo.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(jpeg.toByteArray());
        }
        String target = "sync/visitorHistory/biz1/grp1/5/k1/f/img/val/7/val";
        Images queued = new Images();
        queued.setRef("k1");
        queued.setImgPath(photo.getPath());
        queued.setStoragePath("" + FirebaseStorage.getInstance().getReference("biz1/grp1/f/visitor/k1.jpg"));
        queued.setPathRef(new ArrayList<>(Collections.singletonList("" + root.child(target))));
        DataSource dataSource = new DataSource(context);
        dataSource.open();
        dataSource.addImage(queued);

        CommonMethods.uploadImages(context);
        final Object[] url = new Object[1];
        for (int i = 0; i < 200 && url[0] == null; i++) {
            Thread.sleep(25);
            root.child(target).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    url[0] = dataSnapshot.getValue();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
            settle();
        }
        assertArrayEquals(jpeg.toByteArray(), Files.readAllBytes(new File(Uri.parse((String) url[0]).getPath()).toPath()));
        dataSource.open();
        assertEquals(0, dataSource.getAllImages().size());
        assertFalse(photo.exists());
    }
}
