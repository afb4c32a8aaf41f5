/*
 * Lists visitor search results. Each row shows a name and mobile, taken from the visitor itself
 * or, for appointment entries, from its attached appointment. Tapping a row hides the keyboard and
 * ends the hosting activity with result code 12345. The result Intent has action "Searching" and
 * carries the mobile and an appointment flag, plus the appointment id and a date in millis for
 * appointment rows. filter narrows a caller-supplied list in place and refreshes the rows. The
 * adapter displays visitorsList, so filtering only shows up when the caller passes that same list.
 */
package versionx.entryPoint.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

import versionx.entryPoint.DataBase.DataSource;
import versionx.entryPoint.R;
import versionx.entryPoint.Util.CommonMethods;
import versionx.entryPoint.Util.Global;
import versionx.entryPoint.gettersetter.Visitor;

public class SearchVisitorsAdapter extends RecyclerView.Adapter<SearchVisitorsAdapter.MyViewHolder> {

    ArrayList<String> urlList;
    Context context;

    Bitmap picBitmap;
    ArrayList<Visitor> visitorsList;
    SharedPreferences loginSp;
    /**
     * Scratch copy that filter uses to rebuild the list it was given.
     */
    private ArrayList<Visitor> filterData;
    String type;
    Bitmap bitmap;
    DataSource imagesDataSource;

    public SearchVisitorsAdapter(Context context, ArrayList<Visitor> visitorsList) {
        this.visitorsList = visitorsList;
        this.context = context;
        this.type = type;
        loginSp = getContext().getSharedPreferences(Global.LOGIN_SP, Context.MODE_PRIVATE);
        filterData = new ArrayList<>();
        imagesDataSource = new DataSource(context);
        imagesDataSource.open();

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.search_visitor_list, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        // isAppt decides where each row's fields come from; the same choice is repeated in the
        // click handler and for the label below.
        if (visitorsList.get(position).isAppt()) {
            holder.name.setText(visitorsList.get(position).getAppointment().getNm());
            holder.number.setText(visitorsList.get(position).getAppointment().getMob());
        } else {
            holder.name.setText(visitorsList.get(position).getNm());
            holder.number.setText(visitorsList.get(position).getMobile());
        }
        holder.ll_search_results.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard for the tapped view's window before the activity
                // finishes.
                InputMethodManager inputManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                Intent intent = new Intent();
                intent.setAction("Searching");
                if (visitorsList.get(position).isAppt()) {
                    intent.putExtra("mob", visitorsList.get(position).getAppointment().getMob());
                    intent.putExtra("appt", visitorsList.get(position).isAppt());
                    intent.putExtra("id", visitorsList.get(position).getAppointment().getId());
                    // The appointment's from date is passed through
                    // CommonMethods.getTodaysDateByDt and sent as epoch millis.
                    intent.putExtra("dt", CommonMethods.getTodaysDateByDt(visitorsList.get(position).getAppointment().getFrmDt()).getTimeInMillis());
                } else {
                    intent.putExtra("mob", visitorsList.get(position).getMobile());
                    intent.putExtra("appt", false);
                }

                // The adapter's context must be the Activity itself; any other Context makes this
                // cast throw.
                Activity a = (Activity) context;
                a.setResult(12345, intent);
                a.finish();
            }
        });

        // The appointment label shows only on appointment rows. When frmDt is zero or less, the
        // text is left as the layout or an earlier binding set it.
        if (visitorsList.get(position).isAppt()) {
            holder.tv_appointmnet.setVisibility(View.VISIBLE);
            if (visitorsList.get(position).getAppointment().getFrmDt() > 0) {
                holder.tv_appointmnet.setText("  Appointment at " + "\n" + "  " + CommonMethods.getDate(visitorsList.get(position).getAppointment().getFrmDt(), "hh:mm a"));

            }
        } else holder.tv_appointmnet.setVisibility(View.GONE);
    }


    private Context getContext() {
        return context;
    }

    @Override
    public int getItemCount() {
        return visitorsList.size();
    }

    public void filter(String charText, ArrayList<Visitor> VisitorList) {

        try {
            // Both the query and each name are lowercased, so matching ignores case.
            charText = charText.toLowerCase(Locale.getDefault());
            // Copies the list, empties it, then re-adds only matches. For example, ["Anil",
            // "Sunil", "Ravi"] with "NIL" keeps Anil and Sunil. An empty query keeps every entry
            // with a non-null name. Each call narrows the list further, so restoring it is up to
            // the caller.
            filterData.clear();
            filterData.addAll(VisitorList);
            VisitorList.clear();
            for (int i = 0; i < filterData.size(); i++) {
                Visitor item = filterData.get(i);
                if (item.getNm() != null)
                    if (item.getNm().toLowerCase().contains(charText)) {
                        VisitorList.add(item);
                    }
            }
        } catch (Exception e) {
            // A null query throws at toLowerCase before the list is cleared, so the list is left
            // as it was.
            System.out.println("Exception is " + e.toString());
        }
        // Outside the try, so the rows refresh even when filtering failed.
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name, number, tv_appointmnet;
        ImageView visitorPic;
        LinearLayout ll_search_results;


        public MyViewHolder(final View view) {
            super(view);
            ll_search_results = view.findViewById(R.id.ll_search_results);
            name = view.findViewById(R.id.tv_visitorListName);
            number = view.findViewById(R.id.tv_visitorListMobile);
            tv_appointmnet = view.findViewById(R.id.tv_appointment);
            visitorPic = view.findViewById(R.id.iv_visitorListPic);
            visitorPic.setDrawingCacheEnabled(true);

        }
    }

}
