/*
 * Copies custom field definitions from a Firebase Realtime Database node into local storage for
 * one mod value, and screen definitions into local storage and SharedPreferences.
 * saveCustomFieldsToDB attaches a child listener that sends each top-level field, then each nested
 * field under its "f" child, through setFields. setFields turns a snapshot into a Fields row, plus
 * FieldsOptions rows for choice types, and hands each one to a FieldsAsyncTask with the event's
 * action. The static isImgReq flag is shared by all instances and is written whenever a field
 * keyed "img" carries "req". setDep and saveScreenData do not call into the listener path.
 */
package in.versionx.customfields.Database;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import in.versionx.customfields.Model.Fields;
import in.versionx.customfields.Model.FieldsOptions;
import in.versionx.customfields.Model.Screen;
import in.versionx.customfields.R;
import in.versionx.customfields.Utils.NetworkingApiConnect;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomFieldsToDb {

    Context context;
    String mod;
    /**
     * Static, so it is shared by every instance and starts false; it holds the last "req" value
     * seen on a field keyed "img", and keeps its old value when such a field has no "req".
     */
    public  static boolean isImgReq;

    public CustomFieldsToDb(Context context, String mod) {
        this.context = context;
        this.mod = mod;
    }

    /**
     * The listener stays attached, so every later add, change or removal under the reference is
     * replayed into local storage; calling this twice attaches two listeners and queues each row
     * twice.
     */
    public void saveCustomFieldsToDB(DatabaseReference collectParamsFids) {
        collectParamsFids.orderByChild("o").addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
                // The parent row is queued before its sub-fields, and each sub-field gets the
                // parent's key as pFid.
                setFields(snapshot, "INSERT", false, null);

                if (snapshot.hasChild("f"))
                    for (DataSnapshot f : snapshot.child("f").getChildren())
                        setFields(f, "INSERT", true, snapshot.getKey());

            }

            @Override
            public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
                // A changed parent resends all its current sub-fields and options as UPDATE; only
                // the new snapshot is read, so a sub-field that disappeared from "f" is not sent.
                setFields(snapshot, "UPDATE", false, null);
                if (snapshot.hasChild("f"))
                    for (DataSnapshot f : snapshot.child("f").getChildren())
                        setFields(f, "UPDATE", true, snapshot.getKey());
            }

            @Override
            public void onChildRemoved(DataSnapshot snapshot) {

                // A removed parent arrives with its last contents, so its sub-fields and their
                // options are queued as DEL together with it.
                setFields(snapshot, "DEL", false, null);
                if (snapshot.hasChild("f"))
                    for (DataSnapshot f : snapshot.child("f").getChildren())
                        setFields(f, "DEL", true, snapshot.getKey());

            }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String previousChildName) {

            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });


    }

    /**
     * Builds one Fields object from the snapshot. Every absent flag defaults to false except dsbl,
     * which defaults to true, and align defaults to "L".
     */
    private void setFields(DataSnapshot o, String action, boolean isSub, String parentFieldId) {

        try {
            Fields field = new Fields();
            // With several "nm" children the values are joined in snapshot order, so children "X"
            // and "Y" give "X / Y"; a plain string "nm" is used as is, and no "nm" gives an empty
            // name.
            if (o.child("nm").hasChildren()) {
                String fName = "";
                for (DataSnapshot languages : o.child("nm").getChildren())
                    fName = !fName.isEmpty() ? fName + " / " + languages.getValue(String.class) : languages.getValue(String.class);

                field.setName(fName.trim());
            } else {
                if (o.hasChild("nm"))
                    field.setName(o.child("nm").getValue(String.class));
                else
                    field.setName("");
            }

            field.setMod(mod);
            if (isSub) field.setpFid(parentFieldId);
            field.setId(o.getKey());
            if (o.hasChild("hide")) {
                field.setHide(o.child("hide").getValue(Boolean.class));
            } else {
                field.setHide(false);

            }
            if (o.child("re").exists()) {
                field.setReenter(o.child("re").getValue(Boolean.class));
            } else
                field.setReenter(false);
            if (o.child("req").exists()) {
                field.setRequired(o.child("req").getValue(Boolean.class));
                // Only a field keyed "img" touches the static flag.
                if (o.getKey().equals("img") && o.child("req").getValue(Boolean.class)) {
                    isImgReq = true;
                } else if (o.getKey().equals("img")) {
                    isImgReq = false;
                }


                // A required field with a non-empty name is marked for display, so "Phone" becomes
                // "Phone *"; an empty name stays empty.
                if (!field.getName().isEmpty() && o.child("req").getValue(Boolean.class)) {
                    field.setName(field.getName() + " *");
                } else {
                    field.setName(field.getName());
                }
            } else {
                field.setName(field.getName());
                field.setRequired(false);
            }
            if (o.child("mul").exists()) {
                field.setMulti(o.child("mul").getValue(Boolean.class));
            } else
                field.setMulti(false);
            if (o.hasChild("align"))
                field.setAlign(o.child("align").getValue(String.class));
            else
                field.setAlign("L");

            // Every field is placed on screen 1 and uses its own key as formId.
            field.setScreen(1);
            field.setFormId(o.getKey());
            field.setOrder(o.child("o").getValue(Integer.class));
            // A true "dcml" prefixes the stored type, so "typ" "x" is saved as "dcml_x"; the
            // option check below still reads the raw "typ".
            if (o.hasChild("dcml") && o.child("dcml").getValue(Boolean.class))
                field.setType("dcml_" + o.child("typ").getValue(String.class));
            else
                field.setType(o.child("typ").getValue(String.class));

            if (o.hasChild("val"))
                field.setVal(o.child("val").getValue(String.class));
            else
                field.setVal("");

            // Only the presence of "_h" is checked, not its value, to put the field in GRP_TOMEET.
            if (o.hasChild("_h"))
                field.setFieldGrp(Fields.GRP_TOMEET);
            else
                field.setFieldGrp(Fields.GRP_WHOCAME);

            if (o.hasChild("req"))
                field.setRequired(o.child("req").getValue(Boolean.class));

            if (o.hasChild("srch"))
                field.setSrch(o.child("srch").getValue(Boolean.class));
            else
                field.setSrch(false);

            if (o.hasChild("edt"))
                field.setEdt(o.child("edt").getValue(Boolean.class));
            else
                field.setEdt(false);

            if (o.hasChild("lbl"))
                field.setLbl(o.child("lbl").getValue(String.class));

            if (o.hasChild("dsbl"))
                field.setDsbl(o.child("dsbl").getValue(Boolean.class));
            else
                field.setDsbl(true);

            // Dependency keys are joined with commas, so keys a and b give "a,b"; without
            // "depRef", depFids is left unset.
            if (o.hasChild("depRef")) {
                String s = "";
                for (DataSnapshot dep : o.child("depRef").getChildren()) {
                    s = s.isEmpty() ? dep.getKey() : s + "," + dep.getKey();
                }
                field.setDepFids(s);
            }
            if (o.hasChild("dep")) field.setDep(o.child("dep").getValue(boolean.class));
            else field.setDep(false);

            if (o.hasChild("mod")) field.setModLbl(o.child("mod").getValue(String.class));

            // Only these four types carry options. Options are queued with the field's action
            // (so a removed field's options are deleted), and before the field row. An option
            // without "val" throws, and then the field row is not queued.
            if (o.child("typ").getValue(String.class).equals("dd") || o.child("typ").getValue(String.class).equals("rb") || o.child("typ").getValue(String.class).equals("box")
                    || o.child("typ").getValue(String.class).equals("cb")
            ) {
                // store the options of choice fields
                for (DataSnapshot opt : o.child("opt").getChildren()) {

                    // Each option row keeps the raw "typ" and uses this snapshot's key as fId, so
                    // the options of a sub-field link to the sub-field and not to its parent.
                    FieldsOptions fieldsOptions = new FieldsOptions();
                    fieldsOptions.setfId(o.getKey());
                    fieldsOptions.setName(opt.child("val").getValue().toString());
                    fieldsOptions.setOptionId(opt.getKey());
                    fieldsOptions.setTyp(o.child("typ").getValue(String.class));
                    FieldsAsyncTask fieldAsync = new FieldsAsyncTask(context, fieldsOptions, FieldsOptions.class.getName(), action);
                    fieldAsync.execute();
                }

            }

            // Any exception thrown earlier, such as a missing "typ" at the option check, lands in
            // the empty catch, and no row is queued for that field.
            FieldsAsyncTask fieldAsync = new FieldsAsyncTask(context, field, Fields.class.getName(), action);
            fieldAsync.execute();
        } catch (Exception e) {
        }
    }

    /**
     * Posts the body {"bId", "gId", "mod"} to the URL held in the dep_api_url string resource; it
     * uses the mod and context arguments, not the instance fields.
     */
    public void setDep(Context context, String bizId, String groupId, String mod) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("bId", bizId);
            obj.put("gId", groupId);
            obj.put("mod", mod);
            NetworkingApiConnect networkingApiConnect = new NetworkingApiConnect(context, context.getString(R.string.dep_api_url), "post", obj.toString());
            networkingApiConnect.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void saveScreenData(DatabaseReference sRef) {
        // keepSynced keeps this reference cached and refreshed locally, so the one-shot read below
        // can be answered from the local copy.
        sRef.keepSynced(true);
        sRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // When the node is absent nothing is written, and any count and titles stored
                // earlier stay in place.
                if (snapshot.exists()) {
                    SharedPreferences fieldSp = context.getSharedPreferences("fieldSp", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = fieldSp.edit();
                    // The stored count is the number of screen children, and it is written before
                    // any screen is processed.
                    editor.putInt("count", Integer.parseInt("" + snapshot.getChildrenCount())).apply();
                    for (DataSnapshot s : snapshot.getChildren()) {
                        Screen screen = new Screen();
                        // All screens share the parent node's key as formId.
                        screen.setFormId(snapshot.getKey()); //form id
                        // Screen keys must parse as integers; a key "2" gives id 2 and, when it
                        // has a title, the preference key "screen2".
                        screen.setId(Integer.parseInt(s.getKey()));
                        if (s.hasChild("title")) {
                            screen.setTitle(s.child("title").getValue(String.class));
                            editor.putString("screen" + screen.getId(), s.child("title").getValue(String.class)).apply();
                        }
                        // Screens are always queued as INSERT, whatever rows already exist
                        // locally.
                        FieldsAsyncTask fieldAsync = new FieldsAsyncTask(context, screen, Screen.class.getName(), "INSERT");
                        fieldAsync.execute();

                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
    }
}
