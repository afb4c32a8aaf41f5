/*
 * Offers auto-complete suggestions from a list of FieldsOptions, matched on name. The filter
 * searches tempItems, a copy made at construction, so each search runs over the full set.
 * Publishing clears the adapter and adds the matches, which changes the list given to the
 * superclass, the same list getView reads. Choosing a suggestion puts its name in the text field
 * through convertResultToString.
 */
package versionx.entryPoint.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;

import versionx.entryPoint.gettersetter.FieldsOptions;

public class FieldsAutoCompleteAdapter extends ArrayAdapter<FieldsOptions> {
    private Context context;
    private int resource;
    /**
     * optionItems is the caller's list, which the superclass shows and changes. tempItems keeps
     * the full set, and suggestions holds the latest matches.
     */
    private ArrayList<FieldsOptions> optionItems, tempItems, suggestions;

    public FieldsAutoCompleteAdapter(Context context, int resource, ArrayList<FieldsOptions> optionItems) {
        super(context, resource, 0, optionItems);
        this.context = context;
        this.resource = resource;
        this.optionItems = optionItems;
        tempItems = new ArrayList<>(optionItems);
        suggestions = new ArrayList<>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(resource, parent, false);
        }
        FieldsOptions fieldsOptions = optionItems.get(position);
        if (fieldsOptions != null && view instanceof TextView) {
            TextView textView = (TextView) view;
            // Text is set only when the view is a TextView and the option has a name. Otherwise a
            // reused view keeps its old text.
            if (fieldsOptions.getName() != null)
                textView.setText(fieldsOptions.getName());
        }
        return view;
    }

    Filter nameFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            FieldsOptions fieldsOptions = (FieldsOptions) resultValue;
            return fieldsOptions.getName();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if (constraint != null) {
                // A new list each pass, so a pass never changes the one the last pass published.
                suggestions = new ArrayList<>();
                for (FieldsOptions fieldsOptions : tempItems) {
                    // The match is a case-insensitive substring, so "ab" matches both "Cab" and
                    // "ABOUT".
                    if (fieldsOptions.getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        suggestions.add(fieldsOptions);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                // A null constraint gives empty results with a count of 0.
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // When nothing matches, or the constraint was null, the shown items are left as they
            // were rather than cleared.
            if (results != null && results.count > 0) {
                // A clone is taken, so the items shown stay apart from the results list.
                ArrayList<FieldsOptions> filterList = (ArrayList<FieldsOptions>) ((ArrayList<FieldsOptions>) results.values).clone();
                clear();
                for (FieldsOptions fieldsOptions : filterList) {
                    add(fieldsOptions);
                }
                notifyDataSetChanged();
            }
        }
    };

    @Override
    public Filter getFilter() {
        return nameFilter;
    }
}
