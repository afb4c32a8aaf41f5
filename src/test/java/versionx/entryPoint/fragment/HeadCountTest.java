/*
 * Exercises the laborer tab's head-count list against records written under today's and
 * yesterday's history paths. The first test seeds a config with printing and no-pay, then checks
 * newest-first order, live insertion, the day filter, marking out after confirmation,
 * case-insensitive search over name and vendor, a picked out time, the no-pay dialog and a
 * reprinted slip. The second picks an out time under a Korean locale and checks that the row then
 * opens no further dialog. Rows are found by laid-out position, so a row's index matches its
 * name's index in shown.
 */
package versionx.entryPoint.fragment;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import versionx.entryPoint.R;
import versionx.entryPoint.Util.Global;

public class HeadCountTest extends ListsTestBase {

    /**
     * A day's timestamp and a record key follow this path, as in day + today + "/h1".
     */
    private final String day = "sync/headCountHistory/biz1/grp1/";

    /**
     * Builds one laborer record with a fixed mobile, a nested vendor name and type "lab". The in
     * value is the check-in time, and the assertions below expect later times listed first.
     */
    private static Map<String, Object> laborer(String nm, String vendor, long in) {
        return map("nm", nm, "mob", "9111111111", "in", in, "ve", map("nm", vendor), "typ", "lab", "cnt", 1);
    }

    private List<String> shown(HeadCountFragment list) throws Exception {
        return names(list, R.id.hc_listview, R.id.tv_headCountListName);
    }

    /** The row of the named laborer. */
    private View row(HeadCountFragment list, String nm) throws Exception {
        return rows(list, R.id.hc_listview).get(shown(list).indexOf(nm));
    }

    @Test
    public void laborerTabListsHeadCountsAndMarksThemOut() throws Exception {
        root.child("masterData/biz1/grp1/headCount/config").setValue(map("print", true, "noPay", true,
                "header", "LABOUR PASS", "prtImg", false, "img", false, "eDt", false));
        // Print mode 1 with the loopback address lets print in the base class capture the slip.
        root.child("device/biz1/entryPoint/dev1/print").setValue(1);
        root.child("device/biz1/entryPoint/dev1/ip").setValue("127.0.0.1");
        root.child(day + today + "/h1").setValue(laborer("Ramesh", "BuildCo", today + 1000));
        root.child(day + today + "/h2").setValue(laborer("Suresh", "StoneWorks", today + 2000));
        root.child(day + yesterday + "/h0").setValue(laborer("Ganesh", "BuildCo", yesterday + 1000));

        HeadCountFragment list = tab(HeadCountFragment.class, "LABORER");
        // Suresh (in at today + 2000) comes before Ramesh (today + 1000). Ganesh, stored under
        // yesterday, stays hidden until that filter is picked.
        assertEquals(asList("Suresh", "Ramesh"), shown(list));
        root.child(day + today + "/h3").setValue(laborer("Mahesh", "StoneWorks", today + 3000));
        assertEquals(asList("Mahesh", "Suresh", "Ramesh"), shown(list));

        // Yesterday's laborer still inside is marked out after confirming.
        pickFilter(list, R.id.iv_headCount_filter, "Yesterday");
        assertEquals(asList("Ganesh"), shown(list));
        // The out button opens a confirmation dialog; its positive button writes o, which reads
        // back as 2.
        row(list, "Ganesh").findViewById(R.id.btn_headCount_out).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(2L, value(day + yesterday + "/h0/o"));
        assertEquals(View.GONE, row(list, "Ganesh").findViewById(R.id.btn_headCount_out).getVisibility());

        pickFilter(list, R.id.iv_headCount_filter, "Today");
        SearchView search = list.getView().findViewById(R.id.edittext_search);
        // "stone" matches both StoneWorks laborers by vendor, and "RAMESH" matches by name
        // regardless of case.
        search.setQuery("stone", false);
        assertEquals(asList("Mahesh", "Suresh"), shown(list));
        search.setQuery("RAMESH", false);
        assertEquals(asList("Ramesh"), shown(list));
        search.setQuery("", false);
        // Added while the search is cleared; the later search and full list show that the new
        // record reached the list's data.
        root.child(day + today + "/h4").setValue(laborer("Dinesh", "BuildCo", today + 4000));
        settle();
        search.setQuery("dinesh", false);
        assertEquals(asList("Dinesh"), shown(list));
        search.setQuery("", false);
        assertEquals(asList("Dinesh", "Mahesh", "Suresh", "Ramesh"), shown(list));

        // With the labour-in-time setting the guard picks the out time.
        loginSp.edit().putBoolean(Global.LABOUR_IN_TIME, true).commit();
        row(list, "Suresh").findViewById(R.id.btn_headCount_out).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((TextView) picker.findViewById(R.id.ed_outDate_dialog)).setText(new SimpleDateFormat("dd/MM/yy").format(new Date(today)));
        ((TextView) picker.findViewById(R.id.ed_outTime_dialog)).setText("09:05 AM");
        picker.findViewById(R.id.btn_hc_done).performClick();
        settle();
        // The date typed is today, so out is today's midnight plus 9 h 5 min: (9 × 60 + 5) × 60
        // 000 = 32 700 000 ms.
        assertEquals(today + (9 * 60 + 5) * 60000L, value(day + today + "/h2/out"));

        row(list, "Mahesh").findViewById(R.id.ll_headCountListItems).performClick();
        Dialog noPay = ShadowDialog.getLatestDialog();
        ((TextView) noPay.findViewById(R.id.et_Remarks)).setText(" Half day ");
        noPay.findViewById(R.id.btn_NoPay).performClick();
        settle();
        assertEquals(true, value(day + today + "/h3/np"));
        assertEquals("Half day", value(day + today + "/h3/rmk"));

        View ramesh = row(list, "Ramesh");
        String slip = print(() -> ramesh.findViewById(R.id.iv_headCount_reprint).performClick());
        // The slip must carry the configured header and the laborer's name and vendor.
        assertTrue(slip, slip.contains("LABOUR PASS") && slip.contains("Ramesh") && slip.contains("BuildCo"));
    }

    @Test
    public void timePickedOnAKoreanDeviceIsTheOutTimeAndTheRowThenTakesNoNoPay() throws Exception {
        root.child("masterData/biz1/grp1/headCount/config").setValue(map("noPay", true));
        // Seven records with rising in times make Worker 7 the first row.
        for (int i = 1; i <= 7; i++) {
            root.child(day + today + "/h" + i).setValue(laborer("Worker " + i, "BuildCo", today + i * 1000));
        }
        HeadCountFragment list = tab(HeadCountFragment.class, "LABORER");
        pickOutTimeOnAKoreanDevice(() -> row(list, "Worker 7").findViewById(R.id.btn_headCount_out).performClick());
        // The dialog picked 21:05, so out is today + (21 × 60 + 5) × 60 000 = today + 75 900 000
        // ms, and the Korean locale must not change the stored time.
        assertEquals(today + (21 * 60 + 5) * 60000L, value(day + today + "/h7/out"));

        // The assertSame below then shows that tapping the row opened no new dialog, so a laborer
        // with an out time gets no no-pay dialog.
        Dialog last = ShadowDialog.getLatestDialog();
        row(list, "Worker 7").findViewById(R.id.ll_headCountListItems).performClick();
        assertSame(last, ShadowDialog.getLatestDialog());
    }
}
