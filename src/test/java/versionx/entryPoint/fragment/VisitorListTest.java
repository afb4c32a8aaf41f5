/*
 * Drives the VisitorList fragment, opened as the VISITORS tab, against visit records written into
 * the in-process database under sync/visitorHistory/biz1/grp1/<day>/<key>, and reads back the
 * names its list rows show. The first test covers ordering by visit time, live additions, the day
 * filter and search. The second uses the latch from holdTasks to check that late changes neither
 * redraw rows already drawn nor reach another day's view. The third taps a row's detail, resend,
 * allow and print controls, then checks the written records, the notification sent to a local
 * FcmServer and the printed text. Setup, timing and view helpers come from ListsTestBase.
 */
package versionx.entryPoint.fragment;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import fcm.FcmServer;
import versionx.entryPoint.Activity.VisitorDetailActivity;
import versionx.entryPoint.R;

public class VisitorListTest extends ListsTestBase {

    /**
     * Prefix of one group's visit history. A visit lives at this prefix plus a day key and the
     * visit's key, so today's and yesterday's visits sit in sibling folders.
     */
    private final String day = "sync/visitorHistory/biz1/grp1/";

    /**
     * Names read from the tv_visitorListName view of each row in the listview, in display order.
     */
    private List<String> shown(VisitorList list) throws Exception {
        return names(list, R.id.listview, R.id.tv_visitorListName);
    }

    @Test
    public void visitorsTabListsTheDayLiveNewestFirstWithDayFilterAndSearch() throws Exception {
        root.child(day + today + "/k1").setValue(visit("Ravi Kumar", "9000000001", "Asha Rao", today + 1000));
        // Meena's record gets an out time. The plain Today view still lists her, but Today (IN)
        // does not.
        Map<String, Object> left = visit("Meena Shah", "9000000002", "Vikram Das", today + 2000);
        left.put("out", today + 3000);
        left.put("o", 2);
        root.child(day + today + "/k2").setValue(left);
        // Yesterday's visitor must stay out of the default view, which lists only today's folder.
        root.child(day + yesterday + "/k0").setValue(visit("Old Visitor", "9000000000", "Asha Rao", yesterday + 1000));

        VisitorList list = tab(VisitorList.class, "VISITORS");
        // Newest first by visit time: Meena at today+2000 comes before Ravi at today+1000.
        assertEquals(asList("Meena Shah", "Ravi Kumar"), shown(list));
        // This record is written after the fragment is open. It must appear at the top without
        // reopening the tab, since today+4000 is the latest time.
        root.child(day + today + "/k3").setValue(visit("Zoya Khan", "9000000003", "Vikram Das", today + 4000));
        assertEquals(asList("Zoya Khan", "Meena Shah", "Ravi Kumar"), shown(list));

        pickFilter(list, R.id.iv_filter, "Today (IN)");
        // Meena drops out because her record carries an out time.
        assertEquals(asList("Zoya Khan", "Ravi Kumar"), shown(list));
        pickFilter(list, R.id.iv_filter, "Yesterday");
        assertEquals(asList("Old Visitor"), shown(list));
        // The filter control's own text switches to the picked option.
        assertEquals("Yesterday", ((TextView) list.getView().findViewById(R.id.iv_filter)).getText().toString());
        // Today (IN) after Yesterday is still today's visitors inside.
        pickFilter(list, R.id.iv_filter, "Today (IN)");
        assertEquals(asList("Zoya Khan", "Ravi Kumar"), shown(list));
        // Back to the plain Today view, so the searches below run over all three of today's
        // visitors.
        pickFilter(list, R.id.iv_filter, "Today");

        SearchView search = list.getView().findViewById(R.id.edittext_search);
        search.setQuery("ASHA", false);
        // Matches the host name regardless of case. Old Visitor also meets Asha Rao, but that
        // visit is in yesterday's folder and stays hidden.
        assertEquals(asList("Ravi Kumar"), shown(list));
        search.setQuery("9000000002", false);
        // Matches on the phone number.
        assertEquals(asList("Meena Shah"), shown(list));
        search.setQuery("zoya", false);
        assertEquals(asList("Zoya Khan"), shown(list));
        search.setQuery("", false);
        // An empty query restores today's full list in the same order.
        assertEquals(asList("Zoya Khan", "Meena Shah", "Ravi Kumar"), shown(list));
        // A search after a live add, and one left open across a change of day, see the rows shown now.
        root.child(day + today + "/k4").setValue(visit("Kiran Rao", "9000000004", "Vikram Das", today + 5000));
        // Lets the live add reach the list before the query runs.
        settle();
        search.setQuery("kiran", false);
        assertEquals(asList("Kiran Rao"), shown(list));
        search.setQuery("", false);
        assertEquals(asList("Kiran Rao", "Zoya Khan", "Meena Shah", "Ravi Kumar"), shown(list));
        search.setQuery("zoya", false);
        // The zoya query is still in the box when the day changes, so the next search must work
        // over yesterday's rows, not today's.
        pickFilter(list, R.id.iv_filter, "Yesterday");
        search.setQuery("old", false);
        assertEquals(asList("Old Visitor"), shown(list));
        search.setQuery("", false);
        // Clearing the query shows yesterday's full list, not today's.
        assertEquals(asList("Old Visitor"), shown(list));
    }

    @Test
    public void changesReachTheListOnTheMainThreadAndOnlyForTheDayShown() throws Exception {
        root.child(day + today + "/k1").setValue(visit("Ravi Kumar", "9000000001", "Asha Rao", today + 1000));
        root.child(day + today + "/k2").setValue(visit("Zoya Khan", "9000000002", "Vikram Das", today + 2000));
        root.child(day + yesterday + "/k0").setValue(visit("Old Visitor", "9000000000", "Asha Rao", yesterday + 1000));
        VisitorList list = tab(VisitorList.class, "VISITORS");

        // A removal worked out while the rows are drawn leaves them as the list was last shown.
        CountDownLatch hold = holdTasks();
        // Zoya is removed while the latch from holdTasks is still closed, and the main looper is
        // idled before the latch opens.
        root.child(day + today + "/k2").removeValue();
        shadowOf(Looper.getMainLooper()).idle();
        hold.countDown();
        // Waits on an empty task submitted to exec after the latch is released.
        exec.submit(() -> { }).get();
        List<String> onScreen = new ArrayList<>();
        for (View row : drawn(list, R.id.listview)) {
            onScreen.add(((TextView) row.findViewById(R.id.tv_visitorListName)).getText().toString());
        }
        // The drawn rows still read Zoya and Ravi, while the names the list reports already lack
        // Zoya.
        assertEquals(asList("Zoya Khan", "Ravi Kumar"), onScreen);
        assertEquals(asList("Ravi Kumar"), shown(list));

        // A visitor arriving as the guard picks Yesterday is not listed under Yesterday.
        hold = holdTasks();
        root.child(day + today + "/k3").setValue(visit("Kiran Rao", "9000000003", "Vikram Das", today + 3000));
        shadowOf(Looper.getMainLooper()).idle();
        // The filter is tapped before the latch opens, so Kiran's arrival today is not yet through
        // when Yesterday is chosen.
        tapFilter(list, R.id.iv_filter, "Yesterday");
        hold.countDown();
        // Only yesterday's visitor: the held work for Kiran must not add a today row to this view.
        assertEquals(asList("Old Visitor"), shown(list));
    }

    @Test
    public void visitorRowOpensDetailsResendsAllowsAndReprints() throws Exception {
        root.child("deviceSetting/biz1/grp1/con").setValue(true);
        root.child("device/biz1/entryPoint/dev1/print").setValue(1);
        root.child("device/biz1/entryPoint/dev1/ip").setValue("127.0.0.1");
        // Notification token tokA for the resend. The registration_ids assertion below expects
        // exactly this token.
        root.child("cast/9876/9876543210/ntfy").setValue(map("tkns", map("vx", map("t1", "tokA"))));
        Map<String, Object> waiting = visit("Ravi Kumar", "9000000001", "Asha Rao", today + 1000);
        // Ravi is waiting. The detail screen reports this as Status: Waiting, and the allow step
        // changes it.
        waiting.put("a", "wait");
        root.child(day + today + "/k1").setValue(waiting);
        root.child(day + today + "/k1/f/host/val/h1/q").setValue(true); // a queue host
        // The host subtree is captured before the allow, so a later check can confirm that
        // allowing leaves it unchanged.
        Object host = value(day + today + "/k1/f/host");
        root.child(day + today + "/k2").setValue(visit("Meena Shah", "9000000002", "Vikram Das", today + 2000));
        VisitorList list = tab(VisitorList.class, "VISITORS");
        // Index 1 is Ravi, since newest first puts Meena (today+2000) at index 0.
        View ravi = rows(list, R.id.listview).get(1);

        ravi.findViewById(R.id.ll_visitorListItems).performClick();
        // The row click starts VisitorDetailActivity. The test builds that activity from the
        // captured intent to read its fields.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        VisitorDetailActivity shown = Robolectric.buildActivity(VisitorDetailActivity.class, detail).setup().get();
        assertEquals("Ravi Kumar", ((TextView) shown.findViewById(R.id.tv_detail_name)).getText().toString());
        assertEquals("To meet: Asha Rao", ((TextView) shown.findViewById(R.id.tv_detail_tomeet)).getText().toString());
        assertEquals("Status: Waiting", ((TextView) shown.findViewById(R.id.tv_detail_status)).getText().toString());

        // A local server on port 8089 records the bodies posted to it. Stopping it in finally
        // frees the port even when an assertion fails.
        FcmServer fcm = new FcmServer(8089);
        try {
            ravi.findViewById(R.id.iv_invisitor_list_resend).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
            // The first body the server received, parsed as JSON.
            JSONObject sent = new JSONObject(fcm.getBodies().get(0));
            assertEquals("[\"tokA\"]", sent.getJSONArray("registration_ids").toString());
            // The host's id, as the entry form sends it (the host key).
            assertEquals("h1", sent.getJSONObject("data").getString("meetId"));
            // VisId carries the visit's own key.
            assertEquals("k1", sent.getJSONObject("data").getString("VisId"));
        } finally {
            fcm.stop();
        }
        // The resend also marks the visit with rsnd set to true.
        assertEquals(true, value(day + today + "/k1/rsnd"));

        ravi.findViewById(R.id.iv_invisitor_list_allow).performClick();
        settle();
        Dialog allow = ShadowDialog.getLatestDialog();
        assertEquals("Welcome Ravi Kumar", ((TextView) allow.findViewById(R.id.welcome_note)).getText().toString());
        allow.findViewById(R.id.OkBtn).performClick();
        settle();
        // Allowing moves the status from wait to a.
        assertEquals("a", value(day + today + "/k1/a"));
        assertEquals(host, value(day + today + "/k1/f/host"));
        // The queue host h1 gets a history entry for this visit, under today's day key, holding
        // the host's name.
        assertEquals("Asha Rao", value("q/biz1/grp1/" + today + "/his/k1/h1"));

        View meena = rows(list, R.id.listview).get(0);
        // The device record carries a print setting and an ip, and Meena's row shows its print
        // control.
        assertEquals(View.VISIBLE, meena.findViewById(R.id.iv_invisitor_list_print).getVisibility());
        // The text captured by print while the print control is clicked must include Main Gate.
        assertTrue(print(() -> meena.findViewById(R.id.iv_invisitor_list_print).performClick()).contains("Main Gate"));

        // Yesterday's visitor still waiting is allowed in yesterday's record.
        Map<String, Object> late = visit("Old Visitor", "9000000000", "Asha Rao", yesterday + 1000);
        late.put("a", "wait");
        root.child(day + yesterday + "/k0").setValue(late);
        pickFilter(list, R.id.iv_filter, "Yesterday");
        // Yesterday's view holds only Old Visitor, so index 0 is that row.
        rows(list, R.id.listview).get(0).findViewById(R.id.iv_invisitor_list_allow).performClick();
        settle();
        allow = ShadowDialog.getLatestDialog();
        assertEquals("Welcome Old Visitor", ((TextView) allow.findViewById(R.id.welcome_note)).getText().toString());
        allow.findViewById(R.id.OkBtn).performClick();
        settle();
        // The status is written under yesterday's day key, where the visit is stored.
        assertEquals("a", value(day + yesterday + "/k0/a"));
    }
}
