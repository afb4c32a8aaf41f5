/*
 * Tests sign-in on VerificationActivity against a group record written under masterData/b1/g1 in
 * the primary database. signIn types the two ids, clicks verify, and idles the main looper so the
 * database answer is handled. A match stores the ids, the type and the name in LOGIN_SP and opens
 * MainActivity. Empty, blank or unknown ids leave a message, keep the activity open and stay
 * signed out.
 */
package versionx.entryPoint.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

import versionx.entryPoint.R;
import versionx.entryPoint.Util.Global;
import versionx.entryPoint.Util.PersistentDatabase;

@RunWith(RobolectricTestRunner.class)
public class VerificationActivityTest {

    /**
     * The LOGIN_SP preferences that the activity writes when sign-in succeeds.
     */
    private SharedPreferences loginSp;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        loginSp = context.getSharedPreferences(Global.LOGIN_SP, Context.MODE_PRIVATE);
        Map<String, Object> grp = new HashMap<>();
        grp.put("nm", "Acme Gate");
        grp.put("typ", "resident");
        // Only b1/g1 exists, so any other pair misses. nm and typ are expected back as
        // BIZ_COMPANY_NAME and BIZ_TYPE.
        PersistentDatabase.getDatabase(context, Global.PRIMARY_DB).getReference("masterData/b1/g1").setValue(grp);
    }

    private VerificationActivity signIn(String biz, String grp) {
        VerificationActivity activity = Robolectric.buildActivity(VerificationActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.ed_biz_id)).setText(biz);
        ((EditText) activity.findViewById(R.id.ed_group_id)).setText(grp);
        activity.findViewById(R.id.btn_verify).performClick();
        // Idling the main looper lets the database callback run before the caller checks the
        // outcome.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void knownIdsSignInAndOpenTheMainScreen() {
        // The business id is padded with spaces, yet "b1" is stored, so the input is trimmed
        // before lookup.
        VerificationActivity activity = signIn(" b1 ", "g1");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(loginSp.getBoolean(Global.IS_LOGGED_IN, false));
        assertEquals("b1", loginSp.getString(Global.BIZ_ID, null));
        assertEquals("g1", loginSp.getString(Global.GROUP_ID, null));
        assertEquals("resident", loginSp.getString(Global.BIZ_TYPE, null));
        assertEquals("Acme Gate", loginSp.getString(Global.BIZ_COMPANY_NAME, null));

        // Signed in: the launcher goes straight on.
        ActivityController<VerificationActivity> again = Robolectric.buildActivity(VerificationActivity.class).setup();
        assertEquals(MainActivity.class.getName(), shadowOf(again.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyAndUnknownIdsAreRefused() {
        // The cases are an empty business id, a blank group id, an unknown group and an unknown
        // business. Each must start nothing, leave the activity open, show a non-empty message and
        // keep IS_LOGGED_IN false.
        for (String[] ids : new String[][]{{"", "g1"}, {"b1", "  "}, {"b1", "g2"}, {"b9", "g1"}}) {
            VerificationActivity activity = signIn(ids[0], ids[1]);
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertFalse(activity.isFinishing());
            assertFalse(((TextView) activity.findViewById(R.id.tv_verification_msg)).getText().toString().isEmpty());
            assertFalse(loginSp.getBoolean(Global.IS_LOGGED_IN, false));
        }
    }
}
