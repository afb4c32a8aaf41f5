/*
 * Each test gets a fresh single-thread executor on which Robolectric's paused AsyncTask shadow
 * runs every AsyncTask, an activity built through its full lifecycle, and empty Room tables.
 * Database work goes through bg because it must stay off the main thread, and settle drains that
 * thread and the main looper in turn. Subclasses seed rows with field, option and dep, then build
 * the form, which records screen changes in screen and screens.
 */
package in.versionx.customfields;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import in.versionx.customfields.Database.AppDatabase;
import in.versionx.customfields.Interface.OnScreenChange;
import in.versionx.customfields.Model.Fields;
import in.versionx.customfields.Model.FieldsOptDep;
import in.versionx.customfields.Model.FieldsOptions;
import in.versionx.customfields.UI.CustomFieldsUI;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static org.robolectric.Shadows.shadowOf;

/** Shared host: an activity, one background thread for the AsyncTasks, and Room seeding. */
@RunWith(RobolectricTestRunner.class)
public abstract class CfTest implements CustomFieldsUI.FieldsLoaded, OnScreenChange {
    public static class Host extends Activity {
        @Override
        protected void onCreate(Bundle b) {
            // The theme is set before super.onCreate so AppCompat-based widgets in the form find
            // an AppCompat theme when they inflate.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
            super.onCreate(b);
        }
    }

    protected ExecutorService exec;
    protected Host activity;
    protected int screen, screens;

    @Before
    public void setUpHost() throws Exception {
        exec = Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(exec);
        activity = Robolectric.buildActivity(Host.class).setup().get();
        // Tables are cleared on the executor thread because Room refuses this call on the main
        // thread; without it rows from an earlier test would remain.
        bg(() -> { App.getDbInstance(activity).clearAllTables(); return null; });
    }

    @After
    public void tearDownHost() {
        exec.shutdownNow();
    }

    /** Runs queued AsyncTasks and main-thread callbacks until both are quiet. */
    protected void settle() throws Exception {
        // Each round waits out the background queue and then runs main-thread callbacks, which may
        // queue more tasks; twelve rounds cover chains up to that many hops.
        for (int i = 0; i < 12; i++) {
            // On a single thread tasks run in order, so waiting for this empty task means every
            // earlier queued task has finished.
            exec.submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected <T> T bg(Callable<T> c) throws Exception {
        // Blocks until done; a failure in the callable reaches the test wrapped in an
        // ExecutionException.
        return exec.submit(c).get();
    }

    protected static Fields field(String id, String type, String name, int order) {
        Fields f = new Fields();
        f.setId(id);
        f.setType(type);
        f.setName(name);
        f.setVal("");
        f.setMod("visitor");
        f.setDsbl(true);
        f.setAlign("L");
        f.setScreen(1);
        f.setOrder(order);
        return f;
    }

    protected static FieldsOptions option(String fId, String optionId, String name) {
        FieldsOptions o = new FieldsOptions();
        o.setfId(fId);
        o.setOptionId(optionId);
        o.setName(name);
        return o;
    }

    protected static FieldsOptDep dep(int id, int pId, String fId, String optId, String optNm) {
        FieldsOptDep d = new FieldsOptDep();
        d.id = id;
        d.pId = pId;
        d.fId = fId;
        d.optId = optId;
        d.optNm = optNm;
        return d;
    }

    /**
     * options and deps may be null to seed fields alone; earlier seeds are kept, so calls add up.
     */
    protected void seed(final List<Fields> fields, final List<FieldsOptions> options, final List<FieldsOptDep> deps) throws Exception {
        bg(() -> {
            AppDatabase db = App.getDbInstance(activity);
            db.fieldDao().insertAll(fields.toArray(new Fields[0]));
            if (options != null) db.fieldOptionsDao().insertAll(options.toArray(new FieldsOptions[0]));
            if (deps != null) db.fieldsDepDao().insertAll(deps.toArray(new FieldsOptDep[0]));
            return null;
        });
    }

    /** The form as a layout would inflate it: module "visitor", colours set, custom mode as given. */
    protected CustomFieldsUI form(boolean custom) throws Exception {
        CustomFieldsUI ui = new CustomFieldsUI(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.module, "visitor")
                .addAttribute(R.attr.hintColor, "#757575")
                .addAttribute(R.attr.textColor, "#212121")
                .addAttribute(R.attr.custom, custom ? "true" : "false")
                .build());
        ui.setListner(this);
        ui.setOnScreenChangeListner(this);
        activity.setContentView(ui);
        // Fields load from Room in the background, so the form is settled before it is handed
        // back.
        settle();
        return ui;
    }

    @Override
    public void onFieldsLoaded(List<Fields> mList) {
    }

    @Override
    public void onFieldsLoaded() {
    }

    @Override
    public void setOnScreenChange(int prev, int next) {
        screen = prev;
        screens = next;
    }

    @Override
    public void setOnBackPressed(int prev) {
    }
}
