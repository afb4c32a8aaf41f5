package versionx.entryPoint;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import versionx.entryPoint.Activity.VerificationActivity;

/**
 * The app's start, for the README: runs the launcher activity in Robolectric (its host) on the
 * database named by -Dfirebase.database.json and prints what each screen shows. With -Dbiz and
 * -Dgrp it types those ids into the sign-in screen and presses Sign in.
 * Not part of the test run (the pom leaves it out); run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // The device this run plays: the sample database knows the device "dev1".
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                System.getProperty("device", "dev1"));
        Activity activity = Robolectric.buildActivity(VerificationActivity.class).setup().get();
        idle();
        String biz = System.getProperty("biz");
        String grp = System.getProperty("grp");
        if (!activity.isFinishing()) {
            print(activity);
            if (biz == null || grp == null) {
                return;
            }
            ((EditText) activity.findViewById(R.id.ed_biz_id)).setText(biz);
            ((EditText) activity.findViewById(R.id.ed_group_id)).setText(grp);
            System.out.println("> typed business '" + biz + "', group '" + grp + "', pressed Sign in");
            activity.findViewById(R.id.btn_verify).performClick();
            idle();
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) {
            print(activity);
            return;
        }
        try {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity main = Robolectric.buildActivity(cls, next).setup().get();
            idle();
            print(main);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void print(Activity activity) {
        System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String text = tv.getText().toString();
            if (text.isEmpty() && tv.getHint() != null) {
                text = "(" + tv.getHint() + ")";
            } else if (text.isEmpty() && view.getParent().getParent() instanceof TextInputLayout) {
                // a drop-down's label is drawn by its TextInputLayout
                text = "(" + ((TextInputLayout) view.getParent().getParent()).getHint() + ")";
            }
            if (!text.isEmpty()) {
                System.out.println(indent + view.getClass().getSimpleName() + ": " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
