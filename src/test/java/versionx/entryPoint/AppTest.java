/*
 * Gives each app test the same start. Robolectric's paused AsyncTasks run on one single-thread
 * executor, the primary database is replaced with the sample JSON, and the login preferences
 * describe a signed-in device. Subclasses change data through root, open the main screen with
 * startMain, and call settle to wait for work on both the executor and the main looper. The
 * executor is shut down after each test.
 */
package versionx.entryPoint;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.firebase.database.DatabaseReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import versionx.entryPoint.Activity.MainActivity;
import versionx.entryPoint.Util.Global;
import versionx.entryPoint.Util.PersistentDatabase;

/**
 * Base of the app's tests: the database holds the sample business of stubs/sample-db.json, the
 * device is signed in to it (biz1, grp1, device dev1), and AsyncTasks run on one background thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Context context;
    protected SharedPreferences loginSp;
    /**
     * The primary database's root, replaced wholesale with the sample data before each test.
     */
    protected DatabaseReference root;
    /**
     * The one background thread AsyncTasks run on; settle waits on it by queueing an empty task
     * behind them.
     */
    protected ExecutorService exec;

    @Before
    public void setUpApp() throws Exception {
        // A fresh executor for each test, registered before any activity starts so their
        // AsyncTasks use it.
        exec = Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(exec);
        context = RuntimeEnvironment.getApplication();
        root = PersistentDatabase.getDatabase(context, Global.PRIMARY_DB).getReference();
        String json = new String(Files.readAllBytes(Paths.get("stubs/sample-db.json")), StandardCharsets.UTF_8);
        // setValue takes plain maps and lists, so toValue converts the parsed JSON first.
        root.setValue(toValue(new JSONObject(json)));
        loginSp = context.getSharedPreferences(Global.LOGIN_SP, Context.MODE_PRIVATE);
        // clear drops values left by an earlier test, and commit writes at once, so the values are
        // in place before any activity reads them.
        loginSp.edit().clear().putString(Global.BIZ_ID, "biz1").putString(Global.GROUP_ID, "grp1")
                .putString("uuid", "dev1").putBoolean(Global.IS_LOGGED_IN, true).commit();
    }

    @After
    public void tearDownApp() {
        // shutdownNow interrupts any task still running, so the thread does not outlive the test.
        exec.shutdownNow();
    }

    /** The signed-in main screen, with its first reads and AsyncTasks done. */
    protected ActivityController<MainActivity> startMain() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return controller;
    }

    /** Runs queued AsyncTasks and main-thread callbacks until both are quiet. */
    protected void settle() throws Exception {
        // Twelve rounds let work that schedules more work finish. Each round waits until the one
        // thread has run everything queued before the empty task, then runs the main-looper
        // callbacks that are due, which may queue more tasks.
        for (int i = 0; i < 12; i++) {
            exec.submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Recursively turns each JSONObject into a HashMap and each JSONArray into an ArrayList. Any
     * other value, such as a string, number, boolean or JSONObject.NULL, passes through unchanged.
     */
    private static Object toValue(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toValue(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(toValue(((JSONArray) json).get(i)));
            }
            return list;
        }
        return json;
    }
}
