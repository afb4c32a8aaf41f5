/*
 * Shows a Fields entry as a TextFieldBoxes-labelled EditText whose taps open a DatePickerDialog.
 * The chosen date is written back in MM/dd/yy form. One shared Calendar holds the last picked
 * date, so the dialog reopens on it, and the first open starts at the current date. setText takes
 * a String or a map whose "val" holds the value.
 */
package in.versionx.customfields.UI.material;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;

import in.versionx.customfields.Model.Fields;
import in.versionx.customfields.R;
import in.versionx.customfields.UI.custom.EditTextUI_custom;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import studio.carbonylgroup.textfieldboxes.TextFieldBoxes;

public class DatePickerUI extends LinearLayout {

    private EditText editText;
    private final View v;
    /**
     * Holds the last date picked; it starts at the time this view was built.
     */
    private Calendar calendar;
    private DatePickerDialog.OnDateSetListener date;
    private TextFieldBoxes  textInputLayout;

    Object text;
    /**
     * panelColor is applied in setField only when it is non-null.
     */
    String hintColor,textColor,panelColor;
    Context context;
    Fields field;
    EditTextUI_custom editTextUI;
    Drawable drawableright;
    HashMap<String, Object> textInHashMap;

    /**
     * Also reads drawableRight from the edittext styleable before calling initUI, because initUI
     * uses it to choose the end icon.
     */
    public DatePickerUI(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        v = infalInflater.inflate(R.layout.date_picker_ui, this);
        this.context = context;

        TypedArray attributeArray = context.obtainStyledAttributes(attrs, R.styleable.CustomFieldsUI, 0 ,0);
        hintColor =  attributeArray.getString(R.styleable.CustomFieldsUI_hintColor);
        textColor =  attributeArray.getString(R.styleable.CustomFieldsUI_textColor);

        TypedArray a =  context.obtainStyledAttributes(attrs, R.styleable.edittext, 0, 0);
        drawableright = a.getDrawable(R.styleable.edittext_drawableRight);
        initUI(v);
    }

    /**
     * Stores an EditTextUI_custom that this class hands back through getInstance only.
     */
    public void setInstance(EditTextUI_custom editTextUI){
        this.editTextUI =  editTextUI;
    }

    public EditTextUI_custom getInstance(){
        return editTextUI;
    }

    public void setTextColor(String color){
        textColor =  color;
    }

    public String getTextColor(){
        return textColor;
    }

    public void setHintColor(String color){
        hintColor =  color;
    }

    public String getHintColor(){
        return hintColor;
    }


    public void setField(Fields field){
        field.setUiInstance(this);
        field.setView(v);

        textInputLayout.setLabelText(field.getName());
        editText.setTag(field);
        editText.setText(field.getVal());
        // The field's value is used as the hint as well as the text.
        editText.setHint(field.getVal());
        textInputLayout.setPrimaryColor(Color.parseColor(hintColor));
        if(panelColor!=null) {
            textInputLayout.setPanelBackgroundColor(Color.parseColor(panelColor));
        }
        editText.setTextColor(Color.parseColor(textColor));

        // A hidden field is GONE, and a disabled one stays visible; any other field is GONE.
        if (field.isHide()){
            v.setVisibility(GONE);
        }  else {
            if (field.isDsbl()){

            } else {
                v.setVisibility(GONE);
            }
        }

        // A dependent field starts disabled.
        if (field.isDep()) {
            editText.setEnabled(false);
        }

        field.setFieldView(editText);
        this.field = field;
    }

    public Fields getField(){
        return field ;
    }

    private void initUI(View v) {
        editText = v.findViewById(R.id.editText);
        textInputLayout = v.findViewById(R.id.float_label);
        textInputLayout = v.findViewById(R.id.float_label);
        // Without a drawableRight attribute, the built-in calendar icon is used as the end icon.
        if(drawableright==null) {
            textInputLayout.setEndIcon(R.drawable.ic_calender);
        }else {
            textInputLayout.setEndIcon(drawableright);
        }

        calendar = Calendar.getInstance();
        date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // monthOfYear is zero-based, as Calendar.MONTH is, so it is stored without
                // adjustment.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }


        };

        editText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Only ACTION_UP opens the dialog, so one tap opens one dialog rather than one on
                // press and another on release; returning false keeps the EditText's default touch
                // handling.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    openDatePickerDialog(v);
                }

                return false;
            }
        });
    }

    private void updateLabel() {
        String myFormat = "MM/dd/yy";
        // Locale.US keeps the numbers in the same form on every device locale; the year has two
        // digits.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        editText.setText(sdf.format(calendar.getTime()));
    }

    /**
     * A value that is not a String must be a map with a "val" entry; that value is shown and the
     * map is kept for getTextInHashMap.
     */
    public void setText(Object text){

        if (text instanceof String){
            this.text = text;
            editText.setText((String)text);
        } else {
            HashMap<String, Object> map = (HashMap<String, Object>) text;
            editText.setText(map.get("val").toString());
            this.text = map.get("val").toString();
            this.textInHashMap = map;
        }

    }

    public HashMap<String, Object> getTextInHashMap() {
        return textInHashMap;
    }

    /**
     * Declared as Object but always returns the trimmed text as a String.
     */
    public Object getText(){
        return editText.getText().toString().trim();
    }

    public void setDep(ArrayList<String> dependencies){
        if (dependencies != null && dependencies.size() > 0) {
            if (dependencies.contains(field.getId())) {
                if (field.isDep()) {
                    if (field.isDsbl()) {
                        field.getFieldView().setEnabled(false);
                    } else {
                        field.getView().setVisibility(GONE);
                    }
                } else {
                    field.getFieldView().setEnabled(false);
                }
            }
        }
    }

    public void openDatePickerDialog(View view) {
        // Hides the soft keyboard first, since the touch also focuses the EditText.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);



        // Get Current Date
        Calendar c = Calendar.getInstance();

        // The dialog opens on the shared calendar, so it shows the last date picked.
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, date, calendar
                .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }
}
