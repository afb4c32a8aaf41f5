/*
 * Builds a feedback form inside a dialog from field definitions that are read once from Firebase
 * Realtime Database. It then writes the answers under feedback/<BIZ_ID>/<GROUP_ID>/<month
 * bucket>/<hisKey>. getCustomFields turns each definition into a FieldInfo, and
 * setCustomFieldsList creates widgets for it, appending each widget to index-aligned lists and
 * tagging it with its FieldInfo. Image fields go through a popup menu and CameraActivity, and the
 * resulting path sits in imgPath at the same index as its ImageView. On submit, validateFields
 * marks missing mandatory fields; if all pass, the answers are merged with updateChildren, local
 * photos are recorded through DataSource and CommonMethods.uploadImages runs. When the "close"
 * argument is true, leaving the dialog also finishes the host activity.
 */
package versionx.entryPoint.Util;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import versionx.entryPoint.Camera.CameraActivity;
import versionx.entryPoint.CustomControls.CheckBox;
import versionx.entryPoint.CustomControls.TextViewOpenSans;
import versionx.entryPoint.DataBase.DataSource;
import versionx.entryPoint.R;
import versionx.entryPoint.gettersetter.FieldInfo;
import versionx.entryPoint.gettersetter.Images;

public class FeedBack extends DialogFragment implements PopupMenu.OnMenuItemClickListener {

    TextView closeTxt;
    SharedPreferences loginsp;
    /**
     * Title labels of the "cb" fields, one per field and index-aligned with checkboxData, so
     * validateFields can color the label of field i red.
     */
    private ArrayList<TextViewOpenSans> checkTextArray;
    Button submitBtn;
    /**
     * Path handed to CameraActivity for the latest capture; onActivityResult stores it in imgPath
     * for the image index used as request code.
     */
    private String tempFile;
    LinearLayout llForCustomFields;
    /**
     * Every checkbox of every "cb" field in creation order, each tagged with its field's
     * FieldInfo; submit and validation regroup them by field key.
     */
    private ArrayList<CheckBox> allCheckBox;
    /**
     * Field definitions appended by getCustomFields in snapshot order and rendered by
     * setCustomFieldsList.
     */
    private ArrayList<FieldInfo> customFields;
    /**
     * Key of each "cb" field, one entry per field, giving the grouping that submit and
     * validateFields use over allCheckBox.
     */
    ArrayList<String> checkboxData;
    /**
     * Title label of each "rb" field, index-aligned with allRadioGroup.
     */
    ArrayList<TextViewOpenSans> radioButtonData;
    /**
     * Caption under each image field, index-aligned with allImageview and imgPath.
     */
    ArrayList<TextViewOpenSans> imgText;
    /**
     * Every radio button of every "rb" field, each tagged with its field's FieldInfo.
     */
    ArrayList<RadioButton> allRadioButtons;
    /**
     * Input widgets of the "dd" fields, in field order.
     */
    ArrayList<AutoCompleteTextView> allAutoCompleteTextView;
    /**
     * Edit texts of the "tb", "num" and "ta" fields, in field order; submit and validation walk
     * this list.
     */
    ArrayList<EditText> allEds;
    /**
     * One ImageView per "img" field; its index doubles as the camera request code and as the index
     * into imgPath and imgText.
     */
    ArrayList<ImageView> allImageview;
    /**
     * Photo path per image field, null while none is taken; setCameraListners seeds one null per
     * ImageView, and null is what validation treats as missing.
     */
    ArrayList<String> imgPath;
    /**
     * One RadioGroup per "rb" field, index-aligned with radioButtonData.
     */
    List<RadioGroup> allRadioGroup;
    Dialog dialogFeed;
    /**
     * Next view id for a created ImageView, incremented once per image field.
     */
    int count = 0;
    /**
     * Values read from the fragment arguments in onCreate; hiskey names the database child this
     * feedback is written to.
     */
    private String nm, mob, hiskey;
    /**
     * Host context captured in onAttach; the toasts, the database lookup and the activity finish
     * all go through it.
     */
    Context context;
    /**
     * Index of the image field whose popup was opened last; onMenuItemClick acts on this field.
     */
    int menuItem;
    /**
     * Local store in which saveImg records photos waiting to be uploaded.
     */
    DataSource imagesDataSource;

    /**
     * Requires an arguments bundle; "hisKey", "mob" and "nm" are read once here and used for
     * prefilling and for the write path.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hiskey = getArguments().getString("hisKey");
        mob = getArguments().getString("mob");
        nm = getArguments().getString("nm");
    }

    /**
     * Sets up the dialog window, creates fresh widget lists and starts the asynchronous field
     * load; the rows appear only once the snapshot arrives.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
       View view = inflater.inflate(R.layout.feedback_dialog, container, false);
        loginsp = getActivity().getSharedPreferences(Global.LOGIN_SP, Context.MODE_PRIVATE);
        // Touching outside the dialog does not dismiss it, so the form ends only through the close
        // text, submit, or another dismiss.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // requestFeature must run before the dialog's content view is set, which DialogFragment
        // does after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        submitBtn = view.findViewById(R.id.btn_feed_submit);
        closeTxt = view.findViewById(R.id.close_txt);

        // The lists are recreated with each new view, so indexes never point at widgets of an
        // earlier view.
        allRadioButtons = new ArrayList<>();
        allAutoCompleteTextView = new ArrayList<>();
        allCheckBox = new ArrayList<>();
        allEds = new ArrayList<>();
        allImageview = new ArrayList<>();
        allRadioGroup = new ArrayList<>();
        imgText = new ArrayList<>();
        imgPath = new ArrayList<>();

        customFields = new ArrayList<>();
          llForCustomFields = view.findViewById(R.id.feedback_custom_fields);
        checkboxData = new ArrayList<>();
        radioButtonData = new ArrayList<>();
        checkTextArray = new ArrayList<>();

        // Until the snapshot arrives the widget lists are empty, so validateFields returns true
        // and a submit writes only dt, nm, mob and hisKey.
        getCustomFields(getActivity());

        // Closing without submitting writes nothing; with "close" set it also shows the checkout
        // toast and finishes the host activity.
        closeTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (getArguments().getBoolean("close")) {
                    Toast toast = Toast.makeText(context, "Successfully checked out!", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    ((Activity) context).finish();
                }
            }
        });


        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is written unless every mandatory field passes; the else branch only
                // shows a toast, and the widgets keep the error marks validateFields set.
                if (validateFields()) {

                    // A missing BIZ_ID or GROUP_ID yields an empty path segment; the month child
                    // is the millisecond string of the Calendar from
                    // CommonMethods.getFirstDayOfMonth.
                    DatabaseReference feedRef = PersistentDatabase.getDatabase(context, Global.PRIMARY_DB)
                            .getReference("feedback")
                            .child(loginsp.getString(Global.BIZ_ID, ""))
                            .child(loginsp.getString(Global.GROUP_ID, ""))
                            .child("" + CommonMethods.getFirstDayOfMonth().getTimeInMillis())
                            .child(hiskey);
                    // Maps each answered field key to {nm, val}; because updateChildren merges at
                    // feedRef, children not in this map are left as stored.
                    HashMap<String, Object> feedMap = new HashMap<>();
                    // Edit texts: a "num" field is stored as a number, and any other type as the
                    // trimmed text. A field left empty is not added to the map at all, so any
                    // value already stored for it stays untouched.
                    for (int i = 0; i < allEds.size(); i++) {
                        FieldInfo info = (FieldInfo) allEds.get(i).getTag();
                        String key = info.getFieldKey();
                        String text = allEds.get(i).getText().toString().trim();
                        HashMap<String, Object> customMap = new HashMap<String, Object>();
                        customMap.put("nm", info.getFieldNm());
                        if (!info.getFieldTyp().equals("num")) {
                            customMap.put("val", text);
                        } else {
                            if (!text.isEmpty()) {
                                if (info.getFieldTyp().equals("num")) {
                                    // The numeric input type and its length filter (10 digits, or
                                    // 2 for a field named "count") keep the text to digits, and
                                    // even 9999999999 fits in a long.
                                    customMap.put("val", Long.parseLong(text));
                                }
                            }
                        }
                        if (TextUtils.isEmpty(allEds.get(i).getText().toString())) {
                            customMap = null;
                        }
                        if (!text.equals("")) {
                            feedMap.put(key, customMap);
                        }
                    }

                    // A "dd" answer is stored as val {optionKey: text as shown}; the option key is
                    // looked up from the entered text in the field's label-to-key map built by
                    // getCustomFields.
                    for (int i = 0; i < allAutoCompleteTextView.size(); i++) {
                        FieldInfo info = (FieldInfo) allAutoCompleteTextView.get(i).getTag();
                        String key = info.getFieldKey();
                        // The options map compares labels case-insensitively, so text "yes" finds
                        // label "Yes"; text that is no option label gives null and the field is
                        // left out.
                        String text = info.getFieldOptions().get(allAutoCompleteTextView.get(i).getText().toString().trim());

                        HashMap<String, Object> customMap = new HashMap<String, Object>();
                        customMap.put("nm", info.getFieldNm());
                        if (info.getFieldTyp().equalsIgnoreCase("dd")) {
                            HashMap<String, Object> valueMap = new HashMap<String, Object>();
                            valueMap.put(text, allAutoCompleteTextView.get(i).getText().toString());
                            customMap.put("val", valueMap);
                            if (TextUtils.isEmpty(allAutoCompleteTextView.get(i).getText().toString())) {
                                customMap = null;
                            }
                            if (text != null && !text.equals("")) {
                                feedMap.put(key, customMap);
                            }
                        }
                    }

                    for (int i = 0; i < allImageview.size(); i++) {
                        FieldInfo info = (FieldInfo) allImageview.get(i).getTag();
                        String key = info.getFieldKey();
                        String text = imgPath.get(i);
                        HashMap<String, Object> customMap = new HashMap<String, Object>();
                        customMap.put("nm", info.getFieldNm());
                        if (imgPath.get(i) != null && !imgPath.get(i).contains("https://")) {
                            if (!text.equals("")) {
                                feedMap.put(key, customMap);
                                // Records the local file, the storage location
                                // <BIZ_ID>/<GROUP_ID>/feedback/<hiskey>_<key>.jpg and the database
                                // location feedRef/<key>/val, each in the string form of its
                                // reference.
                                saveImg(hiskey, mob, key, imgPath.get(i), "" + FirebaseStorage.getInstance().getReference(loginsp.getString(Global.BIZ_ID, "") + "/" + (loginsp.getString(Global.GROUP_ID, "") + "/feedback/" + hiskey + "_" + key + ".jpg")), "" + feedRef.child(key).child("val"), null, null, null, null);
                            }
                        } else {
                            if (imgPath.get(i) != null && imgPath.get(i).contains("https://")) {
                                customMap.put("val", imgPath.get(i));
                                if (imgPath.get(i) == null) {
                                    customMap = null;
                                    feedMap.put(key, customMap);
                                } else {
                                    feedMap.put(key, customMap);
                                }
                            }
                        }
                    }


                    // For each "cb" field key the inner loop scans all checkboxes and keeps those
                    // tagged with that key; unchecked boxes add nothing, so a field with none
                    // checked is not written.
                    for (int i = 0; i < checkboxData.size(); i++) {
                        HashMap<String, Object> valueMap = new HashMap<String, Object>();
                        for (int j = 0; j < allCheckBox.size(); j++) {
                            FieldInfo info = (FieldInfo) allCheckBox.get(j).getTag();
                            String key = info.getFieldKey();
                            String text = info.getFieldOptions().get(allCheckBox.get(j).getText().toString().trim());

                            if (info.getFieldTyp().equalsIgnoreCase("cb")) {
                                if (allCheckBox.get(j).isChecked()) {
                                    if (checkboxData.get(i).equals(info.getFieldKey())) {
                                        // valueMap collects every checked option of the current
                                        // field and each new keyMap holds that same map, so the
                                        // last put carries all of them. E.g. options A (key a) and
                                        // B (key b) both checked give val {a: "A", b: "B"}.
                                        valueMap.put(text, allCheckBox.get(j).getText().toString());
                                        HashMap<String, Object> keyMap = new HashMap<String, Object>();
                                        keyMap.put("nm", info.getFieldNm());
                                        keyMap.put("val", valueMap);
                                        if (text != null && !text.equals("")) {
                                            feedMap.put(key, keyMap);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Only checked buttons are written, as val {optionKey: label}, the option key
                    // coming from the same label lookup as for "dd" fields.
                    for (int i = 0; i < allRadioButtons.size(); i++) {
                        FieldInfo info1 = (FieldInfo) allRadioButtons.get(i).getTag();
                        String key = info1.getFieldKey();
                        String text = info1.getFieldOptions().get(allRadioButtons.get(i).getText().toString().trim());

                        HashMap<String, Object> customMap = new HashMap<String, Object>();
                        customMap.put("nm", info1.getFieldNm());
                        if (info1.getFieldTyp().equalsIgnoreCase("rb")) {
                            if (allRadioButtons.get(i).isChecked()) {
                                HashMap<String, Object> valueMap = new HashMap<String, Object>();
                                valueMap.put(text, allRadioButtons.get(i).getText().toString());
                                customMap.put("val", valueMap);
                                if (text != null && !text.equals("")) {
                                    feedMap.put(key, customMap);
                                }
                            }
                        }
                    }

                    // These entries go into the same map as the field entries, so a field whose
                    // key is "dt", "nm", "mob" or "hisKey" has its {nm, val} entry replaced here.
                    feedMap.put("dt", System.currentTimeMillis());
                    feedMap.put("nm", nm);
                    feedMap.put("mob", mob);
                    feedMap.put("hisKey", hiskey);
                    // No completion listener is attached, so the outcome of the write is not
                    // reported back to this dialog.
                    feedRef.updateChildren(feedMap);

                    dismiss();

                    if (getArguments().getBoolean("close")) {
                        Toast toast = Toast.makeText(context, "Successfully checked out!", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        ((Activity) context).finish();
                    }

                    // Runs after the loop above has stored the saveImg records, so those records
                    // already exist when the upload starts.
                    CommonMethods.uploadImages(context);
                } else {
                    CommonMethods.showToast(context,"Please enter mandatory fields!", Toast.LENGTH_SHORT);
                }
            }
        });

        return view;
    }

    /**
     * Reads field/<BIZ_ID>/<GROUP_ID>/mods/feedback once; each child must have "nm", "typ" and
     * "req", while "hide", "val", "srch" and "opt" are optional.
     */
    public  void getCustomFields(final Context context){
        FirebaseDatabase Fireref =
                PersistentDatabase.getDatabase(context, Global.PRIMARY_DB);

        DatabaseReference biz_field =
                Fireref.getReference("field" + "/" + loginsp.getString(Global.BIZ_ID, "")
                        + "/" + (loginsp.getString(Global.GROUP_ID, "")));

        DatabaseReference fieldMod = biz_field.child("mods");
        DatabaseReference feedRef = fieldMod.child("feedback");

        feedRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Clears the per-widget lists and the container before rebuilding from the
                // snapshot.
                imgText.clear();
                allImageview.clear();
                allEds.clear();
                allAutoCompleteTextView.clear();
                llForCustomFields.removeAllViews();
                checkboxData.clear();
                radioButtonData.clear();
                checkTextArray.clear();
                final ArrayList<Images> imagesArray = new ArrayList<>();
                imagesArray.clear();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    FieldInfo info = new FieldInfo();
                    // The child key becomes the field key; it keys the answer in feedMap and picks
                    // special handling such as "veh", "nm", "mob" and "idProof".
                    info.setFieldNm(snapshot.child("nm").getValue().toString());
                    info.setFieldTyp(snapshot.child("typ").getValue().toString());
                    info.setFieldMandatory(Boolean.parseBoolean(snapshot.child("req").getValue().toString()));
                    info.setFieldKey(snapshot.getKey());
                    if (snapshot.hasChild("hide")) {
                        info.setFieldHide(Boolean.parseBoolean(snapshot.child("hide").getValue().toString()));
                        // A hidden field is never mandatory, so validation cannot block on a
                        // widget the user cannot see.
                        if (snapshot.child("hide").getValue(Boolean.class)) {
                            info.setFieldMandatory(false);
                        }
                    } else {
                        info.setFieldHide(false);
                    }
                    // A stored "val" prefills the edit text or dropdown; without it the widget
                    // starts empty.
                    if (snapshot.hasChild("val")) {
                        info.setFieldValue(snapshot.child("val").getValue().toString());
                    } else {
                        info.setFieldValue("");
                    }
                    if (snapshot.hasChild("srch")) {
                        info.setSrch(snapshot.child("srch").getValue(Boolean.class));
                    } else {
                        info.setSrch(false);
                    }
                    if ((snapshot.child("typ").getValue().toString().equalsIgnoreCase("dd")) || (snapshot.child("typ").getValue().toString().equals("cb")) || snapshot.child("typ").getValue().toString().equals("rb")) {
                        if (!snapshot.child("typ").getValue().toString().equalsIgnoreCase("num")) {
                            // Each "opt" child stores a label as its value under an option key,
                            // and the map is turned around to label → key. A case-insensitive
                            // TreeMap sorts labels, which orders the buttons, boxes and dropdown
                            // items, and labels that differ only in case collapse, the last read
                            // winning.
                            Map<String, String> keyValMap = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
                            for (DataSnapshot dataSnapshot2 : snapshot.child("opt").getChildren()) {
                                String key1 = dataSnapshot2.getValue(String.class);
                                String value1 = dataSnapshot2.getKey();
                                keyValMap.put(key1.trim(), value1.trim());
                            }
                            // The cast holds because keyValMap was created as a TreeMap just
                            // above.
                            info.setFieldOptions((TreeMap<String, String>) keyValMap);
                        }
                    }

                    customFields.add(info);
                }

                // Renders every definition collected so far in customFields.
                setCustomFieldsList(customFields, context);
            }

            // If the read is cancelled nothing is rendered and the form stays empty.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Adds one row group per field in list order, chosen by type: an edit text for "tb", "num" and
     * "ta", a radio group for "rb", checkboxes for "cb", a dropdown for "dd" and an image with a
     * caption for "img". A type matching none of these gets no widget and is neither validated nor
     * submitted. Every type is compared ignoring case except "ta", which must match exactly.
     */
    private void setCustomFieldsList(ArrayList<FieldInfo> customFields, final Context context) {
        if (llForCustomFields != null) {
            llForCustomFields.removeAllViews();
        }

        for (int i = 0; i < customFields.size(); i++) {
            final FieldInfo info = customFields.get(i);
            if (info.getFieldTyp().equalsIgnoreCase("tb") || info.getFieldTyp().equalsIgnoreCase("num") || info.getFieldTyp().equals("ta")) {
                View rowsView = LayoutInflater.from(context).inflate(R.layout.float_edit_text, null, false);
                final TextInputLayout floatLabel = (TextInputLayout) rowsView.findViewById(R.id.float_label);
                final View view = rowsView.findViewById(R.id.float_ed_view);
                final ImageView textViewClear = (ImageView) rowsView.findViewById(R.id.iv_clear_ed);
                floatLabel.setHint(info.getFieldNm());
                final EditText editText = (EditText) rowsView.findViewById(R.id.editText);
                editText.setTag(info);
                editText.setText(info.getFieldValue());
                // A "veh" field gets the caps text/number filter from CommonMethods; a "num"
                // field's length filter below would replace it, since setFilters sets the whole
                // array.
                if(info.getFieldKey().equalsIgnoreCase("veh")){
                    editText.setFilters(new InputFilter[]{CommonMethods.getCapsTextNumFilter()});
                }
                if(info.getFieldTyp().equalsIgnoreCase("num")){
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    // A "num" field named "count", in any case, is limited to 2 digits; other
                    // numbers get 10.
                    if(info.getFieldNm().equalsIgnoreCase("count")){
                        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
                    }else{
                        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                    }
                }
                if (info.getFieldTyp().equalsIgnoreCase("tb")) {
                    editText.setSingleLine(true);
                    editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                }
                else if (info.getFieldTyp().equals("ta")) {
                    editText.setSingleLine(false);
                    editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                    editText.setBackgroundResource(R.drawable.edittext_shape);
                        editText.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
                        editText.setGravity(Gravity.TOP | Gravity.LEFT);
                        // This setInputType replaces the one set two statements above, making the
                        // field multi-line text; setHeight is in pixels.
                        editText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_TEXT);
                        editText.setLines(3);
                        editText.setMaxLines(5);
                        editText.setHeight(150);
                }

                // Fields keyed "nm" or "mob" are prefilled from the arguments, which overrides any
                // stored "val".
                if(info.getFieldKey().equals("nm")){
                    editText.setText(nm);
                }
                if(info.getFieldKey().equals("mob")){
                    editText.setText(mob);
                }
                // Hidden rows are still added here, so a hidden field's prefilled text is
                // submitted with the rest.
                allEds.add(editText);
                llForCustomFields.addView(rowsView);

                if (info.getFieldHide()) {
                    floatLabel.setVisibility(View.GONE);
                    editText.setVisibility(View.GONE);
                    view.setVisibility(View.GONE);
                }

                // The clear icon empties the text only while the edit text is enabled.
                textViewClear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (editText.isEnabled()) {
                            editText.setText("");
                        }
                    }
                });
            }

            if ((info.getFieldTyp().equalsIgnoreCase("rb"))) {
                LinearLayout rowsViewRb = new LinearLayout(context);
                LinearLayout.LayoutParams valuePrm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                valuePrm.setMargins(3, 15, 0, 0);
                rowsViewRb.setLayoutParams(valuePrm);
                rowsViewRb.setOrientation(LinearLayout.VERTICAL);

                LinearLayout.LayoutParams valuePrm2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                valuePrm2.setMargins(0, 0, 5, 0);

                TextViewOpenSans textradioname = new TextViewOpenSans(context);
                textradioname.setLayoutParams(valuePrm2);
                textradioname.setText(info.getFieldNm());
                textradioname.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_view_hint_size));
                // The label and the group are added at the same index of radioButtonData and
                // allRadioGroup, which validateFields relies on.
                radioButtonData.add(textradioname);
                rowsViewRb.addView(textradioname);

                RadioGroup radioGroup = new RadioGroup(context);
                radioGroup.setLayoutParams(valuePrm2);
                radioGroup.setOrientation(LinearLayout.VERTICAL);
                radioGroup.setTag(info);
                allRadioGroup.add(radioGroup);
                radioGroup.removeAllViews();
                // One radio button per option label, in the sorted order of the options map; the
                // button text is the label that submit looks up again.
                for (String key : info.getFieldOptions().keySet()) {
                    final RadioButton radioButton = new RadioButton(context);
                    radioButton.setLayoutParams(valuePrm2);
                    radioButton.setTag(info);
                    radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_view_hint_size));
                    radioButton.setText(key);
                    radioGroup.addView(radioButton);
                    allRadioButtons.add(radioButton);
                }
                rowsViewRb.addView(radioGroup);
                llForCustomFields.addView(rowsViewRb);
                if (info.getFieldHide()) {
                    textradioname.setVisibility(View.GONE);
                    radioGroup.setVisibility(View.GONE);
                    rowsViewRb.setVisibility(View.GONE);
                }
            }
            if (info.getFieldTyp().equalsIgnoreCase("cb")) {
                LinearLayout rowsViewChck = new LinearLayout(context);
                LinearLayout.LayoutParams valuePrm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                valuePrm.setMargins(3, 15, 0, 0);
                rowsViewChck.setLayoutParams(valuePrm);
                rowsViewChck.setOrientation(LinearLayout.VERTICAL);

                LinearLayout.LayoutParams valuePrm2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                valuePrm2.setMargins(0, 0, 5, 0);

                TextViewOpenSans textCheckboxName = new TextViewOpenSans(context);
                textCheckboxName.setLayoutParams(valuePrm2);
                textCheckboxName.setText(info.getFieldNm());
                textCheckboxName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_view_hint_size));
                // The label and the key are added at the same index of checkTextArray and
                // checkboxData, so validateFields can color field i.
                checkTextArray.add(textCheckboxName);
                checkboxData.add(info.getFieldKey());
                rowsViewChck.addView(textCheckboxName);
                // Each checkbox shows an option label and carries the whole field's FieldInfo;
                // which option it is comes only from its text.
                for (String key : info.getFieldOptions().keySet()) {
                    String value = info.getFieldOptions().get(key);
                    final CheckBox checkBox = new CheckBox(context);
                    checkBox.setLayoutParams(valuePrm2);
                    checkBox.setTag(info);
                    checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_view_hint_size));
                    checkBox.setText(key);
                    rowsViewChck.addView(checkBox);
                    allCheckBox.add(checkBox);
                    if (info.getFieldHide()) {
                        textCheckboxName.setVisibility(View.GONE);
                        checkBox.setVisibility(View.GONE);
                        rowsViewChck.setVisibility(View.GONE);
                    }
                }
                llForCustomFields.addView(rowsViewChck);
            }
            if (info.getFieldTyp().equalsIgnoreCase("dd")) {

                View rowsViewDd = LayoutInflater.from(context).inflate(R.layout.float_autocompletetext, null, false);
                final TextInputLayout floatLabel = (TextInputLayout) rowsViewDd.findViewById(R.id.autocomplete_floatLable);
                final View view = rowsViewDd.findViewById(R.id.view_float_label);
                floatLabel.setHint(info.getFieldNm());
                final AutoCompleteTextView actxt = (AutoCompleteTextView) rowsViewDd.findViewById(R.id.autocompletetxt);
                ArrayList<String> arrayitemsasli = new ArrayList<>();
                ArrayList<String> arrayitems = new ArrayList<>();
                // The adapter lists the option labels as suggestions.
                for (String asli : info.getFieldOptions().keySet()) {
                    arrayitems.add(asli.trim());
                    String item = info.getFieldOptions().get(asli);
                    arrayitemsasli.add(item.trim());
                }
                ArrayAdapter<String> arrayAdapteredtdd = new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, arrayitems);
                // Searchable fields take focus and filter from the first character; others cannot
                // take focus, and a threshold of 256 characters keeps typed filtering from
                // starting.
                if (info.isSrch()) {
                    actxt.setFocusable(true);
                    actxt.setCursorVisible(true);
                    actxt.setThreshold(0);
                } else {
                    actxt.setFocusable(false);
                    actxt.setCursorVisible(false);
                    actxt.setThreshold(256);
                }
                actxt.setAdapter(arrayAdapteredtdd);
                actxt.setText(info.getFieldValue());
                actxt.setTag(info);
                allAutoCompleteTextView.add(actxt);
                // Any touch opens the full list; returning false lets the normal touch handling of
                // the view continue.
                actxt.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        actxt.showDropDown();
                        actxt.requestFocus();
                        return false;
                    }
                });
                actxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            actxt.showDropDown();
                        }
                    }
                });
                llForCustomFields.addView(rowsViewDd);
                if (info.getFieldHide()) {
                    floatLabel.setVisibility(View.GONE);
                    view.setVisibility(View.GONE);
                    actxt.setVisibility(View.GONE);
                }
            }
            // An image field shows a tappable placeholder with the field name under it; the photo
            // itself is chosen later through showPopup.
            if (info.getFieldTyp().equalsIgnoreCase("img")) {
                LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                LinearLayout.LayoutParams imgPrms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                imgPrms.setMargins(5, 45, 0, 0);

                LinearLayout.LayoutParams txtPrms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                txtPrms.setMargins(10, 0, 0, 0);

                LinearLayout llImages = new LinearLayout(context);
                llImages.setOrientation(LinearLayout.VERTICAL);
                llImages.setLayoutParams(parms);

                ImageView imageView = new ImageView(context);
                imageView.setTag(info);
                imageView.setId(count);
                count++;
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setLayoutParams(imgPrms);

                                // "idProof" gets the ID-card placeholder and every other key the
                                // photo one; the remove action restores the same choice.
                                if (info.getFieldKey().equals("idProof")) {
                    imageView.setImageResource(R.drawable.ic_id_card);
                } else {
                    imageView.setImageResource(R.drawable.ic_photo);
                }
                llImages.addView(imageView);
                llForCustomFields.addView(llImages);

                TextViewOpenSans txtView = new TextViewOpenSans(context);
                txtView.setTextColor(Color.parseColor("#000000"));
                txtView.setLayoutParams(txtPrms);
                txtView.setGravity(Gravity.CENTER);
                txtView.setText(info.getFieldNm());
                // Caption and image view are appended at the same index, and setCameraListners
                // adds the matching null slot to imgPath.
                imgText.add(txtView);
                allImageview.add(imageView);
                txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                llImages.addView(txtView);
                // Only the caption and image are hidden; the wrapping layout stays in the
                // container.
                if (info.getFieldHide()) {
                    txtView.setVisibility(View.GONE);
                    imageView.setVisibility(View.GONE);
                }
            }
        }

        // Must run after all rows exist, since it walks allImageview to seed imgPath and attach
        // the click handlers.
        setCameraListners();

    }

    /**
     * Each image index gets its own listener that records the index in menuItem before the popup
     * opens, so the menu actions target that field.
     */
    private void setCameraListners() {
        try {
            for (int m = 0; m < allImageview.size(); m++) {
                // Inserts the null slot at index m, keeping imgPath aligned with allImageview.
                imgPath.add(m, null);
                final int i = m;
                allImageview.get(m).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        menuItem = i;
                        showPopup(v, i);
                    }
                });

            }
        } catch (RuntimeException e) {
            Crashlytics.logException(e);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * The menu depends on the field's photo state: with no path only "Take Photo" is shown,
     * otherwise "Retake Photo" plus zoom and remove.
     */
    public void showPopup(View v, int p) {
        try {
            PopupMenu popup = new PopupMenu(getActivity(), v);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.photo_menu, popup.getMenu());
            Menu popupMenu = popup.getMenu();
            if (imgPath.get(p) == null) {
                popupMenu.findItem(R.id.action_take_photo).setTitle("Take Photo");
                popupMenu.findItem(R.id.action_zoom_photo).setVisible(false);
                popupMenu.findItem(R.id.action_remove).setVisible(false);
            } else {
                popupMenu.findItem(R.id.action_take_photo).setTitle("Retake Photo");
                popupMenu.findItem(R.id.action_zoom_photo).setVisible(true);
                popupMenu.findItem(R.id.action_remove).setVisible(true);
            }
            popup.setOnMenuItemClickListener(this);
            popup.show();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

    }

    /**
     * Every action works on the image at menuItem, the index stored when the popup was opened.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {

        switch (item.getItemId()) {
            // The image index becomes the request code, so onActivityResult knows which field the
            // new photo belongs to.
            case R.id.action_take_photo:
                dispatchTakePictureIntent(menuItem, "", false);
                return true;
            case R.id.action_zoom_photo:
                // Shows the stored photo in a full-screen dialog, loaded by Glide at up to
                // 300×300; tapping the image closes it.
                if (this.imgPath != null) {
                    final Dialog dialog_image = new Dialog(getActivity(), android.R.style.Theme_NoTitleBar_Fullscreen);
                    dialog_image.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    dialog_image.setContentView(R.layout.image_dialog);
                    try {
                        final ImageView iv = (ImageView) dialog_image.findViewById(R.id.zoomed_img);
                        Glide.with(getActivity().getApplicationContext()).load(imgPath.get(menuItem))
                                .asBitmap()
                                .fitCenter()
                                .override(300, 300)
                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                        iv.setImageBitmap(resource);
                                    }
                                });

                        iv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog_image.dismiss();
                            }
                        });
                        dialog_image.show();

                    } catch (Exception e) {
                    }
                }
                return true;
            case R.id.action_remove:
                // keep the old path so the photo file can still be deleted
                String removedPath = imgPath.get(menuItem);
                // Clearing the slot makes validation treat the field as missing and leaves it out
                // of the next submit.
                imgPath.set(menuItem, null);
                FieldInfo info = (FieldInfo) allImageview.get(menuItem).getTag();
                allImageview.get(menuItem).setImageResource(info.getFieldKey().equals("idProof") ? R.drawable.ic_id_card : R.drawable.ic_photo);
                try {
                    if (removedPath != null && new File(removedPath).exists()) {
                        new File(removedPath).delete();
                    }
                } catch (Exception e) {

                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns <external storage>/Entry/Images/<imgId> as an absolute path, creating the folder
     * first when it does not exist.
     */
    public String createFileFolder(String imgId) {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory()
                + File.separator + "Entry" + File.separator
                + "Images");
        if (!mediaStorageDir.exists())
            mediaStorageDir.mkdirs();

        return new File(mediaStorageDir, imgId).getAbsolutePath();
    }

    private void dispatchTakePictureIntent(final int groupId, String memParts, boolean isIdentity) {
        Intent in = new Intent(getActivity(), CameraActivity.class);
        // The file name is the current time in milliseconds plus ".jpg", which gives each capture
        // a new file.
        String name = new Date().getTime() + ".jpg";
        String tempData = createFileFolder(name);
        // Kept in a field because onActivityResult stores this path in imgPath instead of the one
        // returned in the result.
        tempFile = tempData;
        in.putExtra("path", tempData);
        startActivityForResult(in, groupId);
    }

    /**
     * requestCode is the image index from dispatchTakePictureIntent; with no result data,
     * getStringExtra throws and the catch shows the retry toast.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        try {
            String filename = data.getStringExtra("path");
            final File mFile = new File(new File(filename).getAbsolutePath());
            // The stored path is tempFile, while the preview below is loaded from the "path" extra
            // of the result.
            imgPath.set(requestCode, tempFile);
            // Loads a thumbnail of at most 200×200 into the ImageView at the same index as the
            // stored path.
            Glide.with(getActivity().getApplicationContext()).load(mFile)
                    .asBitmap()
                    .fitCenter()
                    .override(200, 200)
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            allImageview.get(requestCode).setImageBitmap(resource);
                        }
                    });
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Something went wrong! try again",Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Opens the local DataSource, adds one Images record and closes it again; path1 is the local
     * file, path2 the storage location and path3 to path7 go, in order, into the record's path
     * list.
     */
    private void saveImg(String ref, String mob, String key, String path1, String path2, String path3, String path4, String path5, String path6, String path7) {
        imagesDataSource = new DataSource(getActivity());
        imagesDataSource.open();
      Images images = new Images();
        images.setRef(ref);
        images.setMob(mob);
        images.setCustomKey(key);
        images.setStoragePath(path2);
        images.setImgPath(path1);
        ArrayList<String> pathRef = new ArrayList<>();
        pathRef.add(path3);
        pathRef.add(path4);
        pathRef.add(path5);
        pathRef.add(path6);
        pathRef.add(path7);
        images.setPathRef(pathRef);
        // The record stays in the local store, where CommonMethods.uploadImages can pick it up
        // after submit.
        imagesDataSource.addImage(images);
        imagesDataSource.close();
    }

    /**
     * Both onAttach overrides store the host; keeping both sets context whichever of the two the
     * platform calls.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Checks every widget instead of stopping at the first failure, so all missing fields are
     * marked at once. One slot per edit text, dropdown, "cb" field, radio group and image, filled
     * in that order. E.g. 2 edits, 1 dropdown, 1 cb field and 1 image use slots 0–1, 2, 3 and 4.
     */
    private boolean validateFields() {
        int validCbPosition = 0;
        // The size matches the slots written below, so validCbPosition ends exactly at the array's
        // length.
        boolean[] booleans = new boolean[allEds.size() + checkboxData.size() + allRadioGroup.size() + allAutoCompleteTextView.size() + allImageview.size()];
        if (allEds != null && allEds.size() > 0) {
            for (int i = 0; i < allEds.size(); i++) {
                FieldInfo info = (FieldInfo) allEds.get(i).getTag();
                String nameTxt = allEds.get(i).getText().toString().trim();
                if (nameTxt.equals("") && info.getFieldMandatory()) {
                    allEds.get(i).setError("Can't be blank");
                    booleans[validCbPosition] = false;
                } else {
                    allEds.get(i).setError(null);
                    allEds.get(i).setTextColor(ContextCompat.getColor(getActivity(), R.color.app_text_color));
                    booleans[validCbPosition] = true;
                }
                validCbPosition++;
            }
        }

        // Only empty text counts as missing here; text that matches no option label still passes.
        if (allAutoCompleteTextView != null && allAutoCompleteTextView.size() > 0) {
            for (int i = 0; i < allAutoCompleteTextView.size(); i++) {
                FieldInfo info = (FieldInfo) allAutoCompleteTextView.get(i).getTag();
                String dropDownTxt = allAutoCompleteTextView.get(i).getText().toString().trim();
                if (dropDownTxt.equals("") && info.getFieldMandatory()) {
                    allAutoCompleteTextView.get(i).setError("Can't be blank");
                    booleans[validCbPosition] = false;
                } else {
                    allAutoCompleteTextView.get(i).setError(null);
                    allAutoCompleteTextView.get(i).setTextColor(ContextCompat.getColor(getActivity(), R.color.app_text_color));
                    booleans[validCbPosition] = true;

                }
                validCbPosition++;
            }
        }



        // Each "cb" field starts valid. For a mandatory one, an unchecked box sets false and the
        // first checked box sets true and stops the scan. E.g. A unchecked, B checked goes false
        // then true; with none checked it ends false. Non-mandatory fields stay true.
        boolean checkBox[] = new boolean[checkboxData.size()];
        Arrays.fill(checkBox, true);
        for (int i = 0; i < checkboxData.size(); i++) {
            for (int j = 0; j < allCheckBox.size(); j++) {
                FieldInfo info = (FieldInfo) allCheckBox.get(j).getTag();
                if (checkboxData.get(i).equalsIgnoreCase(info.getFieldKey())) {
                    if (allCheckBox.get(j).isChecked() && info.getFieldMandatory()) {
                        checkBox[i] = true;
                        break;
                    } else {
                        if (!allCheckBox.get(j).isChecked() && info.getFieldMandatory()) {
                            checkBox[i] = false;
                        }
                    }
                }
            }
        }

        for (int i = 0; i < checkboxData.size(); i++) {
            if (checkBox[i]) {
                checkTextArray.get(i).setTextColor(ContextCompat.getColor(getActivity(), R.color.app_text_color));
                booleans[validCbPosition] = true;
            } else {
                checkTextArray.get(i).setTextColor(Color.RED);
                booleans[validCbPosition] = false;
            }
            validCbPosition++;
        }

        if (allRadioGroup != null && allRadioGroup.size() > 0) {
            for (int i = 0; i < allRadioGroup.size(); i++) {
                FieldInfo info = (FieldInfo) allRadioGroup.get(i).getTag();
                // getCheckedRadioButtonId returns -1 while no button in the group is checked.
                if (allRadioGroup.get(i).getCheckedRadioButtonId() == -1 && info.getFieldMandatory()) {
                    radioButtonData.get(i).setTextColor(Color.RED);
                    booleans[validCbPosition] = false;
                } else {
                    radioButtonData.get(i).setTextColor(ContextCompat.getColor(getActivity(), R.color.app_text_color));
                    booleans[validCbPosition] = true;
                }
                validCbPosition++;
            }

        }

        if (allImageview != null && allImageview.size() > 0) {
            for (int i = 0; i < allImageview.size(); i++) {
                FieldInfo info = (FieldInfo) allImageview.get(i).getTag();
                // A null imgPath slot means no photo, both before any capture and after a remove.
                if ((imgPath.get(i) == null) && info.getFieldMandatory()) {
                    imgText.get(i).setTextColor(Color.RED);
                    booleans[validCbPosition] = false;
                } else {
                    imgText.get(i).setTextColor(ContextCompat.getColor(getActivity(), R.color.app_text_color));
                    booleans[validCbPosition] = true;
                }
                validCbPosition++;
            }

        }

        // Passes only when every slot is true.
        return validate(booleans);
    }

    /**
     * An empty array yields true, so a form with no fields always validates.
     */
    public boolean validate(boolean[] booleans) {
        boolean isValid = true;
        for (int i = 0; i < booleans.length; i++) {
            if (!booleans[i]) {
                isValid = false;
            }
        }
        return isValid;
    }

    /**
     * Same as the Context overload, for platforms that call this variant.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The cast requires the dialog to be hosted by an Activity.
        Activity activity = (Activity) context;
        // Dismissing through any path also ends the host activity when "close" is set, but not
        // the dismissal that comes with the activity being re-created (e.g. rotation).
        if (getArguments().getBoolean("close") && !activity.isChangingConfigurations()) {
            activity.finish();
        }
    }
}
