/*
 * Drives the main screen through two device checks by writing values into the test database before
 * the activity starts, then reading back views and login preferences. The first test raises the
 * server version so the expiry banner shows and saving is hidden, follows the update button, then
 * lowers the version and expects saving back. The second stores a server sync time far enough
 * behind the local one to block saving. The shows helper searches the window's view tree for an
 * exact message.
 */
package versionx.entryPoint.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import versionx.entryPoint.Activity.MainActivity;
import versionx.entryPoint.AppTest;
import versionx.entryPoint.R;
import versionx.entryPoint.Util.Global;

public class DeviceChecksTest extends AppTest {

    @Test
    public void expiredVersionShowsTheBannerAndItsUpdateLink() throws Exception {
        // Written before startMain so the version check reads "2.0" from its first value.
        root.child("admin/app/" + Global.APP_NAME + "/ver").setValue("2.0");
        MainActivity activity = startMain().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_version_expired).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_save).getVisibility());
        assertTrue(loginSp.getBoolean(Global.VERSION_EXPIRED, false));

        activity.findViewById(R.id.btn_ver_update).performClick();
        Intent update = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals("market://details?id=versionx.entryPoint", update.getDataString());

        // Lowering the version on the running activity checks that the banner follows later
        // changes, not only the value at start.
        root.child("admin/app/" + Global.APP_NAME + "/ver").setValue("1.0");
        settle();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_version_expired).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_save).getVisibility());
    }

    @Test
    public void deviceOfflineTooManyDaysIsBlocked() throws Exception {
        long now = System.currentTimeMillis();
        loginSp.edit().putLong(Global.LOCAL_SYNC_DT, now).commit();
        // The server time is nine days (9 × 86 400 000 ms) behind the local sync time stored
        // above, which the message reports as 9 days; the message has two spaces before the
        // number.
        root.child("device/biz1/" + Global.APP_NAME + "/dev1/sDt").setValue(now - 9 * 86400000L);
        MainActivity activity = startMain().get();
        assertTrue(loginSp.getBoolean(Global.BLOCK_BTN, false));
        assertEquals(View.GONE, activity.findViewById(R.id.btn_save).getVisibility());
        assertTrue(shows(activity.getWindow().getDecorView(), "Offline for  9 days. Please contact admin!"));
    }

    /**
     * Depth-first search: a TextView matches only when its whole text equals the string, a
     * ViewGroup recurses into each child in order, and any other view gives false.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
