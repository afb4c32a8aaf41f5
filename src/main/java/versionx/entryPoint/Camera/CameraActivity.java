package versionx.entryPoint.Camera;

/**
 * The app's camera screen (the appointment photo and feedback photos): the custom-fields
 * library's CameraActivity, which takes the photo into the extra "path" with the system camera app
 * and returns RESULT_OK with the extras it was given ("path", and "print" when set).
 */
public class CameraActivity extends in.versionx.customfields.Camera.CameraActivity {
}
