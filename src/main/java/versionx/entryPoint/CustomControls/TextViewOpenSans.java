/*
 * Caches one Open Sans Typeface in a static field and applies it in each constructor; CheckBox and
 * EditText use the same cache.
 */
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
    private static Typeface openSans;

    /** The font, read from the assets once. */
    public static synchronized Typeface openSans(Context context) {
        // synchronized keeps two threads from loading the asset twice; only the Typeface is kept,
        // not the context.
        if (openSans == null) {
            openSans = Typeface.createFromAsset(context.getAssets(), FONT);
        }
        return openSans;
    }

    public TextViewOpenSans(Context context) {
        super(context);
        setTypeface(openSans(context));
    }

    public TextViewOpenSans(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(openSans(context));
    }
}
