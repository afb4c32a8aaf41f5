/*
 * Checks DrawerService's work thread against an in-process NetworkPrinter. A slip parked in
 * VisitorForm.buf goes out on connect and is then cleared, and a CMD_WRITE command appends part of
 * a byte array. waitFor polls because the thread connects and writes asynchronously.
 */
package versionx.entryPoint.Printing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import printer.NetworkPrinter;
import versionx.entryPoint.fragment.VisitorForm;

@RunWith(RobolectricTestRunner.class)
public class DrawerServiceTest {
    /**
     * The service is built and created for each test instance; tearDown destroys it and closes the
     * printer.
     */
    private final ServiceController<DrawerService> service = Robolectric.buildService(DrawerService.class).create();
    private NetworkPrinter printer;

    @After
    public void tearDown() throws Exception {
        service.destroy();
        printer.close();
    }

    @Test
    public void networkPrinterGetsParkedSlipOnConnectAndLaterSlips() throws Exception {
        // Port 0 lets the printer bind any free port, which getPort reads back.
        printer = new NetworkPrinter(0);
        printer.start();
        byte[] parked = {0x1b, 0x40, 'A'};
        byte[] slip = {'x', 'B', 'C', 'y'};
        VisitorForm.buf = parked;
        DrawerService.workThread.connectNet("127.0.0.1", printer.getPort());
        // Writing starts only after the thread is connected and no longer mid-connect.
        waitFor(() -> DrawerService.workThread.isConnected() && !DrawerService.workThread.isConnecting());

        Bundle data = new Bundle();
        // The expected output below keeps only 'B' and 'C' of this array, the two bytes starting
        // at index 1, after the parked bytes.
        data.putByteArray("bytespara1", slip);
        data.putInt("intpara1", 1);
        data.putInt("intpara2", 2);
        DrawerService.workThread.handleCmd(DrawerService.WorkThread.CMD_WRITE, data);
        waitFor(() -> printer.getBytes().length >= 5);

        assertArrayEquals(new byte[]{0x1b, 0x40, 'A', 'B', 'C'}, printer.getBytes());
        assertTrue(VisitorForm.buf == null);
    }

    /**
     * Polls up to 100 times at 50 ms, about five seconds in all, then asserts, so a timeout fails
     * with the condition still false.
     */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
