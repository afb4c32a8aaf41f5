package in.versionx.customfields;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

/**
 * Passes a drop-down pick on to the wrapped listener, with the AutoCompleteTextView as the view.
 */
public class AutoCompleteTextViewClickListener implements AdapterView.OnItemClickListener {
    private AutoCompleteTextView textView;
    private AdapterView.OnItemClickListener listener;

    public AutoCompleteTextViewClickListener(AutoCompleteTextView textView, AdapterView.OnItemClickListener listener) {
        this.textView = textView;
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        listener.onItemClick(parent, textView, position, id);
    }
}
