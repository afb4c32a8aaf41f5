/*
 * Checks that the main screen's tabs and the head-count flag follow the tab node of the sample
 * database. A second test checks that a status command written to the device node signs the device
 * out. Each case opens MainActivity through startMain, so the reads it makes on creation are done
 * before anything is checked.
 */
package versionx.entryPoint.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;

import versionx.entryPoint.AppTest;
import versionx.entryPoint.R;
import versionx.entryPoint.Util.Global;

public class MainActivityTest extends AppTest {

    /**
     * Starts a fresh MainActivity on each call and joins its pager's trimmed titles with single
     * spaces, so a removal made between calls shows in the next list.
     */
    private String tabTitles() throws Exception {
        PagerAdapter adapter = ((ViewPager) startMain().get().findViewById(R.id.pager)).getAdapter();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.append(adapter.getPageTitle(i).toString().trim()).append(' ');
        }
        return titles.toString().trim();
    }

    @Test
    public void tabsFollowTheTabConfig() throws Exception {
        String tab = "masterData/biz1/grp1/" + Global.APP_NAME + "/tab";
        assertEquals("ENTRY VISITORS STAFF LABORER HELPER", tabTitles());
        assertTrue(loginSp.getBoolean(Global.HEADCOUNT_ENABLE, false));

        // Removing hc and st drops two tabs, STAFF and LABORER, and turns HEADCOUNT_ENABLE off.
        root.child(tab + "/hc").removeValue();
        root.child(tab + "/st").removeValue();
        assertEquals("ENTRY VISITORS HELPER", tabTitles());
        assertFalse(loginSp.getBoolean(Global.HEADCOUNT_ENABLE, true));

        // With no tab node at all, only ENTRY and VISITORS remain.
        root.child(tab).removeValue();
        assertEquals("ENTRY VISITORS", tabTitles());
    }

    @Test
    public void statusCommandLogsTheDeviceOut() throws Exception {
        MainActivity activity = startMain().get();
        // Writing status to the device's l child makes the running activity finish, open
        // VerificationActivity and clear IS_LOGGED_IN.
        root.child("device/biz1/" + Global.APP_NAME + "/dev1/l").setValue("status");
        settle();
        assertTrue(activity.isFinishing());
        assertEquals(VerificationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(loginSp.getBoolean(Global.IS_LOGGED_IN, false));
    }
}
