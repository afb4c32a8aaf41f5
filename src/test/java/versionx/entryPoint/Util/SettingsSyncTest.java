/*
 * Checks that starting MainActivity pulls device and group settings into SharedPreferences and
 * people profiles into the SQLite lookup, and keeps them current: branding and helper changes
 * arrive while the activity runs, a list of people can be stored through the task's list form, and
 * print settings apply even without their flag. A staff row inserted while signed in to grp0 is
 * still found after the switch to grp1. Once the activity is destroyed, a command written to the
 * device node leaves the login in place.
 */
package versionx.entryPoint.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;


import versionx.entryPoint.Activity.MainActivity;
import versionx.entryPoint.AppTest;
import versionx.entryPoint.DataBase.DataSource;
import versionx.entryPoint.Networking.StoreDataAsyncTAsk;
import versionx.entryPoint.gettersetter.Visitor;

public class SettingsSyncTest extends AppTest {

    @Test
    public void settingsAndProfilesReachTheDeviceAndStayCurrent() throws Exception {
        // the same staff profile, stored while the device was signed in to another group
        loginSp.edit().putString(Global.GROUP_ID, "grp0").commit();
        DataSource lookup = new DataSource(context);
        lookup.open();
        // Inserted while the group is grp0; the group becomes grp1 before MainActivity starts, and
        // the lookup below must still return h1.
        lookup.insertAccess("h1", "9876543210", "ST");
        loginSp.edit().putString(Global.GROUP_ID, "grp1").commit();
        ActivityController<MainActivity> main = startMain();
        // device, business, print, slip-line and head-count settings
        assertEquals(0, loginSp.getInt("print", -1));
        assertEquals(15, loginSp.getInt(Global.MARK_OUT_MIN, 0));
        assertTrue(loginSp.getBoolean(Global.VIZ_OUT_NOTIFY, false));
        assertEquals(200, loginSp.getInt(Global.QR_CODE_SIZE, 0));
        assertEquals(14, loginSp.getInt(Global.SETTINGS_CHECKOUT_TIME, 0));
        assertTrue(loginSp.getBoolean(Global.SETTINGS_PRINT_REQUIRED, false));
        assertEquals("LABOUR PASS", loginSp.getString(Global.HC_HEADER, null));
        assertEquals(2, loginSp.getInt(Global.SETTINGS_SLIP_HEADER_MSG_SIZE, 0));
        // Slip lines are stored one key per line, the key plus an index, so index 1 is the second
        // header line.
        assertEquals("Main Gate", loginSp.getString(Global.SETTINGS_SLIP_HEADER_LINE + 1, null));
        assertEquals("Please return this pass at the gate", loginSp.getString(Global.SETTINGS_SLIP_FOOTER_LINE + 0, null));
        assertEquals("Visitor entry by EntryPoint", loginSp.getString(Global.SETTINGS_SLIP_BRANDING_LINE + 0, null));
        // people profiles in the SQLite lookup, kept in the app's private storage
        lookup.open();
        assertEquals("h1", lookup.getAccessId("9876543210", "ST"));
        assertTrue(context.getDatabasePath("EntryPointDB.db").isFile());

        root.child("admin/printSlip/branding").setValue("By EntryPoint\nGate desk");
        // A helper's mobile adds an HLP row for hp1, and removing the helper deletes that row.
        root.child("helper/biz1/grp1/hp1/f/mob/val").setValue("9123456789");
        settle();
        assertEquals(2, loginSp.getInt(Global.SETTINGS_SLIP_BRANDING_MSG_SIZE, 0));
        assertEquals("Gate desk", loginSp.getString(Global.SETTINGS_SLIP_BRANDING_LINE + 1, null));
        lookup.open();
        assertEquals("hp1", lookup.getAccessId("9123456789", "HLP"));
        root.child("helper/biz1/grp1/hp1").removeValue();
        settle();
        lookup.open();
        assertNull(lookup.getAccessId("9123456789", "HLP"));
        // a list of people, as the list form of the store task takes them
        Visitor parent = new Visitor();
        parent.setId("pa1");
        parent.setMobile("9000000005");
        // The list form of the task is called with "in" and "PA"; the lookup then maps the
        // parent's mobile to pa1.
        new StoreDataAsyncTAsk(context, new ArrayList<>(Arrays.asList(parent)), "in", "PA", new DataSource(context)).execute();
        settle();
        lookup.open();
        assertEquals("pa1", lookup.getAccessId("9000000005", "PA"));

        // print settings without their print flag: the header still arrives
        root.child("deviceSetting/biz1/grp1/ptS/prt").removeValue();
        root.child("deviceSetting/biz1/grp1/ptS/hdr").setValue("Gate Two");
        startMain().pause().stop().destroy();
        assertEquals("Gate Two", loginSp.getString(Global.SETTINGS_SLIP_HEADER_LINE + 0, null));

        // once the activity is gone, a command on the device node is no longer obeyed
        main.pause().stop().destroy();
        root.child("device/biz1/" + Global.APP_NAME + "/dev1/l").setValue("status");
        settle();
        assertTrue(loginSp.getBoolean(Global.IS_LOGGED_IN, false));
    }
}
