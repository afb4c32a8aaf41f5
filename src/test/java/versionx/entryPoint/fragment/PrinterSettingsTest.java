/*
 * Covers the printer drawer and the printer service that MainActivity starts, for a paired
 * Bluetooth printer and for a USB printer. Each test starts the main screen and builds the started
 * DrawerService under Robolectric; the @After hook destroys it. Connection attempts run on
 * DrawerService.workThread, so the tests poll isConnecting before checking isConnected and the
 * saved preferences. The Bluetooth tests connect from the drawer's list, once after the activity
 * is recreated while scrolled. The USB tests set the device's print value to 2, go through the
 * attach broadcast, the picker dialog and, if needed, the permission broadcast, then read the
 * bytes sent over the USB connection up to the slip's cut command.
 */
package versionx.entryPoint.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import versionx.entryPoint.Activity.MainActivity;
import versionx.entryPoint.AppTest;
import versionx.entryPoint.Printing.DrawerService;
import versionx.entryPoint.R;
import versionx.entryPoint.Util.CommonMethods;
import versionx.entryPoint.Util.Global;

public class PrinterSettingsTest extends AppTest {
    /**
     * Kept in a field so stopPrinterService can destroy it even when an assertion fails mid-test.
     */
    private ServiceController<DrawerService> service;

    /** The main screen and the printer service it starts. */
    private MainActivity startWithPrinterService() throws Exception {
        MainActivity activity = startMain().get();
        // The first service MainActivity starts must be DrawerService, and the service is built
        // from that started intent, as the system would do.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(DrawerService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(DrawerService.class, started).create();
        return activity;
    }

    /**
     * Runs after every test, including those that never built a service, hence the null check.
     */
    @After
    public void stopPrinterService() {
        if (service != null) {
            service.destroy();
        }
    }

    private void waitForConnect() throws Exception {
        // Waits up to 100 × 50 ms = 5 s while a connection is in progress, then settles so
        // callbacks posted to the main looper run.
        for (int i = 0; i < 100 && DrawerService.workThread.isConnecting(); i++) {
            Thread.sleep(50);
        }
        settle();
    }

    @Test
    public void drawerListsPairedBluetoothPrintersAndConnectsTheChosenOne() throws Exception {
        // Granted, enabled and bonded before start, so the activity sees one enabled adapter with
        // one paired printer.
        shadowOf((android.app.Application) context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
        MainActivity activity = startWithPrinterService();

        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_printer, 0);
        settle();
        ListView printers = activity.findViewById(R.id.lv_printers);
        assertTrue(printers.isShown());
        // Robolectric's ListView has no child rows until populateItems lays out the adapter's
        // items. It is called again below so the row is rebound after the connection changes its
        // label.
        shadowOf(printers).populateItems();
        Button connect = printers.getChildAt(0).findViewById(R.id.tvListItemConnected);
        assertEquals("Connect", connect.getText().toString());
        connect.performClick();
        waitForConnect();

        assertTrue(DrawerService.workThread.isConnected());
        // The value saved under DEVICE_NAME is the printer's address.
        assertEquals("00:11:22:33:44:55", context.getSharedPreferences(Global.BLUETOOTH_SP, Context.MODE_PRIVATE)
                .getString(Global.DEVICE_NAME, ""));
        shadowOf(printers).populateItems();
        assertEquals("Connected", ((Button) printers.getChildAt(0).findViewById(R.id.tvListItemConnected)).getText().toString());
    }

    @Test
    public void printerListTurnedWhileScrolledDownConnectsTheTappedRow() throws Exception {
        shadowOf((android.app.Application) context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        Set<BluetoothDevice> paired = new HashSet<>();
        // Thirty devices with addresses ending 10 to 39, enough for selection 20 to scroll the
        // list. HashSet order is not fixed, so the test reads the address from the tapped row
        // instead of assuming one.
        for (int i = 10; i < 40; i++) {
            paired.add(ShadowBluetoothDevice.newInstance("00:11:22:33:44:" + i));
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(paired);
        ActivityController<MainActivity> main = startMain();
        service = Robolectric.buildService(DrawerService.class, shadowOf(main.get()).getNextStartedService()).create();
        ((NavigationView) main.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_printer, 0);
        ((ListView) main.get().findViewById(R.id.lv_printers)).setSelection(20);
        settle();

        // Recreating the activity checks that the scroll position survives and that tapping the
        // first visible row connects that row's device.
        main.recreate();
        settle();
        ListView printers = main.get().findViewById(R.id.lv_printers);
        assertEquals(20, printers.getFirstVisiblePosition());
        String address = ((TextView) printers.getChildAt(0).findViewById(R.id.tvListItemPrinterMac)).getText().toString();
        printers.getChildAt(0).findViewById(R.id.tvListItemConnected).performClick();
        waitForConnect();
        assertEquals(address, context.getSharedPreferences(Global.BLUETOOTH_SP, Context.MODE_PRIVATE)
                .getString(Global.DEVICE_NAME, ""));
    }

    private UsbDevice usbPrinter() {
        // Interface class 7 is the USB printer class. One bulk endpoint (type 2) with OUT address
        // 0x01 and 64-byte packets gives the service somewhere to write.
        UsbInterface intf = new UsbInterface(0, 0, "printer", 7, 1, 2);
        intf.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(0x01, 2, 64, 0)});
        UsbConfiguration config = new UsbConfiguration(1, "config", 0, 50);
        config.setInterfaces(new UsbInterface[]{intf});
        // Vendor 1155 and product 22304 are read back from the login preferences later. The
        // manufacturer and product names form the picker label "Maker-Printer".
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 1155, 22304, 0, 0, 0, "Maker", "Printer", "1.0",
                new UsbConfiguration[]{config}, "1", false, false, false, false, false).build(new android.hardware.usb.IUsbSerialReader.Default());
        return device;
    }

    /** Reads what the USB printer got until the slip's cut command. */
    private byte[] usbReceived() throws Exception {
        // The connection is a private field of WorkThread, so reflection fetches it to reach
        // Robolectric's record of outgoing bytes.
        java.lang.reflect.Field f = DrawerService.WorkThread.class.getDeclaredField("usbConnection");
        f.setAccessible(true);
        InputStream in = shadowOf((android.hardware.usb.UsbDeviceConnection) f.get(DrawerService.workThread)).getOutgoingDataStream();
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        for (int i = 0; i < 100; i++) {
            byte[] b = got.toByteArray();
            // Stops once the buffer ends with 0x1B 0x69, so polling ends at the slip's end instead
            // of running the full 100 × 50 ms.
            if (b.length > 1 && b[b.length - 2] == 0x1b && b[b.length - 1] == 0x69) {
                break;
            }
            while (in.available() > 0) {
                got.write(in.read());
            }
            Thread.sleep(50);
        }
        return got.toByteArray();
    }

    @Test
    public void usbPrinterConnectsAfterItsPermission() throws Exception {
        // Print value 2 on the device record is set before start, as in every USB test here.
        root.child("device/biz1/" + Global.APP_NAME + "/dev1/print").setValue(2);
        startWithPrinterService();
        UsbDevice device = usbPrinter();
        // Registered without permission, so picking the device cannot connect yet and the
        // permission broadcast below is needed.
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, false);

        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        settle();
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Maker-Printer", picker.getListView().getAdapter().getItem(0));
        // Choosing the only entry must close the picker even though no permission is held yet.
        picker.getListView().performItemClick(null, 0, 0);
        assertFalse(picker.isShowing());

        // Permission is granted first, then the app's own permission action is broadcast with the
        // granted flag set.
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        context.sendBroadcast(new Intent("versionx.entryPoint.USB_PERMISSION").putExtra(UsbManager.EXTRA_DEVICE, device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        settle();
        waitForConnect();
        // Vendor and product ids are saved once the permitted device connects, and they match the
        // values built in usbPrinter.
        assertEquals(22304, loginSp.getInt(Global.USB_PRODUCT_ID, 0));
        assertEquals(1155, loginSp.getInt(Global.USB_VENDORID, 0));
        assertTrue(DrawerService.workThread.isConnected());

        // Prints straight through CommonMethods to check that the bytes reach the USB connection.
        new CommonMethods().printHeadCountSlip(context, "hc1", null, "Ravi", "Acme Labour", "10:30 AM");
        String slip = new String(usbReceived(), "ISO-8859-1");
        // The header, name, time and vendor each end with a newline, in the order name, time,
        // vendor, although printHeadCountSlip takes the vendor before the time.
        assertTrue(slip, slip.contains("LABOUR PASS\n") && slip.contains("Ravi\n10:30 AM\nAcme Labour\n"));
    }

    @Test
    public void usbPrinterAlreadyPermittedConnectsWhenPicked() throws Exception {
        root.child("device/biz1/" + Global.APP_NAME + "/dev1/print").setValue(2);
        startWithPrinterService();
        UsbDevice device = usbPrinter();
        // Permission is already granted, so picking the device connects without a permission
        // broadcast.
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);

        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        settle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        waitForConnect();
        assertEquals(22304, loginSp.getInt(Global.USB_PRODUCT_ID, 0));
        assertTrue(DrawerService.workThread.isConnected());
    }

    @Test
    public void usbSlipPrintedBeforeTheConnectionIsSentOnConnect() throws Exception {
        root.child("device/biz1/" + Global.APP_NAME + "/dev1/print").setValue(2);
        startWithPrinterService();
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(usbPrinter(), true);
        // Printed before any connection and with no attach broadcast or picker; the slip must
        // still arrive once the service connects to the permitted device.
        new CommonMethods().printHeadCountSlip(context, "hc1", null, "Ravi", "Acme Labour", "10:30 AM");
        waitForConnect();
        assertTrue(new String(usbReceived(), "ISO-8859-1").contains("Ravi\n10:30 AM\nAcme Labour\n"));
    }
}
