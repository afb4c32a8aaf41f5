/*
 * Renders a Fields entry as a text label followed by one CheckBox per matching option, added to
 * the ll_cb container. setField must come first, because setFieldsOptions filters by the field id.
 * setFieldsOptions keeps the options whose fId matches and hands them to setAdapter. setAdapter
 * stores the container as the field view, which setDep then disables.
 */
package in.versionx.customfields.UI.material;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.versionx.customfields.Model.Fields;
import in.versionx.customfields.Model.FieldsOptions;
import in.versionx.customfields.R;

import java.util.ArrayList;
import java.util.List;

public class CheckBoxUI extends LinearLayout {

    View v;
    String hintColor,textColor;
    Context context;
    Fields field;
    List<FieldsOptions> fieldsOptions;
    private TextView checkText;

    public CheckBoxUI(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        v = infalInflater.inflate(R.layout.ll_for_check_box, this);
        this.context = context;

        TypedArray attributeArray = context.obtainStyledAttributes(attrs, R.styleable.CustomFieldsUI, 0 ,0);
        hintColor =  attributeArray.getString(R.styleable.CustomFieldsUI_hintColor);
        textColor =  attributeArray.getString(R.styleable.CustomFieldsUI_textColor);

        initUI(v);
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

    private void initUI(View v) {
        checkText = v.findViewById(R.id.cb_txt);
    }

    /**
     * A hidden field is GONE, and a disabled one stays visible; any other field starts GONE until
     * setFieldsOptions runs with show set.
     */
    public void setField(Fields field){
        field.setUiInstance(this);
        field.setView(v);
        checkText.setText(field.getName());

        if (field.isHide()){
            v.setVisibility(GONE);
        }  else {
            if (field.isDsbl()){

            } else {
                v.setVisibility(GONE);
            }
        }
        this.field = field;
    }

    public Fields getField(){
        return field ;
    }

    /**
     * Builds a new list on each call, so a list taken earlier from getFieldsOptions keeps the old
     * content; only the first call seeds the field's own options.
     */
    public void setFieldsOptions(List<FieldsOptions> elements,boolean show) {
        fieldsOptions = new ArrayList<>();
        for (int i = 0; i<elements.size();i++) {
            if (field.getId().equals(elements.get(i).getfId())) {
                FieldsOptions fieldsOption = new FieldsOptions();
                fieldsOption.setfId(elements.get(i).getfId());
                fieldsOption.setOptionId(elements.get(i).getOptionId());
                fieldsOption.setName(elements.get(i).getName());
                fieldsOption.setTyp(elements.get(i).getTyp());
                fieldsOption.setSelected(elements.get(i).isSelected());
                fieldsOptions.add(fieldsOption);

                if (show) {
                    field.getView().setVisibility(View.VISIBLE);
                }
            }
        }

        if (field.getOptions() == null){
            field.setOptions(new ArrayList<>(fieldsOptions));
        }
        if (fieldsOptions != null && fieldsOptions.size() > 0){
            setAdapter(fieldsOptions);
        }
    }

    public List<FieldsOptions> getFieldsOptions(){
        return this.fieldsOptions ;
    }

    /**
     * Rebuilds the boxes from scratch each call, so repeated calls don't stack duplicates.
     */
    public void setAdapter(List<FieldsOptions> options){
        LinearLayout ll = v.findViewById(R.id.ll_cb);
        ll.removeAllViews();
        int i=0;
        for (FieldsOptions elements : options) {
            CheckBox checkBox = new CheckBox(context);
            checkBox.setTag(options);
            // Ids run 0 to n-1 in list order, and each box's tag holds the whole option list.
            checkBox.setId(i);
            // The text color is parsed once per box, so textColor must be parseable whenever the
            // list is non-empty.
            checkBox.setTextColor(Color.parseColor(textColor));
            // 48 raw pixels, not scaled for screen density or user font size.
            checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, 48f);
            checkBox.setText(elements.getName());
            ll.addView(checkBox);
            i++;
        }
        // setDep disables this container, so it needs setAdapter to have run at least once.
        field.setFieldView(ll);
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
}
