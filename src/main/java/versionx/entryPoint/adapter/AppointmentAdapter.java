/*
 * Shows appointments as rows that hold the person to meet, the start time and a check box. Ticking
 * or clearing a box stores the choice on that Appointment and hands the whole list to the
 * listener, so the caller can read every selected item from it. The list is held rather than
 * copied, so the caller and the adapter work on the same objects.
 */
package versionx.entryPoint.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import versionx.entryPoint.R;
import versionx.entryPoint.Util.CommonMethods;
import versionx.entryPoint.gettersetter.Appointment;

public class AppointmentAdapter extends RecyclerView.Adapter<AppointmentAdapter.MyViewHolder> {

    ArrayList<Appointment> appointmentList;
    Context context;
    /**
     * Set through setListner. The check box callback calls it on each state change, so it must be
     * set before any box changes, including a change made by the setChecked call during binding.
     */
    AppointmentSelected appointmentsListner;

    public AppointmentAdapter(Context context,ArrayList<Appointment> appointmentList){
        this.appointmentList = appointmentList;
        this.context=context;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView nm,time;
        CheckBox item_check;

        public MyViewHolder(View view) {
            super(view);
            nm = (TextView) view.findViewById(R.id.appt_nm);
            time = (TextView) view.findViewById(R.id.appt_dt);
            item_check = (CheckBox)view.findViewById(R.id.appt_checkbox);
        }
    }
    public void setListner(AppointmentSelected listner)
    {
        this.appointmentsListner=listner;
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.appointment_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.nm.setText(appointmentList.get(position).getToMeetNm());
        // The start time is formatted on a 12-hour clock with AM/PM, for example "02:30 PM".
        holder.time.setText(CommonMethods.getDate(appointmentList.get(position).getFrmDt(),"hh:mm a"));
        // A new callback is attached on every bind and captures this bind's position, so a
        // recycled row writes to the item it now shows.
        holder.item_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                appointmentList.get(position).setSelected(isChecked);
                appointmentsListner.OnAppointmentSelected(appointmentList);
            }
        });
        // This runs after the callback is attached, so a recycled box that changes state here
        // calls the callback for this position with the item's own stored value.
        if(appointmentList.get(position).isSelected())
        {
            holder.item_check.setChecked(true);
        }
        else
            holder.item_check.setChecked(false);

    }

    private Context getContext() {
        return context;
    }

    @Override
    public int getItemCount() {
        return appointmentList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position is its own view type, so a row is only reused for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

   public interface AppointmentSelected
    {
        void OnAppointmentSelected(ArrayList<Appointment> appointmentsList);
    }
}
