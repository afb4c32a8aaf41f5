/*
 * Builds a data-entry form at run time from field definitions loaded through CustomFieldAsync for
 * one module. It adds one widget per field to this LinearLayout and splits the fields across
 * numbered screens. In the XML-inflated form the definitions reach OnFieldsLoaded, setUI creates
 * the widgets and copies each widget's Fields entry into fieldsList, and a full FieldOptionsAsync
 * load then feeds options through setFieldsOptions; option picks reported to onItemClick start a
 * FieldDepAsync load whose result re-enters setFieldsOptions to drive dependent fields. fieldsList
 * is the state that the validators, getData, setData and the clear methods all walk, while the
 * "fieldSp" preferences hold the screen count and per-screen titles. Both listeners must be set
 * before the field load completes, because OnFieldsLoaded and setUI call them without null checks.
 */
package in.versionx.customfields.UI;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import in.versionx.customfields.Database.CustomFieldAsync;
import in.versionx.customfields.Database.FieldDepAsync;
import in.versionx.customfields.Database.FieldOptionsAsync;
import in.versionx.customfields.Interface.FieldsAsyncTaskListner;
import in.versionx.customfields.Interface.OnItemSelectListner;
import in.versionx.customfields.Interface.OnScreenChange;
import in.versionx.customfields.Model.Fields;
import in.versionx.customfields.Model.FieldsOptDep;
import in.versionx.customfields.Model.FieldsOptions;
import in.versionx.customfields.Model.Images;
import in.versionx.customfields.R;
import in.versionx.customfields.UI.custom.AutoCompleteTextViewUI_custom;
import in.versionx.customfields.UI.custom.EditTextUI_custom;
import in.versionx.customfields.UI.custom.ImageViewUI_custom;
import in.versionx.customfields.UI.material.AutoCompleteTextViewUI;
import in.versionx.customfields.UI.material.BoxUI;
import in.versionx.customfields.UI.material.CheckBoxUI;
import in.versionx.customfields.UI.material.DatePickerUI;
import in.versionx.customfields.UI.material.EditTextUI;
import in.versionx.customfields.UI.material.ImageViewUI;
import in.versionx.customfields.UI.material.RadioButtonUI;
import in.versionx.customfields.UI.material.SeperationUI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own listener both for the database loads (FieldsAsyncTaskListner) and for option
 * picks passed back by the widgets it registers (OnItemSelectListner), so every callback lands on
 * this instance and works on its fieldsList.
 */
public class CustomFieldsUI extends LinearLayout implements FieldsAsyncTaskListner, OnItemSelectListner {


    /**
     * Container the widgets are added to. It is found in the inflated ll_for_custom_fields layout,
     * so it exists only with the XML constructor and stays null with the Context-and-module
     * constructor.
     */
    LinearLayout ll_fields;
    /**
     * Holds the Fields entries returned by each widget's getField, in build order, including
     * separator entries. Its order is the order fields are validated, cleared and written out.
     * Later methods cast each entry's uiInstance and getFieldView to the widget class chosen for
     * its type, so entries are expected to come from those widgets.
     */
    public ArrayList<Fields> fieldsList;
    /**
     * The context this view was constructed with.
     */
    Context context;
    /**
     * Told through onFieldsLoaded() once setUI has built the widgets; set through setListner.
     */
    FieldsLoaded fieldsLoaded;
    /**
     * Filled from the XML attributes in initUI(AttributeSet) and handed to each widget. textColor
     * is also passed to Color.parseColor when a box or image field passes validation, so it needs
     * a form that method accepts, such as "#212121". underline is applied only to the material
     * edit text.
     */
    String module, hintColor, textColor, underline;
    /**
     * Passed to every widget constructor, so each widget sees the same XML attributes as this
     * view; it is null with the module constructor.
     */
    AttributeSet attributeSet;
    /**
     * Chooses the custom widget family over the material one for tb, ta, num, dcml_num, dd and
     * img; rb, sep, box and dt have one class each. Every later cast on uiInstance branches on
     * this flag the same way setUI did, so it has to stay fixed once widgets exist.
     */
    boolean isCustom;
    OnScreenChange onScreenChange;
    /**
     * 1-based number of the screen on show; setUI makes visible the fields whose getScreen equals
     * it.
     */
    int selectedScreen = 1;
    /**
     * Cached copy of the "count" preference, default 1, refreshed by setUI and OnNextPressed and
     * passed to the screen-change listener.
     */
    int screenCount = 1;

    /**
     * Returns the cached value, so it reflects the "count" preference only as of the last setUI or
     * OnNextPressed call.
     */
    public int getScreenCount() {
        return screenCount;
    }

    public int getSelectedScreen() {
        return selectedScreen;
    }

    /**
     * Any number is accepted and passed to setUI, which notifies the screen-change listener and
     * sets every field of another screen GONE; a number with no fields therefore leaves the form
     * empty.
     */
    public void setSelectedScreen(int selectedScreen) {
        this.selectedScreen = selectedScreen;
        setUI(fieldsList, selectedScreen);
    }

    /**
     * Private preference file named "fieldSp". Because the name is fixed, every instance in the
     * app reads and writes the same "count" and "screenN" keys.
     */
    private SharedPreferences sp;
    private boolean isFirst;
    /**
     * Keeps the title last passed to setScreenTitle; getScreenTitle reads the stored preference
     * rather than this field.
     */
    String screenTitle = "";

    /**
     * Shows the previous screen and makes it the selected one.
     */
    public void onBackScreenClicked() {
        // The pre-decrement updates selectedScreen before setUI reads it: from screen 3 it shows
        // screen 2, and the listener receives 2.
        setUI(fieldsList, --selectedScreen);
    }

    /**
     * Titles are keyed by "screen" plus the number, e.g. "screen2"; a screen never titled yields
     * the empty string.
     */
    public String getScreenTitle(int screen) {
        return sp.getString("screen" + screen, "");

    }

    public void setScreenTitle(String screenTitle, int screen) {
        // apply() writes to disk in the background but updates the in-memory preferences at once,
        // so getScreenTitle returns the new title straight away.
        sp.edit().putString("screen" + screen, screenTitle).apply();
        this.screenTitle = screenTitle;
    }

    /**
     * Builds the view without inflating a layout or reading attributes. initUI() clears setUI, so
     * the field load started here only marks isFirst in OnFieldsLoaded and creates no widgets and
     * loads no options.
     */
    public CustomFieldsUI(Context context, String module) {
        super(context);
        this.context = context;
        // Runs before getDbCustomFields so that sp exists and setUI is already false when the load
        // result is handled.
        initUI();
        getDbCustomFields(context, module);
    }

    /**
     * Inflates ll_for_custom_fields into this view, reads the styled attributes, starts the field
     * load for the module named in XML and then asks for storage and camera permissions.
     */
    public CustomFieldsUI(Context context0, AttributeSet attr) {
        super(context0, attr);
        LayoutInflater li = (LayoutInflater) context0.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.ll_for_custom_fields, this);
        context = context0;
        // Has to precede getDbCustomFields, because module is only read from the attributes inside
        // initUI; with no module attribute the load is started with null.
        initUI(attr);
        getDbCustomFields(context, module);
        // When a permission is missing on API 23 or later, context is cast to Activity, so this
        // constructor then needs an Activity context.
        checkPermission();
    }

    /**
     * Sets setUI so that OnFieldsLoaded builds widgets, finds the container in the inflated layout
     * and pulls module, colors, custom and underline from the CustomFieldsUI styleable.
     */
    private void initUI(AttributeSet attr) {
        setUI = true;
        ll_fields = findViewById(R.id.ll_fields);
        fieldsList = new ArrayList<>();

        attributeSet = attr;
        sp = context.getSharedPreferences("fieldSp", Context.MODE_PRIVATE);


        // String attributes that are absent come back null; custom defaults to false, which
        // selects the material widgets.
        TypedArray a = context.obtainStyledAttributes(attr, R.styleable.CustomFieldsUI, 0, 0);

        module = a.getString(R.styleable.CustomFieldsUI_module);
        hintColor = a.getString(R.styleable.CustomFieldsUI_hintColor);
        textColor = a.getString(R.styleable.CustomFieldsUI_textColor);
        isCustom = (a.getBoolean(R.styleable.CustomFieldsUI_custom, false));
        underline = a.getString(R.styleable.CustomFieldsUI_underlineColor);

    }

    /**
     * Setup for the module constructor: only the empty list and the preference file are prepared,
     * leaving the container, attributes and colors unset.
     */
    private void initUI() {
        setUI = false;
        context = context;
        fieldsList = new ArrayList<>();
        sp = context.getSharedPreferences("fieldSp", Context.MODE_PRIVATE);

    }

    /**
     * The permission result is delivered to the hosting Activity's onRequestPermissionsResult with
     * request code 401, not to this view.
     */
    private void checkPermission() {
        // Storage and camera permissions
        String[] PERMISSIONS = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        };

        // Check for permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // One missing permission out of write storage, read storage and camera is enough to
            // request all three together.
            if ((context.checkSelfPermission(PERMISSIONS[1])
                    != PackageManager.PERMISSION_GRANTED) ||
                    (context.checkSelfPermission(PERMISSIONS[0])
                            != PackageManager.PERMISSION_GRANTED) ||
                    (context.checkSelfPermission(PERMISSIONS[2])
                            != PackageManager.PERMISSION_GRANTED)) {
                ActivityCompat.requestPermissions((Activity) context, PERMISSIONS,
                        401
                );
            }
        }
    }

    public void setListner(FieldsLoaded fieldsLoaded) {
        this.fieldsLoaded = fieldsLoaded;
    }

    /**
     * Of the two callbacks, only the no-argument onFieldsLoaded is called in this class.
     */
    public interface FieldsLoaded {
        void onFieldsLoaded(List<Fields> mList);

        void onFieldsLoaded();
    }

    public void setOnScreenChangeListner(OnScreenChange onScreenChange) {
        this.onScreenChange = onScreenChange;
    }

    /**
     * Validates the current screen, marking its errors, and moves to the next screen only when it
     * is valid.
     */
    public void OnNextPressed() {
        // Refreshes screenCount even when validation fails, so getScreenCount is current after a
        // rejected attempt too.
        screenCount = sp.getInt("count", 1);
        // The pre-increment moves selectedScreen before setUI reads it, so a valid screen 1 leads
        // to screen 2 being shown and passed to the listener.
        if (validateByScreen(selectedScreen)) {
            setUI(fieldsList, ++selectedScreen);
        }
    }

    /**
     * Builds a widget for every field that still lacks a view, then sets visibility for all of
     * them against screen. On first load mList is the loader's list and each widget's entry is
     * appended to fieldsList; later calls pass fieldsList itself, whose entries then only get
     * their visibility set, provided each already has a view. Types outside tb, num, dcml_num, ta,
     * dd, rb, sep, img, box and dt create nothing and are not added to fieldsList.
     */
    private void setUI(final List<Fields> mList, int screen) {
        // Reads "count" from the preference file on every call, so a count stored after
        // construction is picked up at the next screen change; the listener is notified before any
        // widget is built.
        screenCount = context.getSharedPreferences("fieldSp", Context.MODE_PRIVATE).getInt("count", 1);
        onScreenChange.setOnScreenChange(screen, screenCount);
        for (int i = 0; i < mList.size(); i++) {
            Fields mField = mList.get(i);
            // A field that already has a view is not rebuilt, which keeps repeated calls from
            // adding duplicate widgets.
            if (mField.getView() == null) {
                // tb, num and dcml_num match in any letter case while ta must be lowercase; all
                // four share one edit-text widget.
                if (mField.getType().equalsIgnoreCase("tb") || mField.getType().equalsIgnoreCase("num") || mField.getType().equalsIgnoreCase("dcml_num") || mField.getType().equals("ta")) {
                    if (isCustom) {
                        EditTextUI_custom editTextUI_custom = new EditTextUI_custom(context, attributeSet);
                        editTextUI_custom.setTextColor(textColor);
                        editTextUI_custom.setHintColor(hintColor);
                        editTextUI_custom.setField(mField);
                        fieldsList.add(editTextUI_custom.getField());
                        ll_fields.addView(editTextUI_custom);
                    } else {
                        EditTextUI editTextUI = new EditTextUI(context, attributeSet);
                        editTextUI.setTextColor(textColor);
                        editTextUI.setHintColor(hintColor);
                        editTextUI.setField(mField);
                        editTextUI.setUnderlineColor(underline);
                        fieldsList.add(editTextUI.getField());
                        ll_fields.addView(editTextUI);
                    }
                }
                if (mField.getType().equalsIgnoreCase("dd")) {
                    if (isCustom) {
                        AutoCompleteTextViewUI_custom autoCompleteTextViewUI_custom = new AutoCompleteTextViewUI_custom(context, attributeSet);
                        autoCompleteTextViewUI_custom.setTextColor(textColor);
                        autoCompleteTextViewUI_custom.setHintColor(hintColor);
                        autoCompleteTextViewUI_custom.setField(mField);
                        fieldsList.add(autoCompleteTextViewUI_custom.getField());
                        ll_fields.addView(autoCompleteTextViewUI_custom);
                    } else {
                        AutoCompleteTextViewUI autoCompleteTextViewUI = new AutoCompleteTextViewUI(context, attributeSet);
                        autoCompleteTextViewUI.setTextColor(textColor);
                        autoCompleteTextViewUI.setHintColor(hintColor);
                        autoCompleteTextViewUI.setField(mField);
                        fieldsList.add(autoCompleteTextViewUI.getField());
                        ll_fields.addView(autoCompleteTextViewUI);

                    }
                }

                if (mField.getType().equalsIgnoreCase("rb")) {
                    RadioButtonUI radioButtonUI = new RadioButtonUI(context, attributeSet);
                    radioButtonUI.setTextColor(textColor);
                    radioButtonUI.setHintColor(hintColor);
                    radioButtonUI.setField(mField);
                    fieldsList.add(radioButtonUI.getField());
                    ll_fields.addView(radioButtonUI);
                }
                // The separator is added through getView(mField) instead of setField and getField,
                // yet it still lands in fieldsList, where the validators and getData pass over it
                // because they have no sep case.
                if (mField.getType().equalsIgnoreCase("sep")) {
                    SeperationUI seperationUI = new SeperationUI(context, attributeSet);
                    seperationUI.setTextColor(textColor);
                    seperationUI.setHintColor(hintColor);
                    fieldsList.add(seperationUI.getView(mField));
                    ll_fields.addView(seperationUI);
                }
                // Only the material image view is given the module; both image variants take the
                // field's isMulti and align values.
                if (mField.getType().equalsIgnoreCase("img")) {
                    if (!isCustom) {
                        ImageViewUI imageViewUI = new ImageViewUI(context, attributeSet);
                        imageViewUI.setTextColor(textColor);
                        imageViewUI.setHintColor(hintColor);
                        imageViewUI.setModule(module);
                        imageViewUI.setMulti(mField.isMulti);
                        imageViewUI.setAlignment(mField.align);
                        imageViewUI.setField(mField);
                        fieldsList.add(imageViewUI.getField());
                        ll_fields.addView(imageViewUI);
                    } else {
                        ImageViewUI_custom imageViewUI = new ImageViewUI_custom(context, attributeSet);
                        imageViewUI.setTextColor(textColor);
                        imageViewUI.setHintColor(hintColor);

                        imageViewUI.setMulti(mField.isMulti);
                        imageViewUI.setAlignment(mField.align);
                        imageViewUI.setField(mField);
                        fieldsList.add(imageViewUI.getField());
                        ll_fields.addView(imageViewUI);
                    }


                }
                // box and dt are compared case-sensitively, unlike tb, num, dcml_num, dd, rb, sep
                // and img above.
                if (mField.getType().equals("box")) {
                    BoxUI boxUI = new BoxUI(context, attributeSet);
                    boxUI.setTextColor(textColor);
                    boxUI.setHintColor(hintColor);
                    boxUI.setField(mField);
                    fieldsList.add(boxUI.getField());
                    ll_fields.addView(boxUI);
                }
                if (mField.getType().equals("dt")) {
                    DatePickerUI datePickerUI = new DatePickerUI(context, attributeSet);
                    datePickerUI.setTextColor(textColor);
                    datePickerUI.setHintColor(hintColor);
                    datePickerUI.setField(mField);
                    fieldsList.add(datePickerUI.getField());
                    ll_fields.addView(datePickerUI);


                }


            }
            // A field is shown only when it belongs to the requested screen, is not hidden and is
            // not a dependent field waiting for its parent's pick (dep && !dsbl); every other
            // field on another screen or hidden is set to GONE, so it takes no space.
            if (mField.getView() != null) {
                if (mField.getScreen() == screen && !mField.isHide()) {
                    if (mField.isDsbl() || !mField.isDep())
                        mField.getView().setVisibility(VISIBLE);
                } else {
                    mField.getView().setVisibility(GONE);
                }
            }


        }


    }

    /**
     * Public so a caller can start another load; the result comes back to OnFieldsLoaded on this
     * instance.
     */
    public void getDbCustomFields(Context context0, String moduleName) {
        CustomFieldAsync fetchFieldsAsync = new CustomFieldAsync(context0, "GET", moduleName);
        fetchFieldsAsync.setListner(this);
        fetchFieldsAsync.execute();
    }

    @Override
    public void OnFieldsLoaded(List<Fields> mList) {
        isFirst = true;
        // Only the XML-inflated view goes on to build widgets, load options and notify the
        // listener.
        if (setUI) {
            // Widgets must exist before the option load starts, because setFieldsOptions walks
            // fieldsList and casts each entry's uiInstance.
            setUI(mList, selectedScreen);
            FieldOptionsAsync fieldOptionsAsync = new FieldOptionsAsync(context, "GETALL", null, null);
            fieldOptionsAsync.setListner(this);
            fieldOptionsAsync.execute();
            // The listener is told as soon as the option load has been started, not once options
            // have been applied.
            fieldsLoaded.onFieldsLoaded();
        }


    }

    @Override
    public void OnOptionsLoaded(List<FieldsOptions> fieldOptionsList) {
        // A full load carries no selection list, so listOfSelId is passed as null.
        setFieldsOptions(fieldOptionsList, false, null);
    }

    @Override
    public void onDepOptLoaded(List<FieldsOptDep> fieldOptDepList, ArrayList<String> listOfSelId) {
        // A null result is ignored; an empty list still goes through updateDependency and reaches
        // every widget.
        if (fieldOptDepList != null) {
            updateDependency(fieldOptDepList, listOfSelId);
        }
    }

    /**
     * Turns each dependency row into a FieldsOptions carrying only its field id, option id and
     * name, e.g. a row with fId f1, optId o7 and optNm "North" becomes an option f1/o7/"North"; no
     * other option property is set here. The selected ids are passed on unchanged.
     */
    private void updateDependency(List<FieldsOptDep> fieldOptDepList, ArrayList<String> listOfSelId) {
        ArrayList<FieldsOptions> fieldOptions = new ArrayList<>();
        for (FieldsOptDep fieldsOptDep : fieldOptDepList) {
            FieldsOptions fieldOp = new FieldsOptions();
            fieldOp.setfId(fieldsOptDep.getfId());
            fieldOp.setOptionId(fieldsOptDep.getOptId());
            fieldOp.setName(fieldsOptDep.getOptNm());
            fieldOptions.add(fieldOp);
        }
        setFieldsOptions(fieldOptions, true, listOfSelId);
    }

    /**
     * Shared by the full option load (isFromDep false, listOfSelId null) and by dependency results
     * (isFromDep true). tb, ta, dt, cb, rb, dd and box always receive listOfSelId, so an empty
     * dependency result still hides their dependent fields; rb, dd and box replace their options
     * only when some are their own. num and dcml_num get nothing here.
     */
    private void setFieldsOptions(List<FieldsOptions> fieldOptionsList, boolean isFromDep, ArrayList<String> listOfSelId) {
        // Walks fieldsList rather than the loaded list, so options and selections reach only
        // fields that already have widgets.
        for (int k = 0; k < fieldsList.size(); k++) {
            Fields mField = fieldsList.get(k);
            switch (mField.getType()) {
                case "tb":
                case "ta":
                    if (isCustom) {
                        // In custom mode tb and ta were built as EditTextUI_custom, so the cast
                        // follows isCustom exactly as setUI chose.
                        EditTextUI_custom mEditTextUI_custom = (EditTextUI_custom) fieldsList.get(k).uiInstance;
                        mEditTextUI_custom.setDep(listOfSelId);

                    } else {
                        EditTextUI editTextUI = (EditTextUI) fieldsList.get(k).uiInstance;
                        editTextUI.setDep(listOfSelId);
                    }

                    break;
                case "dt":
                    if (isCustom) {
                        // Both branches cast to DatePickerUI, the one class setUI builds for dt.
                        DatePickerUI datePickerUI = (DatePickerUI) fieldsList.get(k).uiInstance;
                        datePickerUI.setDep(listOfSelId);
                    } else {
                        DatePickerUI datePickerUI = (DatePickerUI) fieldsList.get(k).uiInstance;
                        datePickerUI.setDep(listOfSelId);
                    }


                    break;
                case "rb":

                    if (fieldOptionsList != null) {
                        // The widget is registered as this listener again on every option load, so
                        // its picks keep reaching onItemClick after a clear.
                        RadioButtonUI rb = (RadioButtonUI) fieldsList.get(k).uiInstance;
                        rb.setDep(listOfSelId);
                        rb.setFieldsOptions(fieldOptionsList, isFromDep);
                        rb.setListner(this);

                    }
                    break;
                case "dd":

                    if (fieldOptionsList != null) {
                        if (isCustom) {
                            AutoCompleteTextViewUI_custom dropdownUI_custom = (AutoCompleteTextViewUI_custom) fieldsList.get(k).uiInstance;
                            dropdownUI_custom.setDep(listOfSelId);
                            dropdownUI_custom.setFieldsOptions(fieldOptionsList, isFromDep);
                            dropdownUI_custom.setListner(this);
                        } else {
                            AutoCompleteTextViewUI dropdownUI = (AutoCompleteTextViewUI) fieldsList.get(k).uiInstance;
                            dropdownUI.setDep(listOfSelId);
                            dropdownUI.setFieldsOptions(fieldOptionsList, isFromDep);
                            dropdownUI.setListner(this);
                        }


                    }
                    break;
                case "box":
                    if (fieldOptionsList != null) {
                        BoxUI boxUI = (BoxUI) fieldsList.get(k).uiInstance;
                        boxUI.setDep(listOfSelId);
                        boxUI.setFieldsOptions(fieldOptionsList, isFromDep);
                        boxUI.setListner(this);

                    }
                    break;
                case "cb":
                    CheckBoxUI checkBoxUI = (CheckBoxUI) fieldsList.get(k).uiInstance;
                    checkBoxUI.setDep(listOfSelId);
                    checkBoxUI.setFieldsOptions(fieldOptionsList, isFromDep);
                    break;
                default:
                    break;
            }
            // Fields of other screens and hidden ones are set GONE again, so an option load that
            // finishes later cannot bring them back; the current screen's fields keep what the
            // widgets set (a dependent field shows once it receives options).
            if (mField.getView() != null) {
                if (mField.getScreen() == selectedScreen && !mField.isHide()) {

                } else {
                    mField.getView().setVisibility(GONE);
                }

            }


        }


    }


    /**
     * Checks every required, non-hidden field on all screens, not only the current one, so fields
     * on screens not yet shown can fail it. The loop carries on after a failure so that each
     * failing field gets its mark, and the result is true only when none failed. Types with no
     * case here, such as dt, cb and sep, are not checked.
     */
    public boolean validateDatafields() {
        boolean isValid = true;
        for (Fields mField : fieldsList) {
            if (mField.isRequired() && !mField.isHide()) {
                switch (mField.getType()) {
                    case "tb":
                    case "ta":
                    case "num":
                    case "dcml_num":
                        // getFieldView must be the underlying EditText; trimming makes
                        // whitespace-only input such as "   " count as blank.
                        EditText editText = (EditText) mField.getFieldView();
                        if (editText.getText().toString().trim().isEmpty()) {
                            editText.setError("Can't be blank");
                            isValid = false;
                        } else {
                            editText.setError(null);
                            if (isValid) {
                                isValid = true;
                            }
                        }
                        break;
                    case "dd":
                        // Blank is tested before option membership, so an empty dropdown shows
                        // "Can't be blank" rather than "Select from list".
                        AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) mField.getFieldView();
                        if (autoCompleteTextView.getText().toString().trim().isEmpty()) {
                            autoCompleteTextView.setError("Can't be blank");
                            isValid = false;
                        } else if (!isValidateOptions(mField, autoCompleteTextView.getText().toString().trim())) {
                            autoCompleteTextView.setError("Select from list");
                            isValid = false;
                        } else {
                            autoCompleteTextView.setError(null);
                            if (isValid) {
                                isValid = true;
                            }
                        }
                        break;
                    case "rb":
                        RadioGroup radioGroup = (RadioGroup) mField.getFieldView();
                        // -1 means no button is checked; a radio group gets no visible mark, only
                        // a false result.
                        if (radioGroup.getCheckedRadioButtonId() == -1) {
                            isValid = false;
                        } else {
                            if (isValid) {
                                isValid = true;
                            }
                        }
                        break;
                    case "box":
                        // hasSelection ends true when at least one option is selected.
                        boolean hasSelection = false;
                        // getOptions is iterated without a null check, so a required box needs a
                        // non-null option list here, whereas getData checks for null first.
                        for (FieldsOptions mOP : mField.getOptions()) {
                            if (mOP.isSelected()) {
                                hasSelection = true;
                                break;
                            }
                        }
                        // An unpicked box fails the form; a picked one keeps earlier failures
                        if (!hasSelection) isValid = false;
                        // The heading goes back to textColor on success and turns red on failure,
                        // so a corrected box loses its red mark on the next check.
                        if (hasSelection) {
                            TextView boxTitle = mField.getView().findViewById(R.id.box_heading);
                            boxTitle.setTextColor(Color.parseColor(textColor));

                        } else {
                            TextView textView = mField.getView().findViewById(R.id.box_heading);
                            textView.setTextColor(Color.RED);
                        }
                        break;
                    case "img":
                        // Custom image fields hold a list and fail when it is null or empty;
                        // material ones hold a single Images and fail when it, or its path, is
                        // null or empty.
                        if (isCustom) {
                            ImageViewUI_custom mImageViewUI_custom = (ImageViewUI_custom) mField.getUiInstance();
                            ArrayList<Images> images = mImageViewUI_custom.getImages();
                            if (images == null || (images != null && images.size() == 0)) {
                                // The field with id "img" in the "visitor" module shows the red
                                // default-user drawable in place of coloring the caption; every
                                // other image field reds its caption text.
                                if (mField.getId().equals("img") && module.equals("visitor")) {
                                    mImageViewUI_custom.getFieldView().setImageResource(0);
                                    mImageViewUI_custom.getFieldView().setImageResource(R.drawable.default_user_red);
                                } else {
                                    mImageViewUI_custom.getImgtext().setTextColor(Color.RED);
                                }
                                isValid = false;
                            } else {
                                mImageViewUI_custom.getImgtext().setTextColor(Color.parseColor(textColor));
                                if (isValid) {
                                    isValid = true;
                                }
                            }
                        } else {
                            ImageViewUI mImageViewUI = (ImageViewUI) mField.getUiInstance();
                            Images images = mImageViewUI.getImages();
                            if (images == null || images.getFilePath() == null || images.getFilePath().isEmpty()) {
                                if (mField.getId().equals("img") && module.equals("visitor")) {
                                    mImageViewUI.getFieldView().setImageResource(0);
                                    mImageViewUI.getFieldView().setImageResource(R.drawable.default_user_red);
                                } else {
                                    mImageViewUI.getImgtext().setTextColor(Color.RED);
                                }
                                isValid = false;
                            } else {
                                mImageViewUI.getImgtext().setTextColor(Color.parseColor(textColor));
                                if (isValid) {
                                    isValid = true;
                                }
                            }
                        }


                }
            }
        }
        return isValid;
    }

    /**
     * Runs the same required, non-hidden walk over all screens as validateDatafields, but marks
     * less. Blank text fields and dropdowns fail without an error being set, dropdown text is not
     * checked against the options, and a failed box is not painted red. Image fields with id "img"
     * are skipped; other image fields are marked through the widget's setError instead of caption
     * color.
     */
    public boolean valdiateWithoutImgField() {
        boolean isValid = true;
        for (Fields mField : fieldsList) {
            if (mField.isRequired() && !mField.isHide()) {
                switch (mField.getType()) {
                    case "tb":
                    case "ta":
                    case "num":
                    case "dcml_num":
                        EditText editText = (EditText) mField.getFieldView();
                        if (editText.getText().toString().trim().isEmpty()) {
                            isValid = false;

                        } else {
                            // A filled field has its error cleared, so a mark left by an earlier
                            // full validation disappears, while a blank one keeps whatever mark it
                            // had.
                            editText.setError(null);
                            if (isValid) {
                                isValid = true;
                            }
                        }
                        break;
                    case "dd":
                        AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) mField.getFieldView();
                        if (autoCompleteTextView.getText().toString().trim().isEmpty()) {
                            isValid = false;
                        } else {
                            autoCompleteTextView.setError(null);
                            if (isValid) {
                                isValid = true;
                            }
                        }
                        break;
                    case "rb":
                        RadioGroup radioGroup = (RadioGroup) mField.getFieldView();
                        if (radioGroup.getCheckedRadioButtonId() == -1) {
                            isValid = false;
                        } else {
                            if (isValid) {
                                isValid = true;
                            }
                        }
                        break;
                    case "box":
                        boolean hasSelection = false;
                        for (FieldsOptions mOP : mField.getOptions()) {
                            if (mOP.isSelected()) {
                                hasSelection = true;
                                break;
                            }
                        }
                        // An unpicked box fails the form; a picked one keeps earlier failures
                        if (!hasSelection) isValid = false;
                        if (hasSelection) {
                            TextView boxTitle = mField.getView().findViewById(R.id.box_heading);
                            boxTitle.setTextColor(Color.parseColor(textColor));

                        }
                        break;
                    case "img":
                        if (!mField.getId().equals("img")) {
                            if (isCustom) {
                                ImageViewUI_custom mImageViewUI_custom = (ImageViewUI_custom) mField.getUiInstance();
                                ArrayList<Images> images = mImageViewUI_custom.getImages();
                                if (images == null || (images != null && images.size() == 0)) {
                                    if (mField.getId().equals("img") && module.equals("visitor")) {
                                        mImageViewUI_custom.getFieldView().setImageResource(0);
                                        mImageViewUI_custom.getFieldView().setImageResource(R.drawable.default_user_red);
                                    } else {
                                        mImageViewUI_custom.setError("");

                                    }

                                    isValid = false;
                                } else {
                                    mImageViewUI_custom.setError(null);
                                    if (isValid) {
                                        isValid = true;
                                    }
                                }
                            } else {
                                ImageViewUI mImageViewUI = (ImageViewUI) mField.getUiInstance();
                                Images images = mImageViewUI.getImages();
                                if (images == null || images.getFilePath() == null || images.getFilePath().isEmpty()) {
                                    if (mField.getId().equals("img") && module.equals("visitor")) {
                                        mImageViewUI.getFieldView().setImageResource(0);
                                        mImageViewUI.getFieldView().setImageResource(R.drawable.default_user_red);
                                    } else {
                                        mImageViewUI.setError("");
                                    }
                                    isValid = false;
                                } else {
                                    mImageViewUI.setError(null);
                                    if (isValid) {
                                        isValid = true;
                                    }
                                }
                            }
                        }


                }
            }
        }
        return isValid;
    }


    /**
     * Collects entered values keyed by field id. Text, number and date fields give {val: value},
     * choice fields give {val: {optionId: {val: name}}} and images give {val: {dt: {val: path}}}.
     * Empty or unmatched fields are left out, and the required and hidden flags are not consulted,
     * so hidden fields with input are included.
     */
    public HashMap getData() {
        HashMap mMap = new HashMap();
        HashMap map = null;
        for (Fields mField : fieldsList) {
            switch (mField.getType()) {
                case "num":
                case "tb":
                case "ta":
                case "dcml_num":
                case "dt":
                    // dt is read as an EditText here as well, so its getFieldView must be one.
                    EditText editText = (EditText) mField.getFieldView();
                    if (!editText.getText().toString().trim().isEmpty()) {
                        map = new HashMap();
                        // num becomes a Long and dcml_num a Double, except id "mob", which stays a
                        // string. The untrimmed text is parsed, so "42" gives 42L, but " 42" or
                        // "4.2" in a num field makes Long.parseLong throw NumberFormatException.
                        if (mField.getType().equals("num") && !mField.getId().equals("mob")) {
                            map.put("val", Long.parseLong(editText.getText().toString()));
                        } else if (mField.getType().equals("dcml_num") && !mField.getId().equals("mob")) {
                            map.put("val", Double.parseDouble(editText.getText().toString()));
                        } else {
                            map.put("val", editText.getText().toString());
                        }
                        // Every field, a sub-field too, is stored under its own id (here and for
                        // the other types), so children of one parent do not overwrite each
                        // other or the parent, and setData finds them by id.
                        mMap.put(mField.getId(), map);

                    }
                    break;
                case "dd":
                    AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) mField.getFieldView();
                    // map is created once per dropdown, so if several options share the typed name
                    // each of their ids points at the same {val: name} map.
                    HashMap optionMap = new HashMap();
                    HashMap valMap = new HashMap();
                    map = new HashMap();
                    // This emptiness test is untrimmed while the fallback below trims, so text
                    // made only of spaces normally matches no option and adds no entry.
                    if (!autoCompleteTextView.getText().toString().isEmpty()) {

                        if (mField.getOptions() != null) {
                            for (FieldsOptions mFieldOption : mField.getOptions()) {
                                // Matching ignores case: "north" typed against option "North"
                                // stores the option's own name "North" under its option id.
                                if (mFieldOption.getName().equalsIgnoreCase(autoCompleteTextView.getText().toString())) {
                                    map.put("val", mFieldOption.getName());
                                    optionMap.put(mFieldOption.getOptionId(), map);

                                }
                            }
                        }
                        if (optionMap.size() > 0) {
                            valMap.put("val", optionMap);
                            mMap.put(mField.getId(), valMap);
                        } else if (!autoCompleteTextView.getText().toString().trim().isEmpty()) {
                            // Free text that matches no option is stored under option id "0"
                            map.put("val", autoCompleteTextView.getText().toString());
                            optionMap.put("0", map);
                            valMap.put("val", optionMap);
                            mMap.put(mField.getId(), valMap);
                        }


                    }

                    break;
                case "rb":
                    RadioGroup radioGroup = (RadioGroup) mField.getFieldView();
                    optionMap = new HashMap();
                    valMap = new HashMap();
                    if (radioGroup.getCheckedRadioButtonId() != -1) {
                        // The checked button is found by id and its label is matched to the option
                        // names ignoring case; a label matching no option leaves the field out.
                        RadioButton selectedRadioButton = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
                        for (FieldsOptions option : mField.getOptions()) {
                            if (option.getName().equalsIgnoreCase(selectedRadioButton.getText().toString())) {
                                map = new HashMap();
                                map.put("val", option.getName());
                                optionMap.put(option.getOptionId(), map);
                            }
                        }

                        if (optionMap.size() > 0) {
                            valMap.put("val", optionMap);
                            mMap.put(mField.getId(), valMap);


                        }

                    }
                    break;
                case "img":
                    if (isCustom) {
                        ImageViewUI_custom imageViewUI_custom = (ImageViewUI_custom) mField.getUiInstance();
                        valMap = new HashMap();
                        map = new HashMap();
                        for (Images images : imageViewUI_custom.getImages()) {

                            // Only paths containing "http" are written, so images that exist only
                            // as local files are left out. Each one is keyed by its dt stamp in
                            // the field's one map: {fieldId: {val: {dt: {val: path}, ...}}}.
                            if (images.filePath != null && images.filePath.contains("http")) {
                                optionMap = new HashMap();
                                optionMap.put("val", images.getFilePath());

                                valMap.put(images.getDt() + "", optionMap);
                                map.put("val", valMap);
                                mMap.put(mField.getId(), map);
                            }
                        }


                    } else {
                        ImageViewUI imageViewUI = (ImageViewUI) mField.getUiInstance();
                        Images images = imageViewUI.getImages();
                        if (images != null && images.getFilePath()!=null && images.filePath.contains("http")) {
                            optionMap = new HashMap();
                            valMap = new HashMap();
                            map = new HashMap();
                            optionMap.put("val", images.getFilePath());

                            valMap.put(images.getDt() + "", optionMap);
                            map.put("val", valMap);
                            mMap.put(mField.getId(), map);


                        }
                    }

                    break;
                case "cb":
                    // Check boxes are looked up by a view id equal to their option's index, so the
                    // third option is read from the box with id 2; option order and box ids have
                    // to line up.
                    LinearLayout linearLayout = (LinearLayout) mField.getFieldView();
                    optionMap = new HashMap();
                    valMap = new HashMap();
                    int i = 0;
                    for (FieldsOptions option : mField.getOptions()) {
                        CheckBox checkBox = linearLayout.findViewById(i);
                        if (checkBox.isChecked()) {
                            map = new HashMap();
                            map.put("val", option.getName());
                            optionMap.put(option.getOptionId(), map);
                        }
                        i++;
                    }
                    if (optionMap.size() > 0) {
                        valMap.put("val", optionMap);
                        mMap.put(mField.getId(), valMap);


                    }
                    break;
                case "box":
                    // Selections are read from the options of the Fields held by the BoxUI widget,
                    // not from a view.
                    BoxUI box = (BoxUI) mField.uiInstance;
                    optionMap = new HashMap();
                    valMap = new HashMap();
                    if (box.getField().getOptions() != null) {
                        // Only the first selected option is taken
                        for (FieldsOptions option : box.getField().getOptions()) {
                            if (option.isSelected) {
                                map = new HashMap();
                                map.put("val", option.getName());
                                optionMap.put(option.getOptionId(), map);
                                break;
                            }
                        }
                    }

                    if (optionMap.size() > 0) {
                        valMap.put("val", optionMap);
                        mMap.put(mField.getId(), valMap);
                    }
                    break;

            }


        }
        return mMap;
    }

    /**
     * Returns to screen 1 and shows every screen-1 field regardless of isHide, except a dependent
     * field waiting for its parent's pick (dep && !dsbl), which is hidden as on first load. Only
     * fields on screen 1 are reset to their default getVal(); fields on other screens keep their input.
     */
    public void clearData() {
        selectedScreen = 1;
        // selectedScreen is reset before the listener is told, but the count passed along is the
        // cached screenCount, not re-read from preferences.
        onScreenChange.setOnScreenChange(selectedScreen, screenCount);
        for (Fields mField : fieldsList) {
            if (mField.getView() != null) {
                if (mField.getScreen() != 1 || (mField.isDep() && !mField.isDsbl())) {
                    mField.getView().setVisibility(GONE);
                } else {
                    mField.getView().setVisibility(VISIBLE);
                }

            }
            if (mField.getScreen() == getSelectedScreen()) {

                switch (mField.getType()) {
                    case "num":
                    case "tb":
                    case "ta":
                    case "dcml_num":
                        if (isCustom) {
                            EditTextUI_custom mEditText = (EditTextUI_custom) mField.uiInstance;

                            // Text, dropdown and date fields go back to the field's getVal(), so a
                            // field with a default value shows it again.
                            mEditText.setText(mField.getVal());
                        } else {
                            EditTextUI mEditText = (EditTextUI) mField.uiInstance;
                            mEditText.setText(mField.getVal());
                        }

                        break;
                    case "dd":
                        if (isCustom) {
                            AutoCompleteTextViewUI_custom autoCompleteTextView = (AutoCompleteTextViewUI_custom) mField.uiInstance;
                            autoCompleteTextView.setText(mField.getVal());
                            autoCompleteTextView.setError(null);
                        } else {
                            AutoCompleteTextViewUI autoCompleteTextView = (AutoCompleteTextViewUI) mField.uiInstance;
                            autoCompleteTextView.setText(mField.getVal());
                            autoCompleteTextView.setError(null);
                        }

                        break;
                    // box, rb and img fields are reset by their widget's own clearData rather than
                    // by getVal().
                    case "box":
                        BoxUI box = (BoxUI) mField.uiInstance;
                        box.clearData();
                        break;
                    case "rb":
                        RadioButtonUI radioButtonUI = (RadioButtonUI) mField.uiInstance;
                        radioButtonUI.clearData();
                        break;
                    case "img":
                        if (isCustom) {
                            ImageViewUI_custom imageViewUI_custom = (ImageViewUI_custom) mField.uiInstance;
                            imageViewUI_custom.clearData();
                        } else {
                            ImageViewUI imageViewUI = (ImageViewUI) mField.uiInstance;
                            imageViewUI.clearData();
                        }

                        break;
                    case "dt":
                        DatePickerUI datePickerUI = (DatePickerUI) mField.uiInstance;
                        datePickerUI.setText(mField.getVal());

                }
            }

        }
        // A new full option load follows the reset, so choice widgets get their options again with
        // a null selection list.
        FieldOptionsAsync fieldOptionsAsync = new FieldOptionsAsync(context, "GETALL", null, null);
        fieldOptionsAsync.setListner(this);
        fieldOptionsAsync.execute();

    }

    /**
     * Resets only the current screen's fields and makes each of them VISIBLE, hidden and dependent
     * ones included, while every other field goes GONE. Unlike clearData it keeps selectedScreen
     * and calls getView without a null check, so each entry needs a view. It ends with the same
     * full option reload.
     */
    public void clearScreenData() {
        onScreenChange.setOnScreenChange(selectedScreen, screenCount);
        for (Fields mField : fieldsList) {

            if (mField.getScreen() == getSelectedScreen()) {
                mField.getView().setVisibility(VISIBLE);
                switch (mField.getType()) {
                    case "num":
                    case "tb":
                    case "ta":
                    case "dcml_num":
                        if (isCustom) {
                            EditTextUI_custom mEditText = (EditTextUI_custom) mField.uiInstance;

                            mEditText.setText(mField.getVal());
                        } else {
                            EditTextUI mEditText = (EditTextUI) mField.uiInstance;
                            mEditText.setText(mField.getVal());
                        }

                        break;
                    case "dd":
                        if (isCustom) {
                            AutoCompleteTextViewUI_custom autoCompleteTextView = (AutoCompleteTextViewUI_custom) mField.uiInstance;
                            autoCompleteTextView.setText(mField.getVal());
                            autoCompleteTextView.setError(null);
                        } else {
                            AutoCompleteTextViewUI autoCompleteTextView = (AutoCompleteTextViewUI) mField.uiInstance;
                            autoCompleteTextView.setText(mField.getVal());
                            autoCompleteTextView.setError(null);
                        }

                        break;
                    case "box":
                        BoxUI box = (BoxUI) mField.uiInstance;
                        box.clearData();
                        break;
                    case "rb":
                        RadioButtonUI radioButtonUI = (RadioButtonUI) mField.uiInstance;
                        radioButtonUI.clearData();
                        break;
                    case "img":
                        if (isCustom) {
                            ImageViewUI_custom imageViewUI_custom = (ImageViewUI_custom) mField.uiInstance;
                            imageViewUI_custom.clearData();
                        } else {
                            ImageViewUI imageViewUI = (ImageViewUI) mField.uiInstance;
                            imageViewUI.clearData();
                        }

                        break;
                    case "dt":
                        DatePickerUI datePickerUI = (DatePickerUI) mField.uiInstance;
                        datePickerUI.setText(mField.getVal());

                }
            } else {
                mField.getView().setVisibility(GONE);
            }

        }
        FieldOptionsAsync fieldOptionsAsync = new FieldOptionsAsync(context, "GETALL", null, null);
        fieldOptionsAsync.setListner(this);
        fieldOptionsAsync.execute();

    }


    /**
     * Matches ids ignoring case and returns the first entry in list order, or null when none
     * matches; setData, by contrast, compares ids exactly.
     */
    public Fields getField(String fieldId) {
        for (int i = 0; i < fieldsList.size(); i++) {
            Fields mFields = fieldsList.get(i);
            if (mFields.getId().equalsIgnoreCase(fieldId)) {
                return mFields;
            }
        }
        return null;
    }

    /**
     * Returns an InputFilter that allows only uppercase letters and digits. The inserted range is
     * scanned in order: a character that is not a letter or digit rejects the whole insertion by
     * returning "", while the first lowercase letter returns the entire range uppercased, with
     * spans copied when the source is Spanned. Returning null keeps the input as typed. For
     * example "ab1" becomes "AB1", "A-B" is rejected and "AB12" passes unchanged.
     */
    public static InputFilter getCapsTextNumFilter() {
        return new InputFilter() {
            @Override
            public CharSequence filter(
                    CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (Character.isLowerCase(source.charAt(i))) {
                        // The whole inserted range is copied from start, not from i, so letters
                        // and digits before the lowercase one are kept in the replacement.
                        char[] v = new char[end - start];
                        TextUtils.getChars(source, start, end, v, 0);
                        String s = new String(v).toUpperCase();

                        if (source instanceof Spanned) {
                            SpannableString sp = new SpannableString(s);
                            TextUtils.copySpansFrom((Spanned) source, start, end, null, sp, 0);
                            return sp;
                        } else {
                            return s;
                        }
                    } else {
                        if (Character.isLetterOrDigit(source.charAt(i))) {
                            continue;
                        } else {
                            return "";
                        }

                    }
                }

                // Keep original
                return null;
            }
        };
    }

    @Override
    public void onItemClick(String fieldId, String optionId) {
        FieldDepAsync fieldsAsync = new FieldDepAsync(context, fieldId, optionId, "GETDEPOPT");
        fieldsAsync.setListner(this);
        fieldsAsync.execute();
    }

    /**
     * Takes a result Intent with "id", "path" and "show" (default true) and attaches a new Images
     * stamped with System.currentTimeMillis() as its dt string; getData later keys the image map
     * by that stamp. The id is looked up through getField and must name an existing image field,
     * as the result is used without a null check. A custom field is handed a new one-element list
     * holding just this image.
     */
    public void setImage(Intent data) {
        String feildd = data.getStringExtra("id");
        String path = data.getStringExtra("path");
        boolean isPrimary = data.getBooleanExtra("show", true);
        Fields mField = getField(feildd);
        Images images = new Images();
        images.setDt("" + System.currentTimeMillis());
        images.setFieldId(feildd);
        images.setFilePath(path);

        if (isCustom) {
            ArrayList<Images> mArrayList = new ArrayList<>();
            mArrayList.add(images);
            ((ImageViewUI_custom) mField.getUiInstance()).setImages(mArrayList, isPrimary);
        } else {
            ((ImageViewUI) mField.getUiInstance()).setImages(images, isPrimary);
        }
    }

    /**
     * Decides whether OnFieldsLoaded builds widgets and loads options. Field initializers run
     * before each constructor body, so the value set in initUI is the one that holds.
     */
    boolean setUI = true;

    /**
     * Expects values under key "f" as {fieldId: valueMap}, the shape getData produces, and gives
     * each value map to the widget of every field whose id equals the key exactly. Fields with id
     * "mob" and fields marked reenter are skipped, dt, box and cb values are not restored, and
     * image values are applied only when they are maps.
     */
    public void setData(HashMap<String, Object> map0) {
        // Without an "f" entry, f is null and the loop below throws NullPointerException.
        HashMap f = (HashMap) map0.get("f");
        for (Object ent : f.entrySet()) {
            Map.Entry pair = (Map.Entry) ent;

            // Each entry is compared with every field, so 20 entries over 30 fields make 600
            // comparisons.
            for (Fields mField : fieldsList) {
                if (mField.id.equals(pair.getKey()) && !mField.id.equals("mob") && !mField.isReenter()) {
                    switch (mField.getType()) {
                        case "tb":
                        case "ta":
                        case "num":
                        case "dcml_num":
                            if (isCustom) {
                                ((EditTextUI_custom) mField.getUiInstance()).setText((HashMap) pair.getValue());
                            } else {
                                ((EditTextUI) mField.getUiInstance()).setText((HashMap) pair.getValue());
                            }


                            break;
                        case "dd":
                            if (isCustom) {
                                ((AutoCompleteTextViewUI_custom) mField.getUiInstance()).setText((HashMap) pair.getValue());
                            } else {
                                ((AutoCompleteTextViewUI) mField.getUiInstance()).setText((HashMap) pair.getValue());
                            }

                            break;
                        case "rb":
                            ((RadioButtonUI) mField.getUiInstance()).setSelected((HashMap) pair.getValue());
                            break;
                        case "img":
                            if (isCustom) {
                                ImageViewUI_custom imageViewUI = (ImageViewUI_custom) mField.getUiInstance();
                                if (pair.getValue() != null && pair.getValue() instanceof HashMap) {
                                    imageViewUI.setImageVal((HashMap) pair.getValue());
                                }

                            } else {
                                ImageViewUI imageViewUI = (ImageViewUI) mField.getUiInstance();
                                if (pair.getValue() != null && pair.getValue() instanceof HashMap) {
                                    imageViewUI.setImageVal((HashMap) pair.getValue());
                                }
                            }

                            break;

                    }
                }
            }


        }

    }

    /**
     * Works like setData but also restores fields marked reenter, and it casts image values to
     * HashMap without the instanceof check, so a non-map image value throws ClassCastException.
     */
    public void setDataWithOutReneterCheck(HashMap<String, Object> map0) {
        HashMap f = (HashMap) map0.get("f");
        for (Object ent : f.entrySet()) {
            Map.Entry pair = (Map.Entry) ent;

            for (Fields mField : fieldsList) {
                if (mField.id.equals(pair.getKey()) && !mField.id.equals("mob")) {
                    switch (mField.getType()) {
                        case "tb":
                        case "ta":
                        case "num":
                        case "dcml_num":
                            if (isCustom) {
                                ((EditTextUI_custom) mField.getUiInstance()).setText((HashMap) pair.getValue());
                            } else {
                                ((EditTextUI) mField.getUiInstance()).setText((HashMap) pair.getValue());
                            }


                            break;
                        case "dd":
                            if (isCustom) {
                                ((AutoCompleteTextViewUI_custom) mField.getUiInstance()).setText((HashMap) pair.getValue());
                            } else {
                                ((AutoCompleteTextViewUI) mField.getUiInstance()).setText((HashMap) pair.getValue());
                            }

                            break;
                        case "rb":
                            ((RadioButtonUI) mField.getUiInstance()).setSelected((HashMap) pair.getValue());
                            break;
                        case "img":
                            if (isCustom) {
                                ImageViewUI_custom imageViewUI = (ImageViewUI_custom) mField.getUiInstance();
                                imageViewUI.setImageVal((HashMap) pair.getValue());
                            } else {
                                ImageViewUI imageViewUI = (ImageViewUI) mField.getUiInstance();
                                imageViewUI.setImageVal((HashMap) pair.getValue());
                            }

                            break;

                    }
                }
            }


        }

    }


    /**
     * Gathers every image with a non-null path from all image fields, local files included, unlike
     * getData, which keeps only paths containing "http"; images come out in fieldsList order.
     */
    public ArrayList<Images> getImages() {
        ArrayList<Images> imagesList = new ArrayList<>();
        for (Fields mField : fieldsList) {

            if (mField.getType().equals("img")) {
                if (isCustom) {
                    ImageViewUI_custom imageViewUI_custom = (ImageViewUI_custom) mField.getUiInstance();
                    for (Images mImage : imageViewUI_custom.getImages()) {
                        if (mImage != null && mImage.getFilePath() != null) {
                            imagesList.add(mImage);
                        }

                    }

                } else {
                    ImageViewUI imageViewUI = (ImageViewUI) mField.getUiInstance();
                    Images mImage = imageViewUI.getImages();
                    if (mImage != null && mImage.getFilePath() != null) {
                        imagesList.add(mImage);
                    }

                }


            }
        }
        return imagesList;
    }

    /**
     * With no mod, a value passes only when the field has options and the text equals an option
     * name exactly, including case; other text fails with "Select from list". Any non-null mod
     * accepts every value.
     */
    private boolean isValidateOptions(Fields mField, String value) {
        if (mField.getMod() == null) {
            if (mField.getOptions() != null) {
                for (FieldsOptions option : mField.getOptions()) {
                    if (option.getName().equals(value)) {
                        return true;
                    }
                }
            }

            return false;
        } else {
            return true;
        }


    }

    /**
     * Per-screen form of validateDatafields with the same checks and marks, limited to required,
     * non-hidden fields whose getScreen equals screen; OnNextPressed uses it to decide whether to
     * move forward.
     */
    public boolean validateByScreen(int screen) {
        boolean isValid = true;
        for (Fields mField : fieldsList) {
            if (mField.getScreen() == screen && mField.isRequired() && !mField.isHide()) {
                switch (mField.getType()) {
                    case "tb":
                    case "ta":
                    case "num":
                    case "dcml_num":
                        EditText editText = (EditText) mField.getFieldView();
                        if (editText.getText().toString().trim().isEmpty()) {
                            editText.setError("Can't be blank");
                            isValid = false;
                        } else {
                            editText.setError(null);
                            if (isValid) {
                                isValid = true;
                            }
                        }
                        break;
                    case "dd":
                        AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) mField.getFieldView();
                        if (autoCompleteTextView.getText().toString().trim().isEmpty()) {
                            autoCompleteTextView.setError("Can't be blank");
                            isValid = false;
                        } else if (!isValidateOptions(mField, autoCompleteTextView.getText().toString().trim())) {
                            autoCompleteTextView.setError("Select from list");
                            isValid = false;
                        } else {
                            autoCompleteTextView.setError(null);
                            if (isValid) {
                                isValid = true;
                            }
                        }
                        break;
                    case "rb":
                        RadioGroup radioGroup = (RadioGroup) mField.getFieldView();
                        if (radioGroup.getCheckedRadioButtonId() == -1) {
                            isValid = false;
                        } else {
                            if (isValid) {
                                isValid = true;
                            }
                        }
                        break;
                    case "box":
                        boolean hasSelection = false;
                        for (FieldsOptions mOP : mField.getOptions()) {
                            if (mOP.isSelected()) {
                                hasSelection = true;
                                break;
                            }
                        }
                        // An unpicked box fails the form; a picked one keeps earlier failures
                        if (!hasSelection) isValid = false;
                        if (hasSelection) {
                            TextView boxTitle = mField.getView().findViewById(R.id.box_heading);
                            boxTitle.setTextColor(Color.parseColor(textColor));

                        } else {
                            TextView textView = mField.getView().findViewById(R.id.box_heading);
                            textView.setTextColor(Color.RED);
                        }
                        break;
                    case "img":
                        if (isCustom) {
                            ImageViewUI_custom mImageViewUI_custom = (ImageViewUI_custom) mField.getUiInstance();
                            ArrayList<Images> images = mImageViewUI_custom.getImages();
                            if (images == null || (images != null && images.size() == 0)) {
                                if (mField.getId().equals("img") && module.equals("visitor")) {
                                    mImageViewUI_custom.getFieldView().setImageResource(0);
                                    mImageViewUI_custom.getFieldView().setImageResource(R.drawable.default_user_red);
                                } else {
                                    mImageViewUI_custom.getImgtext().setTextColor(Color.RED);
                                }
                                isValid = false;
                            } else {
                                mImageViewUI_custom.getImgtext().setTextColor(Color.parseColor(textColor));
                                if (isValid) {
                                    isValid = true;
                                }
                            }
                        } else {
                            ImageViewUI mImageViewUI = (ImageViewUI) mField.getUiInstance();
                            Images images = mImageViewUI.getImages();
                            if (images == null || images.getFilePath() == null || images.getFilePath().isEmpty()) {
                                if (mField.getId().equals("img") && module.equals("visitor")) {
                                    mImageViewUI.getFieldView().setImageResource(0);
                                    mImageViewUI.getFieldView().setImageResource(R.drawable.default_user_red);
                                } else {
                                    mImageViewUI.getImgtext().setTextColor(Color.RED);
                                }
                                isValid = false;
                            } else {
                                mImageViewUI.getImgtext().setTextColor(Color.parseColor(textColor));
                                if (isValid) {
                                    isValid = true;
                                }
                            }
                        }


                }
            }
        }
        // Also true when the screen has no required, non-hidden fields, since nothing then sets it
        // to false.
        return isValid;
    }
}
