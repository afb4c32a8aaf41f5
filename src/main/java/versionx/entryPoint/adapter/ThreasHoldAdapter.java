/*
 * Shows visitors with their entry time and name, plus a call button and a delete button on each
 * row. Delete asks "Are you sure?" and, on Yes, removes the visitor's node from the "threshold"
 * path of the primary database. That path is keyed by business id, group id and the dtTm given at
 * construction. The adapter never removes the row itself; the list changes only if whatever owns
 * visitorList reacts to the database change.
 */
package versionx.entryPoint.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import versionx.entryPoint.DataBase.DataSource;
import versionx.entryPoint.R;
import versionx.entryPoint.Util.CommonMethods;
import versionx.entryPoint.Util.Global;
import versionx.entryPoint.Util.PersistentDatabase;
import versionx.entryPoint.gettersetter.Visitor;

public class ThreasHoldAdapter extends RecyclerView.Adapter<ThreasHoldAdapter.MyViewHolder> {

    ArrayList<Visitor> visitorList;
    Context context;
    SharedPreferences loginSp;
    String type;
    DataSource imagesDataSource;
    /**
     * Path segment between the group id and the visitor id for every delete this adapter performs.
     */
    String dtTm;

    public ThreasHoldAdapter(Context context, ArrayList<Visitor> visitorsList,String dtTm) {
        this.dtTm = dtTm;
        this.visitorList = visitorsList;
        this.context = context;
        // Supplies BIZ_ID and GROUP_ID for the delete path; a missing preference yields "".
        loginSp = getContext().getSharedPreferences(Global.LOGIN_SP, Context.MODE_PRIVATE);

    }

    @NonNull
    @Override
    public ThreasHoldAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.threashold_list_item, parent, false);
        return new ThreasHoldAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {

        // getInTime must be a numeric string of epoch millis, or parseLong throws. It is shown in
        // 12-hour form with seconds and AM/PM.
        holder.tv_thr_inTm.setText(CommonMethods.getDate(Long.parseLong(visitorList.get(position).getInTime()), "d/MM/yyyy hh:mm:ss a"));
        holder.tv_nm.setText(visitorList.get(position).getNm());
        holder.iv_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mobile is read at click time, using the position captured when the row was
                // bound.
                CommonMethods.call(context, visitorList.get(position).getMobile());
            }
        });
        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // One listener serves both buttons; which tells them apart, and only the positive
                // button acts.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Removes threshold/<BIZ_ID>/<GROUP_ID>/<dtTm>/<visitorId>
                                // asynchronously; no completion listener is attached.
                                PersistentDatabase.getDatabase(context, Global.PRIMARY_DB).getReference("threshold")
                                        .child(loginSp.getString(Global.BIZ_ID, ""))
                                        .child(loginSp.getString(Global.GROUP_ID, ""))
                                        .child(dtTm)
                                        .child(visitorList.get(position).getVisitorId())
                                        .removeValue();
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("Are you sure?").setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();

            }
        });
    }


    private Context getContext() {
        return context;
    }

    @Override
    public int getItemCount() {
        return visitorList.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_nm, tv_thr_inTm;
        ImageView iv_call, iv_delete;

        public MyViewHolder(final View view) {
            super(view);
            iv_call = view.findViewById(R.id.iv_thr_call);
            iv_delete = view.findViewById(R.id.iv_thr_del);
            tv_nm = view.findViewById(R.id.tv_thr_nm);
            tv_thr_inTm = view.findViewById(R.id.tv_thr_inTm);



        }
    }

}
