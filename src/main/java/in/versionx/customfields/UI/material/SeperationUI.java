/*
 * A section heading row. The constructor inflates a single label and reads colours from XML, and
 * getView binds a Fields model to it. textColor must hold a parseable colour string before
 * getView, set either by the XML attribute or by setTextColor.
 */
package in.versionx.customfields.UI.material;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.versionx.customfields.Model.Fields;
import in.versionx.customfields.R;

public class SeperationUI extends LinearLayout {
    private TextView septext;
    String textColor, hintColor;
    View v;
    Context context;

    public SeperationUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        v =  inflater.inflate(R.layout.separation_layout, this);
        this.context = context;

        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.CustomFieldsUI,0,0);

        hintColor = typedArray.getString(R.styleable.CustomFieldsUI_hintColor);
        textColor = typedArray.getString(R.styleable.CustomFieldsUI_textColor);

        initUI(v);
    }


    public void setHintColor(String hintColor) {
        this.hintColor = hintColor;
    }


    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    private void initUI(View v){
        septext = (TextView) v.findViewById(R.id.tv_sep);
    }

    /**
     * Attaches this row and its label to the field and shows the name upper-cased. The label is
     * hidden when the field is marked hidden or its dsbl flag is false. Returns the same field
     * object, now holding its views.
     */
    public Fields getView(Fields field) {
        field.setView(v);
        septext.setText(field.getName().toUpperCase());
        septext.setTextColor(Color.parseColor(textColor));
        if(field.isHide() || !field.isDsbl()){
            septext.setVisibility(GONE);
        }
        field.setFieldView(septext);
        return field;
    }
}
