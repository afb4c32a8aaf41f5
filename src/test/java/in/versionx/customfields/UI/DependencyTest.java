/*
 * Checks that dependent fields of a generated form stay hidden until a radio pick on the type
 * field, then show with only the options that dependency rows allow. The test builds the fields,
 * options and dependency rows with seed and opens the form with form(false). It then checks radio
 * buttons, calling settle after each change so the listeners' results land before visibility and
 * adapter counts are read. A final round checks that clearData hides the fields again and that the
 * next pick restores them.
 */
package in.versionx.customfields.UI;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import in.versionx.customfields.CfTest;
import in.versionx.customfields.Model.Fields;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * C3: picking an option applies the FieldsOptDep rows to the fields that depend on it; a pick with
 * no dependent options hides them, and so does a reset until the next pick.
 */
public class DependencyTest extends CfTest {

    @Test
    public void pickShowsAndNarrowsTheDependentField() throws Exception {
        // memo is marked dependent like the others, but no dependency row names it; it is only
        // checked while hidden before any pick.
        Fields area = field("area", "dd", "Area", 2), gate = field("gate", "box", "Gate", 3), memo = field("memo", "tb", "Memo", 4);
        Fields lane = field("lane", "rb", "Lane", 5);
        // setDep(true) is what keeps these fields hidden before a pick. setDsbl(false) leaves them
        // enabled, which areaBox.isEnabled checks below.
        for (Fields f : Arrays.asList(area, gate, memo, lane)) {
            f.setDep(true);
            f.setDsbl(false);
        }
        seed(Arrays.asList(field("type", "rb", "Type", 1), area, gate, memo, lane),
                Arrays.asList(option("type", "t1", "Guest"), option("type", "t2", "Vendor"),
                        option("area", "a1", "North"), option("area", "a2", "South"), option("area", "a3", "East"),
                        option("gate", "g1", "Main"), option("gate", "g2", "Back"), option("lane", "l1", "Left")),
                Arrays.asList(dep(1, 0, "type", "t1", "Guest"), dep(2, 1, "area", "a1", "North"), dep(3, 1, "area", "a2", "South"),
                        dep(4, 0, "type", "t2", "Vendor"), dep(5, 1, "gate", "g1", "Main"),
                        dep(6, 1, "lane", "l1", "Left")));
        // Before any pick, every dependent field checked here is hidden.
        CustomFieldsUI ui = form(false);
        View areaView = ui.getField("area").getView(), gateView = ui.getField("gate").getView();
        assertEquals(View.GONE, areaView.getVisibility());
        assertEquals(View.GONE, gateView.getVisibility());
        assertEquals(View.GONE, ui.getField("memo").getView().getVisibility());

        // The type field's view is a RadioGroup, and checking its first button fires the group's
        // change listener.
        RadioGroup type = (RadioGroup) ui.getField("type").getFieldView();
        ((RadioButton) type.getChildAt(0)).setChecked(true);
        settle();

        AutoCompleteTextView areaBox = (AutoCompleteTextView) ui.getField("area").getFieldView();
        assertEquals(View.VISIBLE, areaView.getVisibility());
        assertEquals(View.VISIBLE, gateView.getVisibility());
        assertEquals(View.VISIBLE, ui.getField("lane").getView().getVisibility());
        assertTrue(areaBox.isEnabled());
        // area has three options, but only a1 and a2 appear in a dependency row, so the narrowed
        // list holds 2 and a3 is left out.
        assertEquals(2, areaBox.getAdapter().getCount());
        // Applying dependencies leaves the parent field alone: both type buttons remain and the
        // first stays checked.
        assertEquals(2, type.getChildCount());
        assertTrue(((RadioButton) type.getChildAt(0)).isChecked());

        ((RadioButton) type.getChildAt(1)).setChecked(true);
        settle();
        // Picking the second button hides area, and picking the first again shows it, so each pick
        // recomputes visibility rather than only adding fields.
        assertEquals(View.GONE, areaView.getVisibility());
        ((RadioButton) type.getChildAt(0)).setChecked(true);
        settle();
        assertEquals(View.VISIBLE, areaView.getVisibility());

        // After clearData, area stays hidden until the next pick, which restores it with the same
        // two options.
        ui.clearData();
        settle();
        assertEquals(View.GONE, areaView.getVisibility());
        ((RadioButton) type.getChildAt(0)).setChecked(true);
        settle();
        assertEquals(View.VISIBLE, areaView.getVisibility());
        assertEquals(2, areaBox.getAdapter().getCount());
    }
}
