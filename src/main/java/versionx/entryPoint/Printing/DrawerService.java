/*
 * Runs a single static WorkThread for printer output. onCreate makes it once, and callers use its
 * connect methods and handleCmd, whose work is posted to the thread's Handler and so runs one job
 * at a time, in order. Each connect closes the old link first, then calls connected(). connected()
 * writes any slip parked in VisitorForm.buf, clears connecting and shows the outcome on the main
 * thread. onDestroy posts a close and quits the thread.
 */
package versionx.entryPoint.Printing;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.UUID;

import versionx.entryPoint.Util.Global;
import versionx.entryPoint.fragment.SettingsFragment;
import versionx.entryPoint.fragment.VisitorForm;

/**
 * The printer service. It creates workThread, which holds one printer connection (Bluetooth,
 * network or USB) and writes slip bytes to it. Connecting and writing run on that thread. When a
 * connection is made, the slip CommonMethods parked in VisitorForm.buf is sent and the park cleared.
 */
public class DrawerService extends Service {

    public static WorkThread workThread;

    @Override
    public void onCreate() {
        super.onCreate();
        // The field is static, so a second onCreate keeps the existing thread and its connection.
        if (workThread == null) {
            workThread = new WorkThread(getApplicationContext());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (workThread != null) {
            workThread.disconnectBt();
            // quitSafely lets the close posted by disconnectBt run before the looper stops.
            workThread.quitSafely();
            workThread = null;
        }
        super.onDestroy();
    }

    public static class WorkThread extends HandlerThread {
        private static final String TAG = "WorkThread";
        private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        /**
         * The only command code handleCmd acts on; other codes are ignored.
         */
        public static final int CMD_WRITE = 100100;

        private final Context context;
        private final Handler handler;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        /**
         * volatile because callers on other threads read these while the worker thread sets them.
         */
        private volatile boolean connecting;
        private volatile OutputStream out;
        private volatile Closeable socket;
        private UsbDeviceConnection usbConnection;
        private UsbEndpoint usbEndpoint;

        WorkThread(Context context) {
            super("WorkThread");
            this.context = context;
            // The thread is started before getLooper, which waits for the looper to exist; the
            // handler then queues all connecting, writing and closing on this thread.
            start();
            handler = new Handler(getLooper());
        }

        public boolean isConnecting() {
            return connecting;
        }

        public boolean isConnected() {
            // USB counts as connected by its open connection; the socket kinds count by their
            // stream.
            return out != null || usbConnection != null;
        }

        public void connectBt(final String nameOrAddress) {
            connecting = true;
            handler.post(() -> {
                close();
                try {
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    BluetoothDevice device = null;
                    for (BluetoothDevice d : adapter.getBondedDevices()) {
                        // Matches either the address or the name; if several bonded devices match,
                        // the last one wins. With no match, device stays null, the next line
                        // throws into the catch, and the result is a failed connection.
                        if (nameOrAddress.equals(d.getAddress()) || nameOrAddress.equals(d.getName())) {
                            device = d;
                        }
                    }
                    BluetoothSocket s = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    // Discovery is cancelled before connecting, because an ongoing discovery slows
                    // Bluetooth connections.
                    adapter.cancelDiscovery();
                    // Stored before connect so that close() in the catch can shut a socket whose
                    // connect failed.
                    socket = s;
                    s.connect();
                    out = s.getOutputStream();
                    // The name is saved only after the stream is open, so a failed attempt leaves
                    // the last working printer remembered.
                    context.getSharedPreferences(Global.BLUETOOTH_SP, Context.MODE_PRIVATE).edit()
                            .putString(Global.DEVICE_NAME, nameOrAddress).apply();
                } catch (Exception e) {
                    Log.e(TAG, "Bluetooth connect " + nameOrAddress, e);
                    close();
                }
                connected();
            });
        }

        public void connectNet(final String ip, final int port) {
            connecting = true;
            handler.post(() -> {
                close();
                try {
                    Socket s = new Socket();
                    socket = s;
                    // Waits at most 5000 ms for the connection.
                    s.connect(new InetSocketAddress(ip, port), 5000);
                    out = s.getOutputStream();
                } catch (Exception e) {
                    Log.e(TAG, "Network connect " + ip + ":" + port, e);
                    close();
                }
                connected();
            });
        }

        public void connectUsb(final UsbManager usbManager, final UsbDevice device) {
            connecting = true;
            handler.post(() -> {
                close();
                try {
                    UsbDeviceConnection connection = usbManager.openDevice(device);
                    // Takes the first bulk OUT endpoint whose interface can be claimed, forcing
                    // the kernel driver off; the outer loop stops once one is found.
                    for (int i = 0; i < device.getInterfaceCount() && usbEndpoint == null; i++) {
                        UsbInterface intf = device.getInterface(i);
                        for (int j = 0; j < intf.getEndpointCount(); j++) {
                            UsbEndpoint ep = intf.getEndpoint(j);
                            if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK
                                    && ep.getDirection() == UsbConstants.USB_DIR_OUT
                                    && connection.claimInterface(intf, true)) {
                                usbEndpoint = ep;
                                break;
                            }
                        }
                    }
                    if (usbEndpoint != null) {
                        usbConnection = connection;
                    } else {
                        // With no usable endpoint, the opened device is closed and usbConnection
                        // stays null, so connected() reports failure.
                        connection.close();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "USB connect", e);
                    close();
                }
                connected();
            });
        }

        public void disconnectBt() {
            handler.post(this::close);
            // out is cleared at once, before the posted close runs, so isConnected turns false for
            // socket links right away; a USB connection still counts until close runs.
            out = null;
        }

        public void handleCmd(int cmd, Bundle data) {
            if (cmd == CMD_WRITE) {
                // The bundle holds the bytes, plus the offset and length of the part to send.
                final byte[] bytes = data.getByteArray("bytespara1");
                final int offset = data.getInt("intpara1");
                final int length = data.getInt("intpara2");
                handler.post(() -> write(bytes, offset, length));
            }
        }

        // Runs on this thread after each connect: sends the parked slip and reports the outcome.
        private void connected() {
            final boolean ok = isConnected();
            // The parked slip is taken and cleared before writing, so it is sent at most once even
            // if the write fails.
            if (ok && VisitorForm.buf != null) {
                byte[] slip = VisitorForm.buf;
                VisitorForm.buf = null;
                write(slip, 0, slip.length);
            }
            connecting = false;
            // The toast and the settings dialog must be handled on the main thread.
            mainHandler.post(() -> {
                if (SettingsFragment.dialog != null && SettingsFragment.dialog.isShowing()) {
                    SettingsFragment.dialog.dismiss();
                }
                Toast.makeText(context, ok ? "Printer connected" : "Printer connection failed",
                        Toast.LENGTH_SHORT).show();
            });
        }

        private void write(byte[] bytes, int offset, int length) {
            try {
                if (usbConnection != null) {
                    // USB data goes in 16384-byte chunks: 40000 bytes from offset 0 are sent as
                    // 16384, 16384 and 7232.
                    for (int i = offset; i < offset + length; i += 16384) {
                        byte[] chunk = Arrays.copyOfRange(bytes, i, Math.min(offset + length, i + 16384));
                        // A negative result is a failed transfer; throwing sends it to the catch,
                        // which closes the connection.
                        if (usbConnection.bulkTransfer(usbEndpoint, chunk, chunk.length, 5000) < 0) {
                            throw new IOException("USB bulk transfer failed");
                        }
                    }
                } else if (out != null) {
                    out.write(bytes, offset, length);
                    out.flush();
                }
            } catch (Exception e) {
                Log.e(TAG, "write", e);
                // Any write failure drops the connection, so isConnected stays false until the
                // next connect.
                close();
            }
        }

        /**
         * Works with nothing open: each resource is released only if it is set, and every
         * connection field ends up null.
         */
        private void close() {
            out = null;
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "close", e);
            }
            socket = null;
            if (usbConnection != null) {
                usbConnection.close();
            }
            usbConnection = null;
            usbEndpoint = null;
        }
    }
}
