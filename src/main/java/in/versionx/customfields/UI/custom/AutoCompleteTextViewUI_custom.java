/*
 * A compound view that binds a Fields model to an AutoCompleteTextView inside a TextFieldBoxes
 * label box, with hint, text and panel colours read from XML attributes. setField must run first,
 * because setFieldsOptions, getSelectedOption, setDep and setText's consumers all read the stored
 * field. setFieldsOptions filters a shared option list down to this field's id and feeds it to a
 * FieldsAutoCompleteAdapter. Picks from the drop-down are reported through OnItemSelectListner as
 * the option's field id and option id. Values come back as trimmed text or as a map of matching
 * option ids to names.
 */
package in.versionx.customfields.UI.custom;

import android.content.Context;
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

import studio.carbonylgroup.textfieldboxes.TextFieldBoxes;

public class AutoCompleteTextViewUI_custom extends LinearLayout {
    Fields field;
    /**
     * Last value given to setText, either the string itself or the inner "val" of a map; getText
     * reads the widget instead.
     */
    Object text;
    View v;
    /**
     * In the nested-map form this is the inner entry map; in the list form it is the whole outer
     * map.
     */
    HashMap<String,Object> textInHashMap;
    String textColor,hintColor;
    /**
     * Comes only from XML; when null the panel background keeps the layout default.
     */
    private final String panelColor;
    Context context;
    List<FieldsOptions> fieldsOptions;
    private AutoCompleteTextView autoCompleteTextView;
    OnItemSelectListner onItemSelectListner;
    private TextFieldBoxes textInputLayout;

    public AutoCompleteTextViewUI_custom(Context context,  AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as root attaches the layout and returns this, so v is this view
        // itself.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.v = inflater.inflate(R.layout.autocomplete_custom, this);
        this.context=context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.CustomFieldsUI, 0, 0);

        this.hintColor = typedArray.getString(R.styleable.CustomFieldsUI_hintColor);
        this.textColor = typedArray.getString(R.styleable.CustomFieldsUI_textColor);
        this.panelColor = typedArray.getString(R.styleable.CustomFieldsUI_panelColor);
        initUI(this.v);
    }

    public void setHintColor(String hintColor) {
        this.hintColor = hintColor;
    }

    public String getHintColor() {
        return hintColor;
    }
    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }
    public String getTextColor() {
        return textColor;
    }

    private void initUI(View view) {
        textInputLayout = (TextFieldBoxes) view.findViewById(R.id.autocomplete_floatLable);
        autoCompleteTextView = (AutoCompleteTextView) view.findViewById(R.id.autocompletetxt);
    }

    /**
     * Registers this widget and its root on the field so other code can reach them through the
     * field. hintColor and textColor must hold parseable colour strings by now, from XML or the
     * setters.
     */
    public void setField(Fields field) {
        field.setUiInstance(this);
        field.setView(v);
        // An id of "veh", in any letter case, gets the shared caps text and number filter.
        if(field.getId().equalsIgnoreCase("veh")){
            autoCompleteTextView.setFilters(new InputFilter[] {CustomFieldsUI.getCapsTextNumFilter()});
        }
       textInputLayout.setPrimaryColor(Color.parseColor(hintColor));
        if(panelColor!=null)
           textInputLayout.setPanelBackgroundColor(Color.parseColor(panelColor));
        autoCompleteTextView.setTextColor(Color.parseColor(textColor));
        textInputLayout.setLabelText(field.getName());

        // Searchable fields filter as the user types from three characters. Other fields get a
        // threshold of 256, so typing hardly ever filters, and a touch opens the full list
        // instead. The touch listener returns false so normal touch handling still runs.
        if(field.isSrch()){
            autoCompleteTextView.setFocusable(true);
            autoCompleteTextView.setCursorVisible(true);
            autoCompleteTextView.setThreshold(3);
        }else{
            autoCompleteTextView.setFocusable(false);
            autoCompleteTextView.setCursorVisible(false);
            autoCompleteTextView.setThreshold(256);
            autoCompleteTextView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (autoCompleteTextView.isEnabled()) {
                        autoCompleteTextView.showDropDown();
                        autoCompleteTextView.requestFocus();
                    }
                    return false;
                }
            });
        }
        autoCompleteTextView.setText(field.getVal());
        autoCompleteTextView.setTag(field);
        // Shown only when hide is false and dsbl is true; for example, hide=false with dsbl=false
        // still collapses it.
        if(field.isHide() || !field.isDsbl()){
            this.v.setVisibility(GONE);
          }
        // Dependent fields start disabled until setFieldsOptions with dep=true enables them.
        if(field.isDep()){
            autoCompleteTextView.setEnabled(false);
         }
        field.setFieldView(autoCompleteTextView);
        this.field=field;
    }

    public Fields getField() {
        return field;
    }

    /**
     * Accepts a String or one of two map shapes: {"val": {key: {"val": x}}} or {"val": [{"val":
     * x}, ...]}. A value that is neither sends both casts into the catch blocks and leaves the
     * view unchanged.
     */
    public void setText(Object text) {
        if(text instanceof String) {
            String t = (String) text;
            this.text = t;
            autoCompleteTextView.setText(t);
        }else
        try {
            HashMap<String, Object> x = (HashMap<String, Object>) text;
            // A list under "val" fails this cast with ClassCastException, which routes to the
            // list-shape branch below.
            Iterator it = ((HashMap) x.get("val")).entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                HashMap<String, Object> h = (HashMap<String, Object>) pair.getValue();
                this.textInHashMap=h;
                 autoCompleteTextView.setText(h.get("val").toString());
                this.text=h.get("val").toString();
                // Only the first entry in HashMap iteration order is used; an empty inner map sets
                // nothing.
                break;
            }
        } catch (ClassCastException e) {
            try {
                HashMap<String, Object> x = (HashMap<String, Object>) text;
                // In the list shape, element 0 supplies the displayed text; any failure here is
                // swallowed.
                ArrayList<HashMap<String, Object>> y = (ArrayList<HashMap<String, Object>>) x.get("val");
                HashMap<String, Object> h = y.get(0);
                this.textInHashMap = x;
                this.text=h.get("val");
                autoCompleteTextView.setText(h.get("val").toString());
            }catch (Exception c){

            }
        }
    }

    public HashMap<String, Object> getTextInHashMap() {
        return textInHashMap;
    }
    /**
     * Matches the trimmed text against every option name in field.getOptions() and keys each match
     * by option id. No match gives an empty map. The options list must be non-null, which
     * setFieldsOptions ensures.
     */
    public HashMap<String,Object> getSelectedOption(){
        HashMap<String,Object> hashMap=new HashMap<>();
        List<FieldsOptions> options=field.getOptions();
         for(FieldsOptions option:options){
             if(autoCompleteTextView.getText().toString().trim().equals(option.getName())){
                 hashMap.put(option.getOptionId(),option.getName());
             }
         }
        return hashMap;
    }
    public Object getText(){
         return autoCompleteTextView.getText().toString().trim();
    }

    public void setError(String error){
        // A null message clears any shown error.
        if(error==null)
            autoCompleteTextView.setError(null);
        else
            autoCompleteTextView.setError(error);
    }
    /**
     * Acts only when this field's id is in a non-empty list. A dependent field with dsbl false is
     * emptied and hidden; any other field is just disabled.
     */
    public void setDep(ArrayList<String> view_id) {
        if (view_id != null && view_id.size() > 0) {
            if (view_id.contains(field.getId())) {
                if (field.isDep() && !field.isDsbl()) {
                    autoCompleteTextView.setText("");
                    field.getView().setVisibility(View.GONE);
                } else {
                    autoCompleteTextView.setEnabled(false);
                }
            }
        }
    }
    public void setListner(OnItemSelectListner onItemSelectListner){
      this.onItemSelectListner=onItemSelectListner;
      // Adapter items must be FieldsOptions, since the clicked item is cast to that type.
      autoCompleteTextView.setOnItemClickListener(new AutoCompleteTextViewClickListener(autoCompleteTextView, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FieldsOptions fieldsOptions = (FieldsOptions) parent.getItemAtPosition(position);
                AutoCompleteTextViewUI_custom.this.onItemSelectListner.onItemClick(fieldsOptions.getfId(),fieldsOptions.getOptionId());

            }
        }));
    }

     /**
      * Copies each option whose fId equals this field's id into new FieldsOptions objects. For
      * example, options for fields "a" and "b" on field "b" keep only b's entries. With dep true,
      * any match shows the root and enables the text view. field.getOptions() is filled only when
      * still null, so later calls change the adapter but not what getSelectedOption reads. With no
      * matches the old adapter stays.
      */
     public void setFieldsOptions(List<FieldsOptions> fieldsOptions_, boolean dep) {
         fieldsOptions=new ArrayList<>();
         for (int i = 0; i < fieldsOptions_.size(); i++) {
            if (field.getId().equals(fieldsOptions_.get(i).getfId())) {
                FieldsOptions fieldsOptions = new FieldsOptions();
                fieldsOptions.setfId(fieldsOptions_.get(i).getfId());
                fieldsOptions.setOptionId(fieldsOptions_.get(i).getOptionId());
                fieldsOptions.setName(fieldsOptions_.get(i).getName());
                fieldsOptions.setTyp(fieldsOptions_.get(i).getTyp());
                fieldsOptions.setSelected(fieldsOptions_.get(i).isSelected());
                this.fieldsOptions.add(fieldsOptions);
                 if(dep){
                     field.getView().setVisibility(View.VISIBLE);
                     if(autoCompleteTextView!=null){
                         autoCompleteTextView.setEnabled(true);
                     }
                 }
            }
        }
        if(field.getOptions()==null){
             field.setOptions(new ArrayList<>(fieldsOptions));
         }
        if(fieldsOptions!=null && fieldsOptions.size()>0){
            setAdapter(fieldsOptions);
        }
    }
    public void setAdapter(List<FieldsOptions> fieldsOptions){
        // Uses the platform single-line drop-down layout; an empty or null list attaches nothing.
        FieldsAutoCompleteAdapter adapter = new FieldsAutoCompleteAdapter(context, android.R.layout.simple_dropdown_item_1line
                , fieldsOptions);
        if(autoCompleteTextView!=null  && fieldsOptions!=null && fieldsOptions.size()>0)
             autoCompleteTextView.setAdapter(adapter);
    }

    public List<FieldsOptions> getFieldsOptions() {
        return fieldsOptions;
    }
}
