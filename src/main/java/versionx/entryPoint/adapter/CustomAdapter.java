/*
 * Lists Bluetooth printers from SimpleAdapter data. Each row shows an address and a button that
 * connects or disconnects through DrawerService.workThread. getView sets the button from the
 * worker's connection state and the device name saved in the Bluetooth preferences. It stores each
 * row's button at its position in btn and puts that position in the button's tag, so a click can
 * look up the button and read its label. A connect shows SettingsFragment's progress dialog, and a
 * confirmed disconnect redraws every row with notifyDataSetChanged.
 */
package versionx.entryPoint.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import versionx.entryPoint.Printing.DrawerService;
import versionx.entryPoint.R;
import versionx.entryPoint.Util.Global;
import versionx.entryPoint.fragment.SettingsFragment;

public class CustomAdapter extends SimpleAdapter {
    /**
     * Every distinct address text found in drawn rows. It is filled here but not read in this
     * class.
     */
    ArrayList<String> addressList;
    SharedPreferences bluetoothSp;
    /**
     * The button last drawn for each position, with null for positions not yet drawn.
     */
    ArrayList<Button> btn;
    Context context;
    public CustomAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        bluetoothSp=context.getSharedPreferences(Global.BLUETOOTH_SP,Context.MODE_PRIVATE);
        addressList=new ArrayList<>();
        btn=new ArrayList<>();
        this.context=context;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row  = super.getView(position,convertView,parent);
        getItem(position);
        TextView textView=(TextView)row.findViewById(R.id.tvListItemPrinterMac);
        Button button=(Button) row.findViewById(R.id.tvListItemConnected);
        // Each address is listed once, in the order rows are first drawn.
        if(!addressList.contains(textView.getText().toString())){
            addressList.add(textView.getText().toString());
        }
        // A row shows a bold green "Connected" only when the worker exists and is connected and
        // the row's non-blank text equals the saved DEVICE_NAME. Any other row hides its button.
        if (DrawerService.workThread != null && DrawerService.workThread.isConnected()
                && !textView.getText().toString().trim().isEmpty()
                && textView.getText().toString().equals(bluetoothSp.getString(Global.DEVICE_NAME, ""))) {
            button.setVisibility(View.VISIBLE);
            button.setText("Connected");
            button.setTypeface(Typeface.DEFAULT_BOLD);
            button.setTextColor(Color.parseColor("#29AF61"));
        }
        else {
            button.setText("Connect");
            button.setVisibility(View.GONE);
            button.setTypeface(Typeface.DEFAULT);
            button.setTextColor(Color.RED);
        }
        // When the worker exists but is not connected, every non-blank row shows "Connect", which
        // overrides the hidden state set above. With no worker, every button stays hidden.
        if (DrawerService.workThread != null && !DrawerService.workThread.isConnected() && !textView.getText().toString().trim().isEmpty()) {
            button.setVisibility(View.VISIBLE);
            button.setText("Connect");
            button.setTypeface(Typeface.DEFAULT);
            button.setTextColor(Color.RED);
        }
        button.setTag(position);
        // Rows drawn first further down (a list restored scrolled) leave empty slots above.
        if(position>=btn.size()){
            while (btn.size() < position) {
                btn.add(null);
            }
            btn.add(position, button);
        }
        else {
            btn.set(position, button);
        }
        btn.get(position).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label and visibility choose the action, so a hidden button, or one whose
                // label does not match the worker's state, does nothing.
                int i = (int)v.getTag();
                if (DrawerService.workThread != null && !DrawerService.workThread.isConnected()&&btn.get(i).getText().toString().equalsIgnoreCase("connect") && v.getVisibility()==View.VISIBLE) {
                    // The address is this row's own text.
                    DrawerService.workThread.connectBt(textView.getText().toString());
                    SettingsFragment.dialog.setMessage("Connecting " + textView.getText().toString());
                    SettingsFragment.dialog.setIndeterminate(true);
                    SettingsFragment.dialog.setCancelable(false);
                    SettingsFragment.dialog.show();
                }
                else if(DrawerService.workThread!=null && btn.get(i).getText().toString().equalsIgnoreCase("connected") && v.getVisibility()==View.VISIBLE) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("Do you want to disconnect bluetooth printer?")
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    DrawerService.workThread.disconnectBt();
                                    // Redraws every row from the worker's current state.
                                    notifyDataSetChanged();
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });
        return row;
    }
}
