package in.versionx.customfields.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import in.versionx.customfields.Model.FieldsOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down list of a field's options: shows each option's name and suggests the options whose
 * name contains the typed text, ignoring case. A picked option is written into the box as its name.
 */
public class FieldsAutoCompleteAdapter extends ArrayAdapter<FieldsOptions> {
    private Context context;
    private int resource;
    private ArrayList<FieldsOptions> tempItems;

    public FieldsAutoCompleteAdapter(Context context, int resource, List<FieldsOptions> optionItems) {
        super(context, resource, 0, new ArrayList<>(optionItems));
        this.context = context;
        this.resource = resource;
        tempItems = new ArrayList<>(optionItems);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(resource, parent, false);
        }
        FieldsOptions fieldsOptions = getItem(position);
        if (fieldsOptions != null && view instanceof TextView)
            ((TextView) view).setText(fieldsOptions.getName());
        return view;
    }

    Filter nameFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return ((FieldsOptions) resultValue).getName();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            ArrayList<FieldsOptions> found = new ArrayList<>();
            for (FieldsOptions fieldsOptions : tempItems) {
                if (constraint == null || (fieldsOptions.getName() != null
                        && fieldsOptions.getName().toLowerCase().contains(constraint.toString().toLowerCase())))
                    found.add(fieldsOptions);
            }
            filterResults.values = found;
            filterResults.count = found.size();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            clear();
            addAll((ArrayList<FieldsOptions>) results.values);
            notifyDataSetChanged();
        }
    };

    @Override
    public Filter getFilter() {
        return nameFilter;
    }
}
