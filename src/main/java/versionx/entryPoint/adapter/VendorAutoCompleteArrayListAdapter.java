/*
 * Backs an auto-complete field of HeadCount entries matched by name. tempItems holds the full set;
 * vendorList is the shown list and the ArrayAdapter's own backing list. Typed text is matched by
 * case-insensitive substring against each name. The shown list is replaced whenever at least one
 * entry matches, with no minimum length.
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
import java.util.List;

import versionx.entryPoint.gettersetter.HeadCount;

public class VendorAutoCompleteArrayListAdapter extends ArrayAdapter<HeadCount> {
    private List<HeadCount> vendorList;
    private List<HeadCount> tempItems;
    private List<HeadCount> suggestions;
    private Context context;
    private int resource;

    public VendorAutoCompleteArrayListAdapter(Context context, int resource, List<HeadCount> values) {
        super(context, resource, 0, values);
        this.context = context;
        this.resource = resource;
        this.vendorList = values;
        // Kept apart from vendorList so filtering, which clears the shown list, can always search
        // the full set.
        tempItems = new ArrayList<>(vendorList);
        suggestions = new ArrayList<>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resource, parent, false);
        HeadCount vendor = vendorList.get(position);
        // Only sets text when the row view is a TextView, since the adapter was created with text
        // view id 0.
        if (vendor != null && convertView instanceof TextView) {
            ((TextView) convertView).setText(vendor.getNm());
        }
        return convertView;

    }

    public void setTempItems(List<HeadCount> tempItems) {
        // Both lists are reset to the new data, undoing any earlier filtering.
        this.tempItems.clear();
        this.vendorList.clear();
        this.vendorList.addAll(tempItems);
        this.tempItems.addAll(tempItems);
        this.notifyDataSetChanged();
    }

    Filter nameFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if (constraint != null) {
                suggestions.clear();
                for (HeadCount item : tempItems) {
                    // getNm must be non-null for every entry, or filtering throws on the worker
                    // thread.
                    if (item.getNm().toLowerCase().contains(constraint.toString().toLowerCase()))
                        suggestions.add(item);
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // When nothing matches, the previous suggestions stay. For example, typing "zzz" with
            // no match keeps the last shown list.
            if (results != null && results.count > 0) {

                List<HeadCount> filterList = (ArrayList<HeadCount>) results.values;
                // Iterates a copy, so later changes to the shared suggestions list do not affect
                // this loop.
                ArrayList<HeadCount> nl = new ArrayList<>(filterList);
                clear();
                for (HeadCount hc : nl) {
                    add(hc);
                    notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    public Filter getFilter() {
        return nameFilter;
    }
}
