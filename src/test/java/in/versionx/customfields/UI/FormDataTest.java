/*
 * Exercises the form's data round trip: validateDatafields refuses a blank required field, getData
 * returns each value wrapped in a map under "val", clearData empties the inputs, and setData fills
 * them from a map stored under "f". Nested picks are keyed by option id, each wrapped again as
 * {"val": label}. The second test checks that a multi-image field given through setData comes back
 * whole from getData.
 */
package in.versionx.customfields.UI;

import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import in.versionx.customfields.CfTest;
import in.versionx.customfields.Model.Fields;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** C5: an empty required field is refused; values are read back, filled and cleared. */
public class FormDataTest extends CfTest {

    /**
     * Builds the {"val": v} wrapper that getData returns and setData reads for every field. A pick
     * nests it twice, for example val(Map.of("p1", val("Meeting"))).
     */
    static HashMap<String, Object> val(Object v) {
        HashMap<String, Object> m = new HashMap<>();
        m.put("val", v);
        return m;
    }

    @Test
    public void validateReadFillAndClear() throws Exception {
        // nm and the box field are required. co and br name nm as their parent through setpFid,
        // yet the test expects their own typed values back.
        Fields nm = field("nm", "tb", "Name", 1), box = field("b", "box", "Gate", 4);
        Fields co = field("co", "tb", "Company", 5), br = field("br", "tb", "Branch", 6);
        nm.setRequired(true);
        box.setRequired(true);
        co.setpFid("nm");
        br.setpFid("nm");
        seed(Arrays.asList(nm, field("cnt", "num", "Count", 2), field("p", "dd", "Purpose", 3), box, co, br),
                Arrays.asList(option("p", "p1", "Meeting"), option("p", "p2", "Delivery"), option("b", "b1", "Main")), null);
        CustomFieldsUI ui = form(false);
        EditText name = (EditText) ui.getField("nm").getFieldView();
        AutoCompleteTextView purpose = (AutoCompleteTextView) ui.getField("p").getFieldView();
        RecyclerView boxes = (RecyclerView) ui.getField("b").getFieldView();
        // measure and layout at 800 by 200 give the RecyclerView child views, so getChildAt(0)
        // exists. Clicking it picks the box's only option, b1.
        boxes.measure(0, 0);
        boxes.layout(0, 0, 800, 200);
        boxes.getChildAt(0).performClick();
        settle();

        // A picked box must not outweigh the blank required name before it.
        assertFalse(ui.validateDatafields());
        // validateDatafields sets this error text on the blank name's EditText.
        assertEquals("Can't be blank", name.getError().toString());

        name.setText("Ravi");
        ((EditText) ui.getField("cnt").getFieldView()).setText("42");
        // The text is lower case, yet getData returns p1 labelled Meeting. Typed text that matches
        // an option label in another case therefore still resolves to that option.
        purpose.setText("meeting");
        ((EditText) ui.getField("co").getFieldView()).setText("Acme");
        ((EditText) ui.getField("br").getFieldView()).setText("North");
        assertTrue(ui.validateDatafields());
        HashMap data = ui.getData();
        assertEquals(val("Ravi"), data.get("nm"));
        assertEquals(val("Acme"), data.get("co"));
        assertEquals(val("North"), data.get("br"));
        // The number field comes back as the Long 42, not as the string that was typed.
        assertEquals(val(42L), data.get("cnt"));
        assertEquals(val(Map.of("p1", val("Meeting"))), data.get("p"));
        assertEquals(val(Map.of("b1", val("Main"))), data.get("b"));

        // clearData empties the required name, so validation fails once more.
        ui.clearData();
        settle();
        assertEquals("", name.getText().toString());
        assertFalse(ui.validateDatafields());

        // setData takes the field map under the key "f". p is given as option id p2, and the
        // dropdown then shows its label, Delivery.
        HashMap<String, Object> f = new HashMap<>();
        f.put("nm", val("Asha"));
        f.put("p", val(new HashMap<>(Map.of("p2", val("Delivery")))));
        HashMap<String, Object> stored = new HashMap<>();
        stored.put("f", f);
        ui.setData(stored);
        assertEquals("Asha", name.getText().toString());
        assertEquals("Delivery", purpose.getText().toString());
    }

    @Test
    public void customMultiImageFieldReturnsEveryImage() throws Exception {
        Fields docs = field("docs", "img", "Documents", 1);
        docs.setMulti(true);
        seed(Arrays.asList(docs), null, null);
        CustomFieldsUI ui = form(true);
        // Two images under keys 1 and 2; getData must return the whole map, not only one image.
        HashMap<String, Object> shots = new HashMap<>(Map.of("1", val("https://s/1.jpg"), "2", val("https://s/2.jpg")));
        HashMap<String, Object> f = new HashMap<>();
        f.put("docs", val(shots));
        HashMap<String, Object> stored = new HashMap<>();
        stored.put("f", f);
        ui.setData(stored);
        assertEquals(val(shots), ui.getData().get("docs"));
    }
}
