/*
 * Sets the shared Open Sans typeface from TextViewOpenSans.openSans in both constructors, so
 * fields made in code and from XML look alike; the font file is read only on the first such call.
 */
package versionx.entryPoint.CustomControls;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An EditText in the app's font, Open Sans.
 */
public class EditText extends AppCompatEditText {
    public EditText(Context context) {
        super(context);
        setTypeface(TextViewOpenSans.openSans(context));
    }

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(TextViewOpenSans.openSans(context));
    }
}
