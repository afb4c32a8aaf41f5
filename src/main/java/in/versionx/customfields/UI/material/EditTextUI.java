/*
 * A form row for one text or number field. The constructor inflates a floating-label layout into
 * this view and reads hint, text and underline colours from XML attributes. setField then
 * configures the hint, colours, input type, length limits and visibility from the Fields model.
 * setField must run before setText or setDep, because both read the stored field. setText accepts
 * a plain string or one of the nested map shapes a stored value arrives in, while getText reads
 * back whatever is currently typed.
 */
package in.versionx.customfields.UI.material;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputLayout;

import in.versionx.customfields.Model.Fields;
import in.versionx.customfields.R;
import in.versionx.customfields.UI.CustomFieldsUI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EditTextUI extends LinearLayout {
    private EditText editText;
    private TextInputLayout textInputLayout;
    Fields field;
    String textColor,hintColor,underlineColor;
    EditTextUI editTextUI;
    private final View v;
    LinearLayout ll;
    /**
     * Last value applied by setText: the shown text for a string or a map value, but the raw inner
     * "val" object for the list-shaped vehicle value.
     */
    Object text;
    /**
     * Map read by the last non-string setText: the first inner entry for the map-shaped vehicle
     * value, and the whole outer map otherwise.
     */
    HashMap<String,Object>textInHashMap;

    public EditTextUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        v =  inflater.inflate(R.layout.float_label_edit_text, this);


        // Attributes missing from XML leave these colours null, so a setter must fill them before
        // setField parses them.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.CustomFieldsUI,0,0);

        hintColor = typedArray.getString(R.styleable.CustomFieldsUI_hintColor);
        textColor = typedArray.getString(R.styleable.CustomFieldsUI_textColor);
        underlineColor = typedArray.getString(R.styleable.CustomFieldsUI_underlineColor);




        initUI(v);

    }

    public void setInstance(EditTextUI editTextUI){
        this.editTextUI = editTextUI;
    }

    public EditTextUI getInstance(){
        return editTextUI;
    }
    /**
     * The colour setters only change the stored strings; they take effect on the next setField,
     * and an already bound row keeps its colours.
     */
    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getTextColor(){
        return textColor;
    }


    public void setHintColor(String hintColor) {
        this.hintColor = hintColor;
    }

    public void setUnderlineColor(String underlineColor) {
        this.underlineColor = underlineColor;
    }

    public String getUnderlineColor(){
        return underlineColor;
    }

    public String getHintColor(){
        return hintColor;
    }

    public void setField(Fields field){
        field.setUiInstance(this);
        field.setView(v);



        textInputLayout.setHint(field.getName());
        // Color.parseColor throws on a null or unparseable string, so hintColor and textColor must
        // hold values such as "#757575". The hint colour also tints the label and editor
        // backgrounds.
        ColorStateList colorStateList = ColorStateList.valueOf(Color.parseColor(hintColor));
        textInputLayout.setDefaultHintTextColor(colorStateList);
        textInputLayout.setBackgroundTintList(colorStateList);
        editText.setTag(field);


        editText.setText(field.getVal());
        editText.setTextColor(Color.parseColor(textColor));
        editText.setHintTextColor(Color.parseColor(hintColor));
        editText.setBackgroundTintList(colorStateList);

        // A vehicle field is limited by the shared caps, text and number filter.
        if(field.getId().equalsIgnoreCase("veh")){
            editText.setFilters(new InputFilter[] { CustomFieldsUI.getCapsTextNumFilter() });
        }

        if(field.getType().equalsIgnoreCase("num") || field.getType().equalsIgnoreCase("dcml_num")){
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            if(field.getType().equalsIgnoreCase("dcml_num")){
                editText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
            }

            // setFilters replaces the whole filter list, so a numeric field keeps only its length
            // limit. A field named "count" takes at most 2 digits (up to 99); any other numeric
            // field takes 10.
            if(field.getName().equalsIgnoreCase("count")){
                editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(2)});
            }else {
                editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(10)});
            }
        }

        if(field.getType().equalsIgnoreCase("tb")){
            editText.setSingleLine(true);
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        }else if(field.getType().equals("ta")){
            editText.setSingleLine(false);
            editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            editText.setGravity(Gravity.TOP|Gravity.LEFT);
            editText.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
            // This call replaces the input type set above, leaving a multi-line text class.
            // setLines starts the box at three rows, and setMaxLines lets it grow to five.
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            editText.setLines(3);
            editText.setMaxLines(5);
        }

        // Hidden when the field is marked hidden or its dsbl flag is false; a dependent field
        // stays visible but is disabled.
        if(field.isHide() || !field.isDsbl()) {
            v.setVisibility(GONE);
        }


        if(field.isDep()){
            editText.setEnabled(false);
        }

        // Runs last (v is this layout), with the same rule as above so it does not undo the hide.
        this.setVisibility(field.isHide() || !field.isDsbl()?GONE:VISIBLE);

        // The model keeps the editor so that setDep and callers can reach the input through the
        // field.
        field.setFieldView(editText);
        this.field = field;
    }


    public Fields getField() {
        return field;
    }


    private void initUI(View v){
        textInputLayout = (TextInputLayout) v.findViewById(R.id.float_label);
        editText = (EditText) v.findViewById(R.id.editText);
    }

    /**
     * A string is shown as is. Any other value needs setField first and is cast to a map, so
     * outside the vehicle branch a value of another type throws ClassCastException.
     */
    public void setText(Object value){
        if(value instanceof String){
            text = (String) value;
            editText.setText((String)value);
        }else {
            // A vehicle value comes in two shapes. In {"val": {key: {"val": x}}} the first entry
            // in the map's iteration order wins. If that cast fails, {"val": [{"val": x}, ...]} is
            // tried and element 0 is used.
            if(field.getId().equals("veh")){
                try {
                    HashMap<String, Object> map;
                    for(Map.Entry<String,Object> entry: ((HashMap<String, Object>) ((HashMap<String, Object>) value).get("val")).entrySet()){
                        map = (HashMap<String, Object>) entry.getValue();
                        textInHashMap=map;
                        editText.setText(map.get("val").toString());
                        text=map.get("val").toString();
                        break;
                    }
                }catch (ClassCastException e){
                    try {
                        // Any failure in this second shape is caught and ignored, leaving the
                        // shown text and the stored value unchanged.
                        HashMap<String ,Object > map = (HashMap <String,Object>)value;

                        HashMap<String,Object> val = (HashMap<String, Object>) ((ArrayList<Object>)map.get("val")).get(0);
                        textInHashMap=map;
                        text=val.get("val");
                        editText.setText(val.get("val").toString());

                    }catch (Exception e1 ){

                    }
                }
            }else {
                // Other fields expect {"val": x} and show x.toString(), so a missing "val" key
                // throws NullPointerException.
                HashMap<String ,Object > map = (HashMap <String,Object>)value;
                editText.setText(map.get("val").toString());
                text=map.get("val").toString();

                textInHashMap=map;
            }


        }
    }


    public HashMap<String, Object> getTextInHashMap() {
        return textInHashMap;
    }

    /**
     * Reads the live editor content, trimmed, so it reflects typing after setText rather than the
     * stored text value.
     */
    public String getText(){
        return editText.getText().toString().trim();
    }

    /**
     * Acts only when this field's id is in the list. A non-dependent or dsbl field has its editor
     * disabled, while a dependent field that is not dsbl is hidden. A null or empty list changes
     * nothing.
     */
    public void setDep(ArrayList<String> depFields){
        if(depFields!=null && depFields.size() > 0){
            if(depFields.contains(field.getId())){
                if(!field.isDep() || field.isDsbl()){
                    field.getFieldView().setEnabled(false);
                }else{
                    field.getView().setVisibility(GONE);
                }
            }
        }
    }
}
