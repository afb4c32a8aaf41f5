package in.versionx.customfields.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.versionx.customfields.Model.Fields;
import in.versionx.customfields.Model.FieldsOptions;
import in.versionx.customfields.R;

import java.util.List;

/**
 * One box per option of a box field. A tap selects that option alone, marks the same choice in the
 * field's stored options (which validation and getData read) and reports the list.
 */
public class BoxesAdapter extends RecyclerView.Adapter<BoxesAdapter.BoxHolder> {

    public interface BoxItemSelected {
        void onBoxItemSelected(List<FieldsOptions> fieldsOptions);
    }

    private Context context;
    private List<FieldsOptions> options;
    private BoxItemSelected boxItemSelected;
    private Fields field;

    public BoxesAdapter(Context context, List<FieldsOptions> options, BoxItemSelected boxItemSelected, Fields field) {
        this.context = context;
        this.options = options;
        this.boxItemSelected = boxItemSelected;
        this.field = field;
    }

    @Override
    public BoxHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BoxHolder(LayoutInflater.from(context).inflate(R.layout.cf_box_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final BoxHolder holder, int position) {
        FieldsOptions option = options.get(position);
        holder.box.setText(option.getName());
        holder.box.setSelected(option.isSelected());
        holder.box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                String picked = options.get(pos).getOptionId();
                for (FieldsOptions o : options)
                    o.setSelected(o.getOptionId().equals(picked));
                if (field.getOptions() != null)
                    for (FieldsOptions o : field.getOptions())
                        o.setSelected(o.getOptionId().equals(picked));
                notifyDataSetChanged();
                boxItemSelected.onBoxItemSelected(options);
            }
        });
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    static class BoxHolder extends RecyclerView.ViewHolder {
        TextView box;

        BoxHolder(View itemView) {
            super(itemView);
            box = itemView.findViewById(R.id.cf_box);
        }
    }
}
