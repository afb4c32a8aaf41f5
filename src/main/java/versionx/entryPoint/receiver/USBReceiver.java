/*
 * Lets the user pick a USB printer and connects to it, but only when the stored printer type is 2.
 * When a device is attached, the attached devices are listed in an overlay dialog. Picking one
 * asks for permission, and the answer comes back to this receiver under a custom action. If
 * permission is already held, onReceive is called directly. A granted permission saves the
 * device's product and vendor ids to the login preferences and, if DrawerService.workThread
 * exists, connects to the device through it.
 */
package versionx.entryPoint.receiver;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Iterator;

import versionx.entryPoint.Printing.DrawerService;
import versionx.entryPoint.Util.Global;

public class USBReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {

        SharedPreferences sp = context.getSharedPreferences(Global.LOGIN_SP, Context.MODE_PRIVATE);
        // The value defaults to 0 when it is unset, so every intent is ignored until a printer
        // type is stored.
        int printerType = sp.getInt("print", 0);

        if (printerType == 2 /*2 for usb*/) {

            // An attach event only opens the selection dialog. No connection is made until the
            // permission branch runs.
            if (intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
                UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
                setUSBPrinter(context, usbManager);
            } else if (intent.getAction().equalsIgnoreCase("versionx.entryPoint.USB_PERMISSION")) {

                // This defaults to false, so an intent without the extra counts as a denial and
                // nothing is saved.
                boolean hasPermission = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);

                if (hasPermission) {
                    UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

                   /*important step
                   get object of UsbDevice from the intent.*/
                    UsbDevice usbDevice = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);//for one device
                    // The ids go into the same preferences file read above. Each edit is applied
                    // separately.
                    sp.edit().putInt(Global.USB_PRODUCT_ID, usbDevice.getProductId()).apply();
                    sp.edit().putInt(Global.USB_VENDORID, usbDevice.getVendorId()).apply();
                    // When workThread is null, the ids are still saved but no connection is
                    // attempted.
                    if (DrawerService.workThread != null) {
                        DrawerService.workThread.connectUsb(usbManager, usbDevice);
                    }
                }
            }
        }
    }


    /**
     * Copies the attached-device map's values into a list so the dialog can find a device by its
     * position. If no device is attached, the list is empty.
     */
    private void setUSBPrinter(Context context, UsbManager usbManager) {

        Iterator<UsbDevice> deviceIterator = usbManager.getDeviceList().values().iterator();
        ArrayList<UsbDevice> usbDevices = new ArrayList<>();
        while (deviceIterator.hasNext()) {
            UsbDevice usbDevice = deviceIterator.next();
            usbDevices.add(usbDevice);
        }

        openDialogForGroupSelection(context, usbDevices, usbManager);

    }

    public void openDialogForGroupSelection(final Context context, final ArrayList<UsbDevice> usbDevices, final UsbManager usbManager) {
        // Any exception while building or showing the dialog is swallowed, so a failure leaves no
        // dialog and logs nothing.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Select USB Printer");

            // Each label's index matches the list index, so the clicked item maps back to the same
            // device. If a device has no name, string concatenation gives "null".
            String[] deviceNames = new String[usbDevices.size()];
            for (int i = 0; i < usbDevices.size(); i++) {
                deviceNames[i] = ((usbDevices.get(i)).getManufacturerName()) + "-" + usbDevices.get(i).getProductName();
            }
            // The first entry starts selected. If permission is already held, no request is sent
            // and the device is saved and connected as on a granted permission.
            builder.setSingleChoiceItems(deviceNames, 0,
                    (dialog, item) -> {
                        try {
                            // The action matches the one onReceive checks, so the permission
                            // result is broadcast back into this receiver.
                            PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent("versionx.entryPoint.USB_PERMISSION"), 0);
                            if (usbDevices.get(item) != null) {
                                if (!usbManager.hasPermission(usbDevices.get(item))) {
                                    usbManager.requestPermission(usbDevices.get(item), permissionIntent);
                                } else {
                                    // This reuses the granted-permission branch, which checks
                                    // again that the printer type is 2 before saving and
                                    // connecting.
                                    onReceive(context, new Intent("versionx.entryPoint.USB_PERMISSION").putExtra(UsbManager.EXTRA_DEVICE, usbDevices.get(item))
                                            .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
                                }
                            }
                        } catch (Exception e) {
                            // Errors during selection are only logged, and the finally block still
                            // dismisses the dialog.
                            Crashlytics.logException(e);
                        } finally {
                            dialog.dismiss(); // dismiss the alertbox after chose option
                        }
                    });

            final AlertDialog alertDialog = builder.create();
            // shown from a receiver, so the dialog needs a system overlay window type
            alertDialog.getWindow().setType(Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            // Once shown, the dialog outlives this receiver call, and the click handler keeps the
            // captured context, list and manager.
            alertDialog.show();
        } catch (Exception e) {
            //what if context passed is null
        }
    }
}
