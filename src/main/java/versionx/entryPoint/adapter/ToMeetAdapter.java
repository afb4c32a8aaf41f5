/*
 * Backs an auto-complete field of ToMeet entries. tempItems holds the full set; toMeetItems is the
 * shown list and is also the ArrayAdapter's own backing list, so clear and add change it directly.
 * Typed text is matched against the value, department and apartment number. The shown items are
 * replaced with sorted matches only once at least three characters are typed. setTempItems
 * replaces both lists with new data.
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
import java.util.Collections;
import java.util.List;

import versionx.entryPoint.gettersetter.ToMeet;

public class ToMeetAdapter extends ArrayAdapter<ToMeet> {
    private List<ToMeet> toMeetItems;
    private List<ToMeet> tempItems;
    private List<ToMeet> suggestions;
    private Context context;
    private int resource;

    public ToMeetAdapter(Context context, int resource, List<ToMeet> toMeets) {
        // Text view id 0 means the inflated row itself must be a TextView; otherwise getView
        // leaves it blank.
        super(context, resource, 0, toMeets);
        this.context = context;
        this.resource = resource;
        this.toMeetItems = toMeets;
        // A separate copy, so clearing the shown list during filtering does not lose the source
        // entries.
        tempItems = new ArrayList<>(toMeetItems);
        suggestions = new ArrayList<>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resource, parent, false);
        ToMeet toMeet = toMeetItems.get(position);
        if (toMeet != null && convertView instanceof TextView) {
            TextView lblItemName = (TextView) convertView;
            // Apartment number wins over department. For example, aptNo "B-12" and val "Ravi" give
            // "B-12 - Ravi"; with no aptNo and department "Sales", the text is "Ravi - Sales".
            if (toMeet.getAptNo() == null) {
                if (toMeet.getDepartment() == null)
                    lblItemName.setText(toMeet.getVal());
                else
                    lblItemName.setText(toMeet.getVal() + " - " + toMeet.getDepartment());
            } else
                lblItemName.setText(toMeet.getAptNo() + " - " + toMeet.getVal());
        }
        return convertView;
    }

    public void setTempItems(List<ToMeet> tempItems) {
        // Both lists are rebuilt from the argument, so they match again after any earlier
        // filtering.
        this.tempItems.clear();
        this.toMeetItems.clear();
        this.toMeetItems.addAll(tempItems);
        this.tempItems.addAll(tempItems);
        this.notifyDataSetChanged();
    }

    Filter nameFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // Runs on the Filter's worker thread. getVal must be non-null; department and
            // apartment number may be null and are then skipped.
            if (charSequence != null) {
                suggestions.clear();
                for (ToMeet item : tempItems) {
                    if (item.getVal().toLowerCase().contains(charSequence.toString().toLowerCase()) || (item.getDepartment() != null && item.getDepartment().toLowerCase().contains(charSequence.toString().toLowerCase())) || (item.getAptNo() != null && item.getAptNo().toLowerCase().contains(charSequence.toString().toLowerCase()))) {
                        suggestions.add(item);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                // A null constraint returns results with null values, which publishResults
                // ignores.
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Below three characters nothing changes, so the previous matches stay. For example,
            // "ab" leaves the list alone, while "abc" replaces it.
            if (filterResults != null && charSequence != null && charSequence.length() >= 3) {
                List<ToMeet> filterList = (ArrayList<ToMeet>) filterResults.values;
                ArrayList<ToMeet> nl = new ArrayList<ToMeet>();
                nl.addAll(filterList);
                // Sorts a copy by ToMeet's natural ordering, so the shared suggestions list is
                // left untouched.
                Collections.sort(nl);
                clear();
                for (ToMeet tomeet : nl) {
                    add(tomeet);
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
