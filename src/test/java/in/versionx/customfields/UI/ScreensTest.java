/*
 * Checks paging between form screens. setScreen places a field on a screen, and the "fieldSp"
 * preferences give the screen count and titles. OnNextPressed validates only the current screen
 * before it advances, and onBackScreenClicked returns to the previous one.
 */
package in.versionx.customfields.UI;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import in.versionx.customfields.CfTest;
import in.versionx.customfields.Model.Fields;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** C4: next and back move between the screens, with their titles; next waits for the current screen. */
public class ScreensTest extends CfTest {

    @Test
    public void nextAndBackMoveBetweenScreens() throws Exception {
        Fields nmField = field("nm", "tb", "Name", 1), veh = field("veh", "tb", "Vehicle no", 2);
        nmField.setRequired(true);
        veh.setRequired(true);
        veh.setScreen(2);
        seed(Arrays.asList(nmField, veh), null, null);
        // count 2 and screen2 give the second screen the title "Vehicle". They are written before
        // form() builds the form.
        activity.getSharedPreferences("fieldSp", Context.MODE_PRIVATE).edit()
                .putInt("count", 2).putString("screen2", "Vehicle").apply();
        CustomFieldsUI ui = form(false);
        View nm = ui.getField("nm").getView(), vehView = ui.getField("veh").getView();
        assertEquals(View.VISIBLE, nm.getVisibility());
        assertEquals(View.GONE, vehView.getVisibility());
        assertEquals(2, screens);

        // With the name blank, next stays on screen 1 and marks only nm; veh, which is on screen
        // 2, gets no error.
        ui.OnNextPressed();
        EditText nmBox = (EditText) ui.getField("nm").getFieldView();
        assertEquals(1, ui.getSelectedScreen());
        assertEquals("Can't be blank", String.valueOf(nmBox.getError()));
        assertNull(((EditText) ui.getField("veh").getFieldView()).getError());

        nmBox.setText("Asha");
        // Once nm holds text, next shows screen 2 and hides screen 1's fields.
        ui.OnNextPressed();
        assertEquals(2, ui.getSelectedScreen());
        assertEquals(View.VISIBLE, vehView.getVisibility());
        assertEquals(View.GONE, nm.getVisibility());
        assertEquals("Vehicle", ui.getScreenTitle(ui.getSelectedScreen()));

        ui.onBackScreenClicked();
        assertEquals(1, screen);
        assertEquals(View.VISIBLE, nm.getVisibility());
        assertEquals(1, ui.getSelectedScreen());

        // Going forward again after back passes, because nm kept its text.
        ui.OnNextPressed();
        assertEquals(View.VISIBLE, vehView.getVisibility());
    }
}
