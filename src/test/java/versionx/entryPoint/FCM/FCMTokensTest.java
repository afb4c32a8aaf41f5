/*
 * Checks two network paths against a local FcmServer on port 8089. FCMTokens.sendNotification
 * posts a data-only message and then one with a notification. NetworkingApiConnect posts a body,
 * shows a progress dialog meanwhile, and reports the outcome to its listener. Both tests depend on
 * the fcm_send_url string reaching that server.
 */
package versionx.entryPoint.FCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fcm.FcmServer;
import versionx.entryPoint.AppTest;
import versionx.entryPoint.Networking.NetworkingApiConnect;
import versionx.entryPoint.R;

public class FCMTokensTest extends AppTest {

    /** The host is notified twice (data, then data with notification) at the address the setting names. */
    @Test
    public void hostNotificationIsPostedToTheSetAddress() throws Exception {
        // Each test starts its own server and stops it in finally, so the port is free for the
        // next test.
        FcmServer server = new FcmServer(8089);
        try {
            // The token list becomes registration_ids, and the names Ann and Bob fill the text
            // "Bob is here to meet Ann".
            new FCMTokens(null, context).sendNotification("vis1", "host1", "Ann", "9999999999",
                    new ArrayList<>(Arrays.asList("tokA", "tokB")), "Bob", "8888888888", "Meeting", "VI", 123L, null, true);
            // settle waits for the posts made on the AsyncTask thread before the server's bodies
            // are read.
            settle();
            List<String> bodies = server.getBodies();
            assertEquals(2, bodies.size());
            JSONObject first = new JSONObject(bodies.get(0));
            assertEquals("[\"tokA\",\"tokB\"]", first.getJSONArray("registration_ids").toString());
            assertEquals("vis1", first.getJSONObject("data").getString("VisId"));
            assertEquals("host1", first.getJSONObject("data").getString("meetId"));
            assertFalse(first.has("notification"));
            JSONObject second = new JSONObject(bodies.get(1));
            assertEquals("Bob is here to meet Ann", second.getJSONObject("notification").getString("text"));
        } finally {
            server.stop();
        }
    }

    /** A request with a progress message shows it until the answer, then tells its listener. */
    @Test
    public void requestShowsItsProgressAndReportsToItsListener() throws Exception {
        FcmServer server = new FcmServer(8089);
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // A non-empty progress message, "Sending...", makes the request show a dialog as soon
            // as execute runs.
            NetworkingApiConnect request = new NetworkingApiConnect(activity, context.getString(R.string.fcm_send_url), "post",
                    "{\"registration_ids\":[\"tokA\"]}", "Sending...", "Notification", 15000);
            final int[] finished = {0};
            // The listener stores the id it receives on success and -1 on failure; the assertion
            // below expects id 200 with success.
            request.onAsynctaskFinished((id, success) -> finished[0] = success ? id : -1);
            request.execute();
            // The dialog is already showing before settle lets the request run, and it is closed
            // once the request ends.
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            settle();
            assertEquals(200, finished[0]);
            assertFalse(progress.isShowing());
        } finally {
            server.stop();
        }
    }
}
