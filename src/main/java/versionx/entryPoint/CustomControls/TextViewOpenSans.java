package versionx.entryPoint.CustomControls;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView in the app's font, Open Sans (assets/fonts/OpenSans-Regular.ttf).
 */
public class TextViewOpenSans extends AppCompatTextView {
    public static final String FONT = "fonts/OpenSans-Regular.ttf";

    public TextViewOpenSans(Context context) {
        super(context);
        setTypeface(Typeface.createFromAsset(context.getAssets(), FONT));
    }

    public TextViewOpenSans(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), FONT));
    }
}
