/*
 * Checks that a row picked on the search screen, opened from the toolbar's search item, fills the
 * ENTRY form. The row can come from one of today's visits or from today's appointment. The test
 * seeds both in the database and also inserts the appointment through AppointmentDbAsync. It then
 * calls pick twice. pick starts the search activity with the captured intent, types a name, taps
 * the first result and hands that activity's result back to the main activity.
 */
package versionx.entryPoint.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

import versionx.entryPoint.Activity.SearchVisitorActivity;
import versionx.entryPoint.DataBase.Appointment.AppointmentDbAsync;
import versionx.entryPoint.R;
import versionx.entryPoint.gettersetter.Appointment;

public class SearchScreenTest extends ListsTestBase {

    /** Opens the search screen from the menu, picks the row with the name and hands its result back. */
    private void pick(String name) throws Exception {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        // The menu action must have started an activity for a result, and this intent is reused
        // both to build the search screen and to route its result back.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SearchVisitorActivity.class.getName(), started.intent.getComponent().getClassName());
        SearchVisitorActivity search = Robolectric.buildActivity(SearchVisitorActivity.class, started.intent).setup().get();
        settle();
        ((EditText) search.findViewById(R.id.ed_searchVisitor)).setText(name);
        // The list only creates row views once it is measured and laid out to a size, so without
        // these calls the first child would be null.
        RecyclerView list = search.findViewById(R.id.rv_searchVisitor);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // This takes the first row to be the match for the typed name.
        list.getChildAt(0).findViewById(R.id.ll_search_results).performClick();
        // Relays the result code and intent that the row tap set on the search activity, as the
        // framework would on finish.
        shadowOf(activity).receiveResult(started.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        settle();
    }

    @Test
    public void searchScreenPickFillsTheEntryForm() throws Exception {
        root.child("masterData/biz1/grp1/visitor/srch").setValue(true);
        // Two of today's visits, stamped 1000 and 2000 ms after the start of today, under keys k1
        // and k2.
        root.child("sync/visitorHistory/biz1/grp1/" + today + "/k1").setValue(visit("Ravi Kumar", "9000000001", "Asha Rao", today + 1000));
        root.child("sync/visitorHistory/biz1/grp1/" + today + "/k2").setValue(visit("Meena Shah", "9000000002", "Asha Rao", today + 2000));
        // Today's appointment ap1 runs from one hour to two hours after the start of today, and
        // its mobDt key joins the mobile and the day as mobile_day.
        root.child("appt/biz1/grp1/ap1").setValue(map("f", map("nm", map("val", "Anil Rao"), "mob", map("val", "9000000003"),
                "frtm", map("val", "" + (today + 3600000L)), "totm", map("val", "" + (today + 7200000L)),
                "host", map("val", map("h1", map("val", "Asha Rao", "mob", "9876543210")))), "mobDt", "9000000003_" + today));
        // The same appointment, with the same id ap1, also goes into the local table.
        Appointment appointment = new Appointment();
        appointment.setId("ap1");
        appointment.setNm("Anil Rao");
        appointment.setMob("9000000003");
        appointment.setDt(today);
        appointment.setFrmDt(today + 3600000L);
        new AppointmentDbAsync(context, appointment, "INSERT").execute();

        // As on a device, an appointment without audio gives the dialog's player an empty path.
        ShadowMediaPlayer.addException(DataSource.toDataSource(""), new IOException("no audio"));
        // The form is kept so its fields can still be checked after the pager moves to another
        // tab.
        VisitorForm form = tab(VisitorForm.class, "ENTRY");
        assertEquals(true, ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).isVisible());
        // The search is started from the VISITORS tab, so the pager must come back to item 0 for
        // the form to be shown.
        tab(VisitorList.class, "VISITORS");
        pick("Meena");
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("9000000002", form.ed_visitorMobile.getText().toString());

        // The second pick is the appointment row, whose name and mobile land in the form and its
        // visitor object.
        pick("Anil");
        assertEquals("9000000003", form.ed_visitorMobile.getText().toString());
        assertEquals("Anil Rao", form.visitor.getNm());
    }
}
