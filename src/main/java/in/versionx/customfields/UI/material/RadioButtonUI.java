/*
 * A form row for a single-choice field. The constructor inflates a label and a RadioGroup,
 * setField binds the Fields model, and setFieldsOptions builds one RadioButton per option
 * belonging to that field. The option list first stored on the field drives both the listener and
 * setSelected. The listener matches a button to an option by name, and setSelected matches by
 * position, so buttons must be built in that list's order. setListner reports each checked option
 * as its field id and option id.
 */
package in.versionx.customfields.UI.material;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import in.versionx.customfields.Interface.OnItemSelectListner;
import in.versionx.customfields.Model.Fields;
import in.versionx.customfields.Model.FieldsOptions;
import in.versionx.customfields.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RadioButtonUI extends LinearLayout {
    private RadioGroup radioGroup;
    /**
     * Copies of the options kept by the last setFieldsOptions call, each with selected cleared.
     */
    List<FieldsOptions> fieldsOptions;
    OnItemSelectListner onItemSelectListner;
    Fields field;
    Context context;
    TextView checkText;
    String hintColor,textColor;
    String textSize;
    View v;

    public RadioButtonUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        v =  inflater.inflate(R.layout.ll_for_radio_group, this);

        this.context = context;

        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.CustomFieldsUI,0,0);

        hintColor = typedArray.getString(R.styleable.CustomFieldsUI_hintColor);
        textColor = typedArray.getString(R.styleable.CustomFieldsUI_textColor);



        initUI(v);
    }


    public void setTextSize(String textSize) {
        this.textSize = textSize;
    }


    public void setHintColor(String hintColor) {
        this.hintColor = hintColor;
    }


    public String getHintColor(){
        return hintColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }
    public String getTextColor(){
        return textColor;
    }

    private void initUI(View v){
        radioGroup = (RadioGroup) v.findViewById(R.id.radioGrp);
        checkText = (TextView) v.findViewById(R.id.radio_txt);
    }

    public void setField(Fields field){
        field.setUiInstance(this);
        field.setView(v);

        checkText.setText(field.getName());
        radioGroup.setTag(field);
        // Hidden when marked hidden or when dsbl is false; a dependent field is disabled instead.
        if(field.isHide() || !field.isDsbl()) {
            v.setVisibility(GONE);
        }
        if(field.isDep()){
            radioGroup.setEnabled(false);
        }
        field.setFieldView(radioGroup);
        this.field = field;
    }

    public Fields getField(){
        return field;
    }


    /**
     * Needs setField first. Keeps only options whose fId equals this field's id, copies them with
     * selected cleared, and when any are kept replaces the group's buttons with one per option.
     * A dependency result (onLoad) with options of this field shows the field.
     */
    public void setFieldsOptions(List<FieldsOptions>fieldsOptions,boolean onLoad){
        this.fieldsOptions=new ArrayList<>();
        for(int x=0;x<fieldsOptions.size();x++){
            if(field.getId().equals(fieldsOptions.get(x).getfId())) {
                FieldsOptions fieldsOptions1 = new FieldsOptions();
                fieldsOptions1.setfId(fieldsOptions.get(x).getfId());
                fieldsOptions1.setOptionId(fieldsOptions.get(x).getOptionId());
                fieldsOptions1.setName(fieldsOptions.get(x).getName());
                fieldsOptions1.setTyp(fieldsOptions.get(x).getTyp());
                fieldsOptions1.setSelected(false);
                this.fieldsOptions.add(fieldsOptions1);

                if(onLoad)
                field.getView().setVisibility(VISIBLE);
            }
        }

        // Buttons are replaced only when this field receives options of its own.
        if(!this.fieldsOptions.isEmpty())
            radioGroup.removeAllViews();
        for(FieldsOptions fieldsOptions1:this.fieldsOptions){
            RadioButton radioButton = new RadioButton(context);
            radioButton.setTag(field);
            radioButton.setTextColor(Color.parseColor(textColor));
            // The size is 48 raw pixels, so it does not scale with screen density or the user's
            // font size.
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,48);
            radioButton.setText(fieldsOptions1.getName());
            radioGroup.addView(radioButton);
        }

        // The field keeps the first option list it receives. Later calls rebuild the buttons but
        // leave field.getOptions unchanged, and the listener and setSelected read that list.
        if(field.getOptions() == null) {
            field.setOptions(new ArrayList<>(this.fieldsOptions));
        }
    }

    public List<FieldsOptions> getFieldsOptions(){
        return this.fieldsOptions;
    }

    /**
     * Same rule as the text row: a listed field that is not dependent, or is dsbl, has its group
     * disabled, and a dependent field that is not dsbl is hidden. A null or empty list does
     * nothing.
     */
    public void setDep(ArrayList<String> depFields){
        if(depFields!=null && depFields.size() > 0){
            if(depFields.contains(field.getId())){
                if(!field.isDep() || field.isDsbl()){
                    radioGroup.setEnabled(false);
                }else{
                    field.getView().setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Needs setField and setFieldsOptions first. A check reads the button's tagged field and finds
     * the option whose trimmed name equals the button text, then reports its fId and optionId. If
     * no option matches, nothing is reported.
     */
    public void setListner(OnItemSelectListner onItemSelectListner){
        this.onItemSelectListner=onItemSelectListner;
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // clearCheck reports the unchecked button's id and then -1 (findViewById gives
                // null), so only a checked button counts as a pick.
                RadioButton selectedid = (RadioButton) findViewById(checkedId);

                if(selectedid!=null && selectedid.isChecked()){

                    for(FieldsOptions fieldsOptions1 : ((Fields)selectedid.getTag()).getOptions()){
                        if(fieldsOptions1.name.trim().equals(selectedid.getText().toString())){
                            RadioButtonUI.this.onItemSelectListner.onItemClick(fieldsOptions1.fId,fieldsOptions1.optionId);
                            break;
                        }
                    }

                }
            }
        });
    }

    public void clearData(){
        // Buttons and options stay in place; only the check is removed, and the listener reports
        // nothing for it.
        radioGroup.clearCheck();
    }

    /**
     * Accepts a plain option name, {"val": {key: {"val": name}}} using the first entry, or {"val":
     * [{"val": name}, ...]} using element 0. If neither shape parses, selected stays empty.
     */
    public void setSelected(Object obj){
        String selected="";
        if(obj instanceof  String){
            selected = (String)obj;
        }else{
            try {
                HashMap<String,Object>map;
                for(Map.Entry<String,Object> entry: ((HashMap<String, Object>) ((HashMap<String, Object>) obj).get("val")).entrySet()){
                    map = (HashMap<String, Object>) entry.getValue();
                    selected = map.get("val").toString();
                    break;
                }
            }
            catch (ClassCastException e){
                try {
                    HashMap<String,Object> map = (HashMap<String, Object>) obj;
                    selected =((HashMap<String,Object> ) ((ArrayList<Object>)map.get("val")).get(0)).get("val") .toString();
                }catch (Exception e1 ){

                }
            }
        }





        // The matching option's position picks the button: for options A, B, C, the value "B"
        // checks child 1, and no match checks nothing. Checking a button fires the listener set by
        // setListner, so restoring a saved value also reports it.
        int index=0;
        for (FieldsOptions fieldsOptions1:field.getOptions()){
            if(fieldsOptions1.getName().equals(selected)){
                RadioButton selectedButton = (RadioButton) radioGroup .getChildAt(index);
                selectedButton.setChecked(true);
                break;
            }else{
                index+=1;
            }
        }
    }

}
