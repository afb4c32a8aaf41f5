/*
 * Forwards every broadcast it receives, without looking at the intent, to the CheckOnline callback
 * registered through checkingOnline; until one is set, broadcasts are ignored.
 */
package versionx.entryPoint.Networking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkChangeReceiver extends BroadcastReceiver {
    CheckOnline checkOnline;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (checkOnline != null)
            checkOnline.isOnline();
    }

    public interface CheckOnline {
        void isOnline();
    }

    public void checkingOnline(CheckOnline check) {
        this.checkOnline = check;
    }
}
