/*
 * Drives the image and date fields end to end under Robolectric. The photo test clicks the image
 * field and follows the intent to CameraActivity. It answers that activity's capture request after
 * writing a small file at the path the form chose, then feeds CameraActivity's result intent to
 * setImage. The retake test calls setImage twice for one field. The date test picks a day in the
 * dialog the field opens and reads the text back from the view and from getData.
 */
package in.versionx.customfields.UI;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.EditText;

import in.versionx.customfields.Camera.CameraActivity;
import in.versionx.customfields.CfTest;
import in.versionx.customfields.Model.Fields;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C6: an image field's photo comes back through the camera into setImage; a date field writes its date. */
public class PhotoAndDateTest extends CfTest {

    @Test
    public void photoThroughCameraActivity() throws Exception {
        Fields img = field("img", "img", "Photo", 1);
        img.setRequired(true);
        seed(Arrays.asList(img), null, null);
        CustomFieldsUI ui = form(false);
        // Clicking the image field starts CameraActivity for a result with request code 100, and
        // the intent carries the photo path under "path".
        ui.getField("img").getFieldView().performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        assertEquals(CameraActivity.class.getName(), started.intent.getComponent().getClassName());

        // On setup, CameraActivity at once asks for an image capture whose output URI points at
        // that same path.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, started.intent).setup().get();
        ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        File photo = new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals(started.intent.getStringExtra("path"), photo.getPath());
        // These bytes only give the file some content before the capture result arrives.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        // A RESULT_OK for the capture makes CameraActivity finish with its own RESULT_OK and a
        // result intent.
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());

        // setImage records the photo from that intent for field img, so the required image field
        // now validates.
        ui.setImage(shadowOf(camera).getResultIntent());
        assertEquals(photo.getPath(), ui.getImages().get(0).getFilePath());
        assertEquals("img", ui.getImages().get(0).getFieldId());
        assertTrue(ui.validateDatafields());
    }

    @Test
    public void customRetakeReplacesThePhoto() throws Exception {
        seed(Arrays.asList(field("doc", "img", "Document", 1)), null, null);
        CustomFieldsUI ui = form(true);
        for (String path : new String[]{"/first.jpg", "/second.jpg"})
            ui.setImage(new Intent().putExtra("id", "doc").putExtra("path", path).putExtra("show", false));
        // Both intents carry id, path and show directly, and the second path replaces the first
        // instead of adding a second image.
        assertEquals(1, ui.getImages().size());
        assertEquals("/second.jpg", ui.getImages().get(0).getFilePath());
    }

    @Test
    public void dateFieldWritesAndReturnsItsDate() throws Exception {
        seed(Arrays.asList(field("d", "dt", "Visit date", 1)), null, null);
        CustomFieldsUI ui = form(false);
        EditText date = (EditText) ui.getField("d").getFieldView();
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP touch on the date field opens a DatePickerDialog.
        date.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 2, day 5 is written as 03/05/24: month, then
        // day, then a two-digit year.
        dialog.updateDate(2024, 2, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        assertEquals("03/05/24", date.getText().toString());
        HashMap<String, Object> expected = new HashMap<>();
        expected.put("val", "03/05/24");
        // getData wraps the same text under "val".
        assertEquals(expected, ui.getData().get("d"));
    }
}
