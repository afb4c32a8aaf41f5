/*
 * Drives the STAFF tab's AccessList against records under
 * sync/accessHistory/biz1/grp1/<day>/<key>. It covers live additions and removals, newest first by
 * check-in time; the Today and Yesterday filter; search by name or part of a mobile number; and
 * entries that must not be added when they arrive during a filter change or after the activity is
 * destroyed.
 */
package versionx.entryPoint.fragment;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.widget.SearchView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import versionx.entryPoint.Activity.MainActivity;
import versionx.entryPoint.R;

public class AccessListTest extends ListsTestBase {

    /**
     * A record with nm, mob and dept in the {"val": ...} shape, a check-in time and o set to true.
     */
    private static Map<String, Object> entry(String nm, String mob, long in) {
        return map("f", map("nm", map("val", nm), "mob", map("val", mob), "dept", map("val", "Admin")), "in", in, "o", true);
    }

    private List<String> shown(AccessList list) throws Exception {
        return names(list, R.id.listview, R.id.tv_visitorListName);
    }

    @Test
    public void staffTabListsAccessEntriesLiveWithDayFilterAndSearch() throws Exception {
        String day = "sync/accessHistory/biz1/grp1/";
        root.child(day + today + "/a1").setValue(entry("Asha Rao", "9876543210", today + 1000));
        root.child(day + today + "/a2").setValue(entry("Kiran Dev", "9876500000", today + 2000));
        root.child(day + yesterday + "/a0").setValue(entry("Night Guard", "9876511111", yesterday + 1000));

        AccessList list = tab(AccessList.class, "STAFF");
        // Ordered by in, newest first: a2 at today+2000 comes before a1 at today+1000, and a3 at
        // +3000 goes to the top.
        assertEquals(asList("Kiran Dev", "Asha Rao"), shown(list));
        root.child(day + today + "/a3").setValue(entry("Lata Iyer", "9876522222", today + 3000));
        assertEquals(asList("Lata Iyer", "Kiran Dev", "Asha Rao"), shown(list));

        // Yesterday shows only that day's node, and removing a0 empties the list live.
        pickFilter(list, R.id.iv_filter, "Yesterday");
        assertEquals(asList("Night Guard"), shown(list));
        root.child(day + yesterday + "/a0").removeValue();
        assertEquals(asList(), shown(list));
        pickFilter(list, R.id.iv_filter, "Today");
        assertEquals(asList("Lata Iyer", "Kiran Dev", "Asha Rao"), shown(list));

        SearchView search = list.getView().findViewById(R.id.edittext_search);
        // "asha" finds Asha Rao regardless of case; "98765000" occurs only in 9876500000, so only
        // Kiran Dev is listed; an empty query brings all three back.
        search.setQuery("asha", false);
        assertEquals(asList("Asha Rao"), shown(list));
        search.setQuery("98765000", false);
        assertEquals(asList("Kiran Dev"), shown(list));
        search.setQuery("", false);
        assertEquals(asList("Lata Iyer", "Kiran Dev", "Asha Rao"), shown(list));
    }

    @Test
    public void staffArrivingAsTheDayChangesOrAfterTheScreenClosesAreNotAdded() throws Exception {
        String day = "sync/accessHistory/biz1/grp1/";
        root.child(day + yesterday + "/a0").setValue(entry("Night Guard", "9876511111", yesterday + 1000));
        ActivityController<MainActivity> main = startMain();
        activity = main.get();
        AccessList list = tab(AccessList.class, "STAFF");

        // While background tasks are held, a today entry arrives and the filter switches to
        // Yesterday; after release the list must still show only Night Guard.
        CountDownLatch hold = holdTasks();
        root.child(day + today + "/a1").setValue(entry("Asha Rao", "9876543210", today + 1000));
        shadowOf(Looper.getMainLooper()).idle();
        tapFilter(list, R.id.iv_filter, "Yesterday");
        hold.countDown();
        assertEquals(asList("Night Guard"), shown(list));

        // After the activity is destroyed, a new yesterday entry must not reach the list, which
        // keeps its single row.
        main.pause().stop().destroy();
        root.child(day + yesterday + "/a2").setValue(entry("Kiran Dev", "9876500000", yesterday + 2000));
        settle();
        assertEquals(1, list.accessList.size());
    }
}
