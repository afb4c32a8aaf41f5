/*
 * Seeds one field of each stored type, with options for the three choice fields, and builds the
 * form in both modes: material mode must yield the material widget class per type, custom mode the
 * _custom classes, and both must give each choice field only its own options. Custom mode also
 * checks that a field with dep set and dsbl cleared starts hidden and that typed text comes back
 * through getData.
 */
package in.versionx.customfields.UI;

import android.text.InputType;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import in.versionx.customfields.CfTest;
import in.versionx.customfields.Model.Fields;
import in.versionx.customfields.UI.custom.AutoCompleteTextViewUI_custom;
import in.versionx.customfields.UI.custom.EditTextUI_custom;
import in.versionx.customfields.UI.custom.ImageViewUI_custom;
import in.versionx.customfields.UI.material.AutoCompleteTextViewUI;
import in.versionx.customfields.UI.material.BoxUI;
import in.versionx.customfields.UI.material.DatePickerUI;
import in.versionx.customfields.UI.material.EditTextUI;
import in.versionx.customfields.UI.material.ImageViewUI;
import in.versionx.customfields.UI.material.RadioButtonUI;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** C2: one widget per stored field type, with each choice field's own options. */
public class BuildWidgetsTest extends CfTest {

    private void seedAllTypes() throws Exception {
        // Options exist only for p (two), g (three) and b (one), which the per-field counts below
        // rely on.
        seed(Arrays.asList(field("nm", "tb", "Name", 1), field("cnt", "num", "Count", 2),
                field("amt", "dcml_num", "Amount", 3), field("note", "ta", "Note", 4),
                field("p", "dd", "Purpose", 5), field("g", "rb", "Gender", 6), field("s", "sep", "More", 7),
                field("img", "img", "Photo", 8), field("b", "box", "Gate", 9), field("d", "dt", "Date", 10)),
                Arrays.asList(option("p", "p1", "Meeting"), option("p", "p2", "Delivery"), option("g", "g1", "M"),
                        option("g", "g2", "F"), option("g", "g3", "X"), option("b", "b1", "Main")), null);
    }

    @Test
    public void materialModeBuildsEveryTypeWithItsOptions() throws Exception {
        seedAllTypes();
        CustomFieldsUI ui = form(false);

        // Ten matches the seeded fields, sep and img included, so no type is skipped.
        assertEquals(10, ui.fieldsList.size());
        assertTrue(ui.getField("nm").getUiInstance() instanceof EditTextUI);
        // The mask keeps just the class bits, since flags may be added to the input type.
        assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) ui.getField("nm").getFieldView()).getInputType() & InputType.TYPE_MASK_CLASS);
        // A ta field gets at least three lines.
        assertEquals(3, ((EditText) ui.getField("note").getFieldView()).getMinLines());
        assertTrue(ui.getField("p").getUiInstance() instanceof AutoCompleteTextViewUI);
        assertTrue(ui.getField("g").getUiInstance() instanceof RadioButtonUI);
        assertTrue(ui.getField("img").getUiInstance() instanceof ImageViewUI);
        assertTrue(ui.getField("b").getUiInstance() instanceof BoxUI);
        assertTrue(ui.getField("d").getUiInstance() instanceof DatePickerUI);
        // A sep field shows its name in upper case, "More" as "MORE".
        assertEquals("MORE", ((android.widget.TextView) ui.getField("s").getFieldView()).getText().toString());
        // Counts of 2, 3 and 1 match each field's own options, so no field here shows another's
        // options.
        assertEquals(2, ((AutoCompleteTextView) ui.getField("p").getFieldView()).getAdapter().getCount());
        assertEquals(3, ((RadioGroup) ui.getField("g").getFieldView()).getChildCount());
        assertEquals(1, ((RecyclerView) ui.getField("b").getFieldView()).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, ui.getField("nm").getView().getVisibility());
    }

    @Test
    public void customModeBuildsBoxedWidgets() throws Exception {
        seedAllTypes();
        Fields memo = field("memo", "tb", "Memo", 11);
        memo.setDep(true);
        memo.setDsbl(false);
        // A second seed adds memo beside the ten, since tables are cleared only before each test.
        seed(Arrays.asList(memo), null, null);
        CustomFieldsUI ui = form(true);

        assertTrue(ui.getField("nm").getUiInstance() instanceof EditTextUI_custom);
        assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) ui.getField("nm").getFieldView()).getInputType() & InputType.TYPE_MASK_CLASS);
        assertTrue(ui.getField("p").getUiInstance() instanceof AutoCompleteTextViewUI_custom);
        assertTrue(ui.getField("img").getUiInstance() instanceof ImageViewUI_custom);
        assertEquals(View.GONE, ui.getField("memo").getView().getVisibility());
        assertEquals(2, ((AutoCompleteTextView) ui.getField("p").getFieldView()).getAdapter().getCount());
        ((EditText) ui.getField("nm").getFieldView()).setText("Ravi");
        // getData keys each field by its id and holds the typed text under "val" in that field's
        // map.
        assertEquals("Ravi", ((java.util.Map) ui.getData().get("nm")).get("val"));
    }
}
