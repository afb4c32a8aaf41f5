/*
 * Renders a Fields entry as a heading above a RecyclerView of selectable boxes. A
 * FlexboxLayoutManager places the boxes in rows from the start edge. setField must run before
 * setFieldsOptions, setAdapter, setDep and clearData, because they read the field and the
 * RecyclerView stored as its field view. BoxesAdapter calls back onBoxItemSelected, and the first
 * selected option is reported to the listener set by setListner.
 */
package in.versionx.customfields.UI.material;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import in.versionx.customfields.Adapter.BoxesAdapter;
import in.versionx.customfields.Interface.OnItemSelectListner;
import in.versionx.customfields.Model.Fields;
import in.versionx.customfields.Model.FieldsOptions;
import in.versionx.customfields.R;

import java.util.ArrayList;
import java.util.List;

public class BoxUI extends LinearLayout implements BoxesAdapter.BoxItemSelected {

    private RecyclerView recyclerView;
    private FlexboxLayoutManager layoutManager;
    private TextView box_heading;
    View v;
    Context context;
    String hintColor,textColor;
    List<FieldsOptions> fieldsOptions;
    Fields field;
    OnItemSelectListner onItemSelectListner;

    public BoxUI(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        v = infalInflater.inflate(R.layout.ll_for_boxes, this);
        this.context = context;

        TypedArray attributeArray = context.obtainStyledAttributes(attrs, R.styleable.CustomFieldsUI, 0 ,0);
        hintColor =  attributeArray.getString(R.styleable.CustomFieldsUI_hintColor);
        textColor =  attributeArray.getString(R.styleable.CustomFieldsUI_textColor);
        initUI(v);
    }

    public void setTextColor(String text){
        textColor = text;
    }

    public void setHintColor(String text){
        hintColor = text;
    }

    private void initUI(View v) {
        recyclerView = v.findViewById(R.id.rv_boxes);
        box_heading = v.findViewById(R.id.box_heading);

        // Row direction with FLEX_START justification lays the boxes out left to right from the
        // start edge of each line.
        layoutManager = new FlexboxLayoutManager(context);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * The RecyclerView is registered as the field view, because setAdapter and setDep reach it
     * through the field.
     */
    public void setField(Fields field){
        field.setUiInstance(this);
        field.setView(v);
        field.setFieldView(recyclerView);
        box_heading.setText(field.getName());

        // A hidden field is GONE. A disabled field stays visible. A dependent, enabled field is
        // GONE, and any other field stays visible.
        if (field.isHide()){
            v.setVisibility(GONE);
        }  else {
            if (field.isDsbl()){

            } else if (field.isDep()) {
                v.setVisibility(GONE);
            }
        }
        this.field = field;
    }

    public Fields getField(){
        return field ;
    }


    /**
     * Builds a new list on each call. When show is set, any matching option makes the view visible.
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

                if (show)
                    field.getView().setVisibility(View.VISIBLE);
            }
        }

        // Only the first call seeds the field's own options; clearData later rebuilds the boxes
        // from that seeded list.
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
     * Builds a new adapter on every call, with this view as its selection callback and the field
     * passed along.
     */
    public void setAdapter(List<FieldsOptions> options){
        BoxesAdapter boxesAdapter =new BoxesAdapter(context,options,this,field);
        RecyclerView r = (RecyclerView) field.getFieldView();
        r.setAdapter(boxesAdapter);
    }

    @Override
    public void onBoxItemSelected(List<FieldsOptions> fieldsOptions) {
        // Only the first selected option is reported, and setListner must have been called before
        // a box is selected.
        for(FieldsOptions optionsEle : fieldsOptions) {
            if (optionsEle.isSelected()) {
                onItemSelectListner.onItemClick(optionsEle.getfId(),optionsEle.getOptionId());
                break;
            }
        }
    }

    /**
     * Same rules as the other field views, but hiding here doesn't clear anything, and disabling
     * acts on the RecyclerView.
     */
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

    public void setListner(OnItemSelectListner onItemSelectListner){
        this.onItemSelectListner = onItemSelectListner;
    }

    /**
     * Unselects every option in the field's seeded list, copies those objects into fieldsOptions
     * and rebuilds the adapter. setFieldsOptions must have run first so that fieldsOptions exists.
     */
    public void clearData() {
        fieldsOptions.clear();
        for (int j = 0; j < field.options.size(); j++){
            field.options.get(j).setSelected(false);
        }
        fieldsOptions.addAll(field.options);
        setAdapter(fieldsOptions);
    }
}
