/*
 * Writes field definitions and screens to Realtime Database paths under cf/visitor, runs
 * CustomFieldsToDb on those references and checks the Room rows it leaves, also after a later edit
 * and a removal; the second test serves dependency rows from a local FieldDependencyServer and
 * checks what setDep stores.
 */
package in.versionx.customfields.Database;

import android.content.Context;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import in.versionx.customfields.App;
import in.versionx.customfields.CfTest;
import in.versionx.customfields.Model.Fields;
import in.versionx.customfields.Model.FieldsOptDep;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.FieldDependencyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** C1: definitions, options and screens from the database into Room; dependencies from the API. */
public class CustomFieldsToDbTest extends CfTest {

    /**
     * Builds a map from alternating key and value arguments; a key that is not a String throws
     * ClassCastException and an odd count throws ArrayIndexOutOfBoundsException.
     */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @Test
    public void storesFieldsOptionsAndScreens() throws Exception {
        DatabaseReference fields = FirebaseDatabase.getInstance().getReference("cf/visitor/fields");
        fields.setValue(map(
                "nm", map("nm", map("en", "Name", "es", "Nombre"), "typ", "tb", "o", 1, "req", true),
                "amt", map("nm", "Amount", "typ", "num", "dcml", true, "o", 2),
                "p", map("nm", "Purpose", "typ", "dd", "o", 3, "_h", true,
                        "opt", map("p1", map("val", "Meeting"), "p2", map("val", "Delivery")),
                        "f", map("sub", map("nm", "Detail", "typ", "tb", "o", 5)))));
        DatabaseReference screens = FirebaseDatabase.getInstance().getReference("cf/visitor/screens");
        screens.setValue(map("1", map("title", "Visitor"), "2", map("title", "Vehicle")));
        CustomFieldsToDb toDb = new CustomFieldsToDb(activity, "visitor");
        toDb.saveCustomFieldsToDB(fields);
        toDb.saveScreenData(screens);
        settle();

        AppDatabase db = App.getDbInstance(activity);
        List<Fields> rows = bg(() -> db.fieldDao().getAll("visitor"));
        // Four rows come from the three top-level fields plus sub, which sits under p's f node and
        // is stored as a row of its own.
        assertEquals(4, rows.size());
        // The en and es names are joined as "Name / Nombre" and, since req is true, " *" is
        // appended.
        assertEquals("Name / Nombre *", rows.get(0).getName());
        assertTrue(rows.get(0).isRequired());
        // dcml set on a num field gives the stored type dcml_num.
        assertEquals("dcml_num", bg(() -> db.fieldDao().getFieldById("amt")).get(0).getType());
        Fields sub = bg(() -> db.fieldDao().getFieldById("sub")).get(0);
        assertEquals("p", sub.getpFid());
        assertEquals(Fields.GRP_TOMEET, bg(() -> db.fieldDao().getFieldById("p")).get(0).fieldGrp);
        assertEquals(2, bg(() -> db.fieldOptionsDao().getOptionsbyField("p")).size());
        assertEquals("Vehicle", bg(() -> db.screenDao().getFieldsByScreenId("screens", 2)).get(0).getTitle());
        assertEquals(2, activity.getSharedPreferences("fieldSp", Context.MODE_PRIVATE).getInt("count", 0));

        // A changed definition rewrites its row.
        fields.child("amt/nm").setValue("Total");
        // Settling lets the listener, still attached after the save, carry the edit into Room.
        settle();
        assertEquals("Total", bg(() -> db.fieldDao().getFieldById("amt")).get(0).getName());

        // A removed choice field takes its options with it.
        fields.child("p").removeValue();
        settle();
        assertEquals(0, bg(() -> db.fieldOptionsDao().getOptionsbyField("p")).size());
    }

    @Test
    public void setDepStoresTheApiAnswer() throws Exception {
        // Port 8421 is fixed, so stop runs in finally to free it for later tests.
        FieldDependencyServer api = new FieldDependencyServer(8421);
        try {
            api.addRow("biz1", "grp1", "visitor", 1, 0, "type", "t1", "Guest");
            api.addRow("biz1", "grp1", "visitor", 2, 1, "area", "a1", "North");
            api.addRow("biz2", "grp1", "visitor", 3, 0, "type", "t9", "Other");
            new CustomFieldsToDb(activity, "visitor").setDep(activity, "biz1", "grp1", "visitor");
            settle();
            // The lookup for 1 returns the North row, whose second number is 1, not Guest, whose
            // first number is 1.
            List<FieldsOptDep> deps = bg(() -> App.getDbInstance(activity).fieldsDepDao().getDepFieldOpt(1));
            assertEquals(1, deps.size());
            assertEquals("North", deps.get(0).getOptNm());
            // The biz2 row is left out, so only the two biz1 rows are stored.
            assertEquals(2, bg(() -> App.getDbInstance(activity).fieldsDepDao().getAll()).size());
        } finally {
            api.stop();
        }
    }
}
