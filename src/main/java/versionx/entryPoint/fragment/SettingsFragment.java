/*
 * The list is built each time the view is created, from the devices already paired with the phone,
 * one map per device holding only its MAC address under "mac"; devices paired later appear only
 * when the view is made again. With Bluetooth off or missing the list stays empty and a toast asks
 * to switch it on. The static dialog is replaced on every view creation, so code elsewhere reaches
 * the newest one.
 */
package versionx.entryPoint.fragment;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;

import versionx.entryPoint.R;
import versionx.entryPoint.adapter.CustomAdapter;

/**
 * Printer settings: the paired Bluetooth printers, one row each (CustomAdapter). dialog shows while
 * a printer connects; DrawerService dismisses it on the outcome and the rows are redrawn.
 */
public class SettingsFragment extends Fragment {

    public static ProgressDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        ListView lvPrinters = (ListView) view.findViewById(R.id.lv_printers);

        ArrayList<HashMap<String, String>> printers = new ArrayList<>();
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on a device without Bluetooth, so the null test must come
        // before isEnabled.
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
                HashMap<String, String> row = new HashMap<>();
                row.put("mac", device.getAddress());
                printers.add(row);
            }
        } else {
            Toast.makeText(getActivity(), "Please switch on bluetooth!", Toast.LENGTH_LONG).show();
        }
        // The "mac" key written above is the one mapped onto tvListItemPrinterMac; the two strings
        // must stay equal.
        final CustomAdapter adapter = new CustomAdapter(getActivity(), printers, R.layout.printer_list_item,
                new String[]{"mac"}, new int[]{R.id.tvListItemPrinterMac});
        lvPrinters.setAdapter(adapter);

        dialog = new ProgressDialog(getActivity());
        dialog.setOnDismissListener(d -> adapter.notifyDataSetChanged());
        return view;
    }
}
