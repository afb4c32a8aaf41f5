/*
 * Reads push registration ids stored under a snapshot's "tkns" child and sends a visitor alert to
 * a list of ids as HTTP requests through NetworkingApiConnect. The snapshot given to the
 * constructor is only read by getTokenId and getAllTokens, while sendNotification uses the
 * context, its login preferences and whatever id list the caller passes in.
 */
package versionx.entryPoint.FCM;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import versionx.entryPoint.Networking.NetworkingApiConnect;
import versionx.entryPoint.R;
import versionx.entryPoint.Util.CommonMethods;
import versionx.entryPoint.Util.Global;

public class FCMTokens {
    DataSnapshot dataSnapshot;
    Context context;

    public FCMTokens(DataSnapshot dataSnapshot, Context context) {
        this.dataSnapshot = dataSnapshot;
        this.context = context;
    }

    /**
     * Returns the string "true" when "tkns" has a "vx" child and null otherwise; only the child's
     * presence is checked, never its value.
     */
    public String getTokenId() {
        if (dataSnapshot.hasChild("tkns") && dataSnapshot.child("tkns").hasChild("vx")) {
            return "true";
        } else {
            return null;
        }
    }

    /**
     * Gathers the values under "tkns/vi" first and then "tkns/vx", in snapshot child order,
     * keeping duplicates; with no "tkns" child the list is empty, not null.
     */
    public ArrayList<String> getAllTokens() {
        ArrayList<String> registrationIds = new ArrayList<>();
        if (dataSnapshot.hasChild("tkns")) {
            if (dataSnapshot.child("tkns").hasChild("vi")) {
                for (DataSnapshot snapshot : dataSnapshot.child("tkns").child("vi").getChildren()) {
                    registrationIds.add(snapshot.getValue(String.class));
                }
            }
            if (dataSnapshot.child("tkns").hasChild("vx")) {
                for (DataSnapshot snapShot : dataSnapshot.child("tkns").child("vx").getChildren()) {
                    registrationIds.add(snapShot.getValue(String.class));
                }
            }
        }
        return registrationIds;
    }

    public void sendNotification(String visitorId, String meetId, String tomeet, String tomeetMob, ArrayList<String> registrationIds, String visitorName,
                                 String visitorMob, String purpose, String vistorType, long vdid, String toastMsg, boolean isFromDeliveryVendor) {
        String unit = "resident";
        // The whole send is skipped when the FUNCTION_NOTIFY flag in the login preferences is
        // true; a missing flag reads as false, so by default the messages are sent.
        if (context.getSharedPreferences(Global.LOGIN_SP, Context.MODE_PRIVATE).getBoolean(Global.FUNCTION_NOTIFY, false) == false) {
            JSONObject jsonNotification = new JSONObject();
            SharedPreferences loginsp = context.getSharedPreferences(Global.LOGIN_SP, Context.MODE_PRIVATE);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("BizId", loginsp.getString(Global.BIZ_ID, ""));
                jsonObject.put("VisId", visitorId);
                // The same vdid value fills both notifyId and dt in the first message.
                jsonObject.put("notifyId", vdid);
                jsonObject.put("dt", vdid);
                jsonObject.put("mob", visitorMob);
                jsonObject.put("nm", visitorName);
                jsonObject.put("p", purpose);
                jsonObject.put("toMeet", tomeet);
                jsonObject.put("meetId", meetId);
                jsonObject.put("toMeetMob", tomeetMob);
                jsonObject.put("cnf", isFromDeliveryVendor);
                // Any stored business type other than "resident" is sent as "edu"; a missing one
                // falls back to unit, which gives "resident".
                jsonObject.put("bizTyp", loginsp.getString(Global.BIZ_TYPE, unit).equals("resident") ? "resident" : "edu");
                jsonObject.put("vDt", CommonMethods.getFirstDayOfMonth().getTimeInMillis());
                jsonObject.put("tDt", CommonMethods.getTodaysDate().getTimeInMillis());
                // A null vistorType throws here and, like any failure in this block, is only
                // logged below, so nothing is sent.
                if (vistorType.equals("HLP")) {
                    jsonObject.put("typ", "info");
                } else {
                    jsonObject.put("typ", "Visitor");
                }
                jsonObject.put("SenderToken", FirebaseInstanceId.getInstance().getToken());
                jsonObject.put("GrpId", loginsp.getString(Global.GROUP_ID,""));
                JSONObject root = new JSONObject();
                root.put("data", jsonObject);
                root.put("registration_ids", new JSONArray(registrationIds));
                root.put("priority", "high");
                // The toast is shown on the calling thread before any request starts, so this
                // method needs a thread with a Looper, such as the main thread.
                if (toastMsg != null && toastMsg.isEmpty() == false) {
                    Toast toast = Toast.makeText(context, toastMsg, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                // First request, with a data-only payload. Its body string is fixed here by
                // root.toString(), so the edits to jsonObject below cannot change it; an empty
                // progress message means no dialog and no Activity cast.
                NetworkingApiConnect networkingApiConnect = new NetworkingApiConnect(context, context.getString(R.string.fcm_send_url), "post", root.toString(), "", "Notification", 15000);
                networkingApiConnect.execute();
                // The second message gets the current time in milliseconds, as a string, for its
                // notifyId, so the two messages differ in that field.
                jsonObject.put("notifyId", System.currentTimeMillis() + "");
                root.put("data", jsonObject);
                jsonNotification.put("title", "Visitor Confirmation");
                jsonNotification.put("text", visitorName + " is here to meet " + tomeet);
                jsonNotification.put("click_action", Global.CAST_HOME_ACTIVITY);
                jsonNotification.put("sound", "default");
                jsonNotification.put("icon", "notification_icon");
                jsonNotification.put("color", "#1C1C1C");
                // Adding the notification block gives the second request a title, text and click
                // action the device can display, alongside the same data.
                root.put("notification", jsonNotification);
                networkingApiConnect = new NetworkingApiConnect(context, context.getString(R.string.fcm_send_url), "post", root.toString(), "", "Notification", 15000);
                networkingApiConnect.execute();
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }
}
