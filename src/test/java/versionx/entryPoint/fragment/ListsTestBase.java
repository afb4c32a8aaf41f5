package versionx.entryPoint.fragment;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import printer.NetworkPrinter;
import versionx.entryPoint.Activity.MainActivity;
import versionx.entryPoint.Printing.DrawerService;
import versionx.entryPoint.AppTest;
import versionx.entryPoint.R;
import versionx.entryPoint.Util.CommonMethods;
import versionx.entryPoint.Util.Global;

/** Helpers for the list tabs: records in the shapes the lists read, tabs, rows and popup picks. */
public abstract class ListsTestBase extends AppTest {

    protected final long today = CommonMethods.getTodaysDate().getTimeInMillis();
    protected final long yesterday = CommonMethods.getYesterDaysDate().getTimeInMillis();
    protected MainActivity activity;

    protected static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** A visit record: f/nm, f/mob, f/host (h1, with mob and q), f/p (p1 with thr), in, o=true. */
    protected static Map<String, Object> visit(String nm, String mob, String host, long in) {
        return map("f", map("nm", map("val", nm), "mob", map("val", mob),
                "host", map("val", map("h1", map("val", host, "mob", "9876543210", "q", false))),
                "p", map("val", map("p1", map("val", "Meeting", "thr", 0)))), "in", in, "o", true);
    }

    /** The tab fragment of the given class, shown in the pager as a guard would open it. */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T tab(Class<T> type, String title) throws Exception {
        if (activity == null) {
            activity = startMain().get();
        }
        ViewPager pager = activity.findViewById(R.id.pager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (pager.getAdapter().getPageTitle(i).toString().trim().equals(title)) {
                pager.setCurrentItem(i);
            }
        }
        settle();
        for (Fragment home : activity.getSupportFragmentManager().getFragments()) {
            for (Fragment f : home.getChildFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getUserVisibleHint()) {
                    return (T) f;
                }
            }
        }
        throw new AssertionError("no tab " + title);
    }

    /** The rows of a list, laid out, with the text of the given view in each. */
    protected List<View> rows(Fragment f, int listId) throws Exception {
        settle();
        return drawn(f, listId);
    }

    /** The rows of a list laid out now, before queued work runs. */
    protected List<View> drawn(Fragment f, int listId) {
        RecyclerView rv = f.getView().findViewById(listId);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            rows.add(rv.getChildAt(i));
        }
        return rows;
    }

    protected List<String> names(Fragment f, int listId, int nameId) throws Exception {
        List<String> names = new ArrayList<>();
        for (View row : rows(f, listId)) {
            names.add(((TextView) row.findViewById(nameId)).getText().toString());
        }
        return names;
    }

    /** Opens the day filter of a tab and picks an item by its title. */
    protected void pickFilter(Fragment f, int filterId, String title) throws Exception {
        tapFilter(f, filterId, title);
        settle();
    }

    /** pickFilter without running the work it queues. */
    protected void tapFilter(Fragment f, int filterId, String title) {
        f.getView().findViewById(filterId).performClick();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(android.R.id.list);
        if (list == null) {
            list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        }
        assertNotNull(list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItemImpl) list.getAdapter().getItem(i)).getTitle().toString().equals(title)) {
                list.performItemClick(null, i, i);
            }
        }
    }

    /** Holds the AsyncTask thread until the latch is counted down, so tasks queue behind it. */
    protected CountDownLatch holdTasks() {
        CountDownLatch hold = new CountDownLatch(1);
        exec.submit(() -> {
            hold.await();
            return null;
        });
        return hold;
    }

    /** The value at a database path, read once. */
    protected Object value(String path) throws Exception {
        final Object[] got = {null};
        root.child(path).addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot s) {
                got[0] = s.getValue();
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError e) {
            }
        });
        settle();
        return got[0];
    }

    /**
     * Runs a print action with the printer stand-in on port 9100 (the app's "ipAdd" setting must be
     * 127.0.0.1 and "print" 1) and the printer service that MainActivity started, as the host runs
     * it; returns what the printer got.
     */
    protected String print(Runnable action) throws Exception {
        Intent started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(DrawerService.class.getName()));
        NetworkPrinter printer = new NetworkPrinter(9100);
        printer.start();
        ServiceController<DrawerService> service = Robolectric.buildService(DrawerService.class, started).create();
        try {
            action.run();
            for (int i = 0; i < 60 && printer.getBytes().length == 0; i++) {
                settle();
                Thread.sleep(50);
            }
            settle();
            Thread.sleep(200);
            return new String(printer.getBytes(), StandardCharsets.ISO_8859_1);
        } finally {
            service.destroy();
            printer.close();
        }
    }

    protected interface Step {
        void run() throws Exception;
    }

    /**
     * Opens a laborer's out-time dialog with the labour-in-time setting on a Korean device, picks
     * 21:05 and taps Done.
     */
    protected void pickOutTimeOnAKoreanDevice(Step open) throws Exception {
        loginSp.edit().putBoolean(Global.LABOUR_IN_TIME, true).commit();
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.KOREA);
        try {
            open.run();
            Dialog picker = ShadowDialog.getLatestDialog();
            picker.findViewById(R.id.ed_outTime_dialog).performClick();
            TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
            time.updateTime(21, 5);
            time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            picker.findViewById(R.id.btn_hc_done).performClick();
            settle();
        } finally {
            Locale.setDefault(locale);
        }
    }
}
