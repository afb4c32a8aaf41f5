package versionx.entryPoint.CustomControls;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * A CheckBox in the app's font, Open Sans.
 */
public class CheckBox extends AppCompatCheckBox {
    public CheckBox(Context context) {
        super(context);
        setTypeface(Typeface.createFromAsset(context.getAssets(), TextViewOpenSans.FONT));
    }

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), TextViewOpenSans.FONT));
    }
}
