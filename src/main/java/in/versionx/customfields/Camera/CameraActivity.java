package in.versionx.customfields.Camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;

import java.io.File;

/**
 * Takes one photo into the file named by the extra "path", through the device's camera app, and
 * returns RESULT_OK with the extras it was given ("id", "path", and "print" or "type" when set).
 * A cancelled capture returns RESULT_CANCELED.
 */
public class CameraActivity extends Activity {
    private static final int CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            File file = new File(getIntent().getStringExtra("path"));
            file.getParentFile().mkdirs();
            // The camera app writes to a plain file path, so file:// URIs must be allowed.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            capture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            startActivityForResult(capture, CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != CAPTURE) return;
        if (resultCode == RESULT_OK && new File(getIntent().getStringExtra("path")).exists()) {
            setResult(RESULT_OK, new Intent().putExtras(getIntent()));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
