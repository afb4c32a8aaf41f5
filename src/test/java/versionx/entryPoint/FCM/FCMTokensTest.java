package versionx.entryPoint.FCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fcm.FcmServer;
import versionx.entryPoint.AppTest;

public class FCMTokensTest extends AppTest {

    /** The host is notified twice (data, then data with notification) at the address the setting names. */
    @Test
    public void hostNotificationIsPostedToTheSetAddress() throws Exception {
        FcmServer server = new FcmServer(8089);
        try {
            new FCMTokens(null, context).sendNotification("vis1", "host1", "Ann", "9999999999",
                    new ArrayList<>(Arrays.asList("tokA", "tokB")), "Bob", "8888888888", "Meeting", "VI", 123L, null, true);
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
}
