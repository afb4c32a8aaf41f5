/*
 * Renders one Fields entry as a material floating-label dropdown or search box. It pairs a
 * TextInputLayout with an AutoCompleteTextView. setField must run before setFieldsOptions, setDep
 * and getSelectedOption, because those read this.field. setFieldsOptions keeps the options whose
 * fId matches the field id and feeds them to a FieldsAutoCompleteAdapter. Picking an item reports
 * its fId and optionId to the OnItemSelectListner given to setListner. setText takes a plain
 * string or one of two nested HashMap shapes, and keeps the map for getTextInHashMap.
 */
package in.versionx.customfields.UI.material;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputLayout;

import in.versionx.customfields.Adapter.FieldsAutoCompleteAdapter;
import in.versionx.customfields.AutoCompleteTextViewClickListener;
import in.versionx.customfields.Interface.OnItemSelectListner;
import in.versionx.customfields.Model.Fields;
import in.versionx.customfields.Model.FieldsOptions;
import in.versionx.customfields.R;
import in.versionx.customfields.UI.CustomFieldsUI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AutoCompleteTextViewUI extends LinearLayout {

    /**
     * Root of the inflated layout; setField hands it to the field as its view, and visibility
     * changes act on it.
     */
    View v;
    /**
     * Color strings from the XML attributes or the setters; they are parsed with Color.parseColor
     * in setField, so they must hold a value it accepts by then.
     */
    String hintColor,textColor;
    Context context;
    Fields field;
    OnItemSelectListner onItemSelectListner;
    /**
     * Last value shown through setText: a String, or the "val" object read from a map.
     */
    Object text;
    List<FieldsOptions> fieldsOptions;
    /**
     * Map that setText last read a value from; which level of the map is stored depends on the
     * shape it matched.
     */
    HashMap<String, Object> textInHashMap;
    private TextInputLayout textInputLayout;
    private AutoCompleteTextView autoCompleteTextView;

    /**
     * Inflates the layout into this view and reads hintColor and textColor from the CustomFieldsUI
     * styleable; when an attribute is absent the color stays null until a setter supplies it.
     */
    public  AutoCompleteTextViewUI(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        v = infalInflater.inflate(R.layout.float_label_autocompletetext, this);
        this.context = context;

        TypedArray attributeArray = context.obtainStyledAttributes(attrs, R.styleable.CustomFieldsUI, 0 ,0);
        hintColor =  attributeArray.getString(R.styleable.CustomFieldsUI_hintColor);
        textColor =  attributeArray.getString(R.styleable.CustomFieldsUI_textColor);

        initUI(v);
    }

    /**
     * Colors are applied only inside setField, so a new value shows after the next setField call.
     */
    public void setHintColor(String hintColor){
        this.hintColor = hintColor;
    }

    public String getHintColor(){
        return this.hintColor;
    }

    public void setTextColor(String textColor){
        this.textColor = textColor;
    }

    public String getTextColor(){
        return this.textColor;
    }

    private void initUI(View view){
        textInputLayout = (TextInputLayout) view.findViewById(R.id.autocomplete_floatLable);
        autoCompleteTextView = view.findViewById(R.id.autocompletetxt);
        // The list is created once here and reused, because setFieldsOptions clears it instead of
        // replacing it.
        fieldsOptions = new ArrayList<>();
    }


    /**
     * Copies each element whose fId equals the field id into a fresh FieldsOptions. The same list
     * instance is refilled, so a list taken earlier from getFieldsOptions sees the new content.
     * For example, elements with fIds a, b, a and field id a give two options.
     */
    public void setFieldsOptions(List<FieldsOptions> elements,boolean show) {
        fieldsOptions.clear();
        for (int i = 0; i<elements.size();i++) {
            if (field.getId().equals(elements.get(i).getfId())) {
                FieldsOptions fieldsOption = new FieldsOptions();
                fieldsOption.setfId(elements.get(i).getfId());
                fieldsOption.setOptionId(elements.get(i).getOptionId());
                fieldsOption.setName(elements.get(i).getName());
                fieldsOption.setTyp(elements.get(i).getTyp());
                fieldsOption.setSelected(elements.get(i).isSelected());
                fieldsOptions.add(fieldsOption);

                // With show set, the first match makes the root visible again and re-enables the
                // text view, undoing GONE or disabled states left by setField or setDep.
                if (show) {
                    field.getView().setVisibility(View.VISIBLE);
                    if (autoCompleteTextView != null){
                        autoCompleteTextView.setEnabled(true);
                    }
                }
            }
        }

        // Only the first call seeds the field's own option list; getSelectedOption matches against
        // that seeded list, not the latest one.
        if (field.getOptions() == null){
            field.setOptions(new ArrayList<>(fieldsOptions));
        }
        // When nothing matches, the adapter set earlier stays in place.
        if (fieldsOptions != null && fieldsOptions.size() > 0){
            setAdapter(fieldsOptions);
        }
    }

    public void setAdapter(List<FieldsOptions> options){
        FieldsAutoCompleteAdapter adapter = new FieldsAutoCompleteAdapter(context , android.R.layout.simple_dropdown_item_1line, options);

        // The adapter is attached only for a non-empty list; a null or empty list keeps the
        // previous adapter.
        if ( autoCompleteTextView != null && options != null && options.size() > 0) {
            autoCompleteTextView.setAdapter(adapter);
        }
    }

    public List<FieldsOptions> getFieldsOptions(){
        return this.fieldsOptions ;
    }

    /**
     * Registers this view and its root on the field, then applies the hint color to the label, its
     * tint and the text view.
     */
    public void setField(Fields field){
        field.setUiInstance(this);
        field.setView(v);
        ColorStateList hintColorId = ColorStateList.valueOf(Color.parseColor(hintColor));
        textInputLayout.setDefaultHintTextColor(hintColorId);
        textInputLayout.setBackgroundTintList(hintColorId);
        textInputLayout.setHint(field.getName());
        // A field with id "veh", in any letter case, gets the caps-and-digits input filter from
        // CustomFieldsUI.
        if (field.getId().equalsIgnoreCase("veh")) {
            autoCompleteTextView.setFilters(new InputFilter[]{CustomFieldsUI.getCapsTextNumFilter()});
        }
        // Searchable fields take typing and suggest after 3 characters. Other fields can't take
        // focus, and the 256-character threshold keeps typing from filtering, so a touch shows the
        // full list instead.
        if (field.isSrch()){
            autoCompleteTextView.setFocusable(true);
            autoCompleteTextView.setCursorVisible(true);
            autoCompleteTextView.setThreshold(3);
        } else {
            autoCompleteTextView.setFocusable(false);
            autoCompleteTextView.setCursorVisible(false);
            autoCompleteTextView.setThreshold(256);
            autoCompleteTextView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (autoCompleteTextView.isEnabled()){
                        autoCompleteTextView.showDropDown();
                        autoCompleteTextView.requestFocus();
                    }
                    // Returning false leaves the touch to the view's normal handling after the
                    // dropdown opens.
                    return false;
                }
            });
        }
        autoCompleteTextView.setTextColor(Color.parseColor(textColor));
        autoCompleteTextView.setHintTextColor(Color.parseColor(hintColor));
        autoCompleteTextView.setBackgroundTintList(hintColorId);
        autoCompleteTextView.setText(field.getVal());
        autoCompleteTextView.setTag(field);

        // A hidden field is GONE. A disabled one stays visible. Any other field starts GONE until
        // setFieldsOptions runs with show set.
        if (field.isHide()){
            v.setVisibility(GONE);
        }  else {
            if (field.isDsbl()){

            } else {
                v.setVisibility(GONE);
            }
        }

        // A dependent field starts disabled; setFieldsOptions with show set turns it back on.
        if (field.isDep()) {
            autoCompleteTextView.setEnabled(false);
        }

        field.setFieldView(autoCompleteTextView);
        // Stored last, after all view setup; the other methods read the field through this
        // reference.
        this.field = field;
    }

    public Fields getField(){
        return field ;
    }

    /**
     * A String is shown as is. Otherwise the map's "val" must be a map of entry maps, and the
     * first entry's own "val" is shown. For example, {"val": {"k": {"val": "Car"}}} shows "Car".
     * With several entries, HashMap order picks which one is first.
     */
    public void setText(Object text){

        if (text instanceof String){
            this.text = text;
            autoCompleteTextView.setText((String)text);
        } else {
            try {
                HashMap element = (HashMap)text;
                HashMap<String, Object> ele = (HashMap) element.get("val");
                Iterator it = ele.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry pair = (Map.Entry) it.next();
                    HashMap<String, Object> map = (HashMap<String, Object>) pair.getValue();
                    this.textInHashMap = map;
                    autoCompleteTextView.setText(map.get("val").toString());
                    this.text = map.get("val").toString();
                    break;
                }

            }catch (ClassCastException e){
                try {
                    HashMap finalText = (HashMap) text;
                    ArrayList<HashMap<String, Object>> map = (ArrayList<HashMap<String, Object>>) finalText.get("val");
                    HashMap<String, Object> ele = map.get(0);
                    this.textInHashMap = finalText;
                    this.text = ele.get("val");
                    autoCompleteTextView.setText(ele.get("val").toString());
                } catch (Exception ex){

                }
            }
        }
    }

    public HashMap<String, Object> getTextInHashMap() {
        return textInHashMap;
    }

    /**
     * Compares the trimmed text with each name in the field's seeded options and returns optionId
     * to name for every match. The map is empty when nothing matches, and the field's options must
     * already be seeded.
     */
    public HashMap<String, Object> getSelectedOption(){
        HashMap<String, Object> tempMap = new HashMap<String, Object>();
        for(FieldsOptions s : field.getOptions()) {
            if (autoCompleteTextView.getText().toString().trim().equals(s.getName())){
                tempMap.put(s.getOptionId() ,s.getName());
            }
        }
        return tempMap;
    }

    public String getText(){
        return autoCompleteTextView.getText().toString().trim();
    }

    /**
     * Reads a value from the same two map shapes as setText without changing any state. For
     * example, {"val": [{"val": "Car"}]} gives "Car", and a failure in the list branch returns "".
     */
    public String getTextByMap(HashMap<String, Object> text){
        String val ="";

        try {
            HashMap<String, Object> ele = (HashMap<String, Object>) text.get("val");
            Iterator it = ele.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                HashMap<String, Object> map = (HashMap<String, Object>) pair.getValue();
               val= map.get("val").toString();
                break;
            }
        }catch (ClassCastException e){
            try {
                ArrayList<HashMap<String, Object>> map = (ArrayList<HashMap<String, Object>>) text.get("val");
                HashMap<String, Object> ele = map.get(0);

                val=ele.get("val").toString();

            } catch (Exception ex){
                
            }
        }
        return  val;
    }


    public void setError(String error){
        if(error == null){
            autoCompleteTextView.setError(null);
        } else {
            autoCompleteTextView.setError(error);
        }
    }

    /**
     * Acts only when the list contains this field's id. A dependent disabled field is disabled; a
     * dependent enabled field is cleared and hidden; a non-dependent field is disabled.
     */
    public void setDep(ArrayList<String> dependencies){
        if (dependencies != null && dependencies.size() > 0) {
            if (dependencies.contains(field.getId())) {
                if (field.isDep()) {
                    if (field.isDsbl()) {
                        autoCompleteTextView.setEnabled(false);
                    } else {
                        autoCompleteTextView.setText("");
                        field.getView().setVisibility(GONE);
                    }
                } else {
                    autoCompleteTextView.setEnabled(false);
                }
            }
        }
    }

    /**
     * The listener reference is replaced on every call, but the click handler is installed only
     * once. The handler reads the field when a click happens, so the latest listener gets the
     * events.
     */
    public void setListner(OnItemSelectListner onItemSelectListner){
        this.onItemSelectListner = onItemSelectListner;
        if(autoCompleteTextView.getOnItemClickListener() == null){
            autoCompleteTextView.setOnItemClickListener(
                    new AutoCompleteTextViewClickListener(autoCompleteTextView , new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            // Only FieldsOptions items are forwarded; any other adapter item is
                            // ignored.
                            if (parent.getItemAtPosition(position) instanceof FieldsOptions){
                                FieldsOptions option = (FieldsOptions) parent.getItemAtPosition(position);
                                AutoCompleteTextViewUI.this.onItemSelectListner.onItemClick(option.getfId(), option.getOptionId());
                            }
                        }
                    })
            );
        }
    }
}
