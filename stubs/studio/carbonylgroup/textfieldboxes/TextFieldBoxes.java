// Stand-in for TextFieldBoxes (studio.carbonylgroup.textfieldboxes), the boxed text-field layout
// the custom-fields widgets wrap their text boxes in. Only the members they call.
package studio.carbonylgroup.textfieldboxes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical box: a label line above the text box(es) given as children in XML. The primary colour
 * tints the label, the panel colour fills the box, and the end icon shows at the right of the text
 * box.
 */
public class TextFieldBoxes extends LinearLayout {
    private final TextView label;

    public TextFieldBoxes(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        label = new TextView(context);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        addView(label, 0);
    }

    public void setLabelText(String labelText) {
        label.setText(labelText);
    }

    public void setPrimaryColor(int colour) {
        label.setTextColor(colour);
    }

    public void setPanelBackgroundColor(int colour) {
        setBackgroundColor(colour);
    }

    public void setEndIcon(int resId) {
        setEndIcon(resId == 0 ? null : getContext().getDrawable(resId));
    }

    public void setEndIcon(Drawable icon) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof EditText) {
                ((EditText) child).setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
                return;
            }
        }
    }
}
