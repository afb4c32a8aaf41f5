/*
 * A compound view that binds a Fields model to an EditText inside a TextFieldBoxes label box, with
 * colours read from XML attributes. setField registers this widget on the field and sets label,
 * colours, filters, input type and visibility from the field's id, type and name. Values come back
 * as trimmed text. setDep then hides or disables the widget when its field id appears among
 * dependent ids, so setField must come first.
 */
package in.versionx.customfields.UI.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import in.versionx.customfields.Model.Fields;
import in.versionx.customfields.R;
import in.versionx.customfields.UI.CustomFieldsUI;

import java.util.ArrayList;
import java.util.HashMap;

import studio.carbonylgroup.textfieldboxes.TextFieldBoxes;

public class EditTextUI_custom extends LinearLayout {

    private final View v;
    private EditText editText;
    Fields field;
    Object text;
    HashMap<String,Object> textInHashMap;
    String hintColor,textColor,panelColor;
    private TextFieldBoxes textInputLayout;
    /**
     * Holds whatever instance setInstance was given; nothing else in this class reads it.
     */
    EditTextUI_custom editTextUI;
    Drawable drawableright;

    public EditTextUI_custom(Context context, AttributeSet attrs) {
        super(context,attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.CustomFieldsUI, 0, 0);
        TypedArray typedArray_edittext = context.obtainStyledAttributes(attrs,
                R.styleable.edittext, 0, 0);
        this.hintColor = typedArray.getString(R.styleable.CustomFieldsUI_hintColor);
        this.textColor = typedArray.getString(R.styleable.CustomFieldsUI_textColor);
        this.panelColor = typedArray.getString(R.styleable.CustomFieldsUI_panelColor);
        this.drawableright = typedArray_edittext.getDrawable(R.styleable.edittext_drawableRight);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root returns this, so v is this view itself.
        this.v = inflater.inflate(R.layout.edittext_custom, this);
        initUI(this.v);
    }
    public void setInstance(EditTextUI_custom editTextUI){
        this.editTextUI=editTextUI;
    }
    public EditTextUI_custom getInstance(){
        return this.editTextUI;
    }
    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }
    public String getTextColor() {
        return textColor;
    }
    public void setHintColor(String hintColor) {
        this.hintColor = hintColor;
    }
    public String getHintColor() {
        return hintColor;
    }
    public void setField(Fields field) {
        field.setUiInstance(this);
        field.setView(v);
        textInputLayout.setLabelText(field.getName());
        this.editText.setTag(field);
        this.editText.setText(field.getVal());

       // hintColor and textColor must hold parseable colour strings by this point.
       textInputLayout.setPrimaryColor(Color.parseColor(hintColor));
        if(panelColor!=null)
            textInputLayout.setPanelBackgroundColor(Color.parseColor(panelColor));
        editText.setTextColor(Color.parseColor(textColor));
        // An id of "veh", in any letter case, gets the shared caps text and number filter.
        if(field.getId().equalsIgnoreCase("veh")){
            editText.setFilters(new InputFilter[] {CustomFieldsUI.getCapsTextNumFilter()});
        }
        // For num or dcml_num, the decimal case overwrites the input type with the decimal flag
        // added. The length filter then replaces any earlier filter, so a numeric "veh" field
        // loses the caps filter. A field named "count" is limited to 2 characters, any other to
        // 10.
        if(field.getType().equalsIgnoreCase("num") || field.getType().equalsIgnoreCase("dcml_num")){
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            if(field.getType().equalsIgnoreCase("dcml_num"))
                editText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
            if(field.getName().equalsIgnoreCase("count"))
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
            else
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        }
        // "tb" gives single-line text with sentence caps. "ta" is matched case-sensitively and
        // ends up multi-line, because the second setInputType drops the cap-sentences flag. It
        // shows 3 lines and grows to at most 5.
        if(field.getType().equalsIgnoreCase("tb")){
            editText.setSingleLine(true);
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
         }else if(field.getType().equals("ta")){
            editText.setSingleLine(false);
            editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            editText.setGravity(Gravity.TOP | Gravity.LEFT);
            editText.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
            editText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                 editText.setLines(3);
            editText.setMaxLines(5);
        }
        // Hidden unless hide is false and dsbl is true. Since v is this view, the later
        // setVisibility applies the same rule and also restores VISIBLE when the field qualifies.
        if(field.isHide() || !field.isDsbl()){
            this.v.setVisibility(GONE);
          }
        if(field.isDep()){
             editText.setEnabled(false);
         }
        field.setFieldView(editText);
        this.setVisibility(field.isHide() || !field.isDsbl()?GONE:VISIBLE);

        this.field=field;
      }
    public Fields getField() {
        return field;
    }

    private void initUI(View view) {
        this.editText = (EditText) view.findViewById(R.id.editText);
        this.textInputLayout = (TextFieldBoxes) view.findViewById(R.id.float_label);
    }

    /**
     * A non-String must be a map with a non-null "val" entry; its toString is shown and the map is
     * kept for getTextInHashMap.
     */
    public void setText(Object text) {
        if(text instanceof String) {
            this.text = text;
            editText.setText((String) text);
        }else {
            HashMap<String, Object> x = (HashMap<String, Object>) text;
            editText.setText(x.get("val").toString());
            this.text=x.get("val").toString();
            this.textInHashMap=x;
         }
    }

    public HashMap<String, Object> getTextInHashMap() {
        return textInHashMap;
    }

    public Object getText(){
         return editText.getText().toString().trim();
    }
    /**
     * Unlike the autocomplete widget, the text is not cleared here. A dependent field with dsbl
     * false is hidden; otherwise the widget is disabled.
     */
    public void setDep(ArrayList<String> view_id) {
        if (view_id != null && view_id.size() > 0) {
            if (view_id.contains(field.getId())) {
                if (field.isDep() && !field.isDsbl()) {
                    field.getView().setVisibility(View.GONE);
                } else {
                    field.getFieldView().setEnabled(false);
                }
            }
         }
        }
    }
