// Stand-in for a network receipt printer (raw ESC/POS over TCP port 9100, which the app reaches at
// the "ipAdd" setting). Listens on 127.0.0.1 only and keeps every byte it receives.
package printer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class NetworkPrinter extends Thread {
    private final ServerSocket server;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    /** port 0 takes any free port. */
    public NetworkPrinter(int port) throws IOException {
        super("NetworkPrinter");
        server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        setDaemon(true);
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public byte[] getBytes() {
        synchronized (received) {
            return received.toByteArray();
        }
    }

    @Override
    public void run() {
        try {
            while (true) {
                Socket client = server.accept();
                new Thread(() -> read(client)).start();
            }
        } catch (IOException e) {
            // closed
        }
    }

    private void read(Socket client) {
        byte[] buf = new byte[4096];
        try (Socket c = client; InputStream in = c.getInputStream()) {
            for (int n; (n = in.read(buf)) > 0; ) {
                synchronized (received) {
                    received.write(buf, 0, n);
                }
            }
        } catch (IOException e) {
            // connection dropped
        }
    }

    public void close() throws IOException {
        server.close();
    }

    /** Runs on port 9100 (or the first argument) and reports the byte count it has received. */
    public static void main(String[] args) throws Exception {
        NetworkPrinter printer = new NetworkPrinter(args.length > 0 ? Integer.parseInt(args[0]) : 9100);
        printer.start();
        System.out.println("Network printer on 127.0.0.1:" + printer.getPort());
        for (int shown = 0; ; Thread.sleep(500)) {
            int n = printer.getBytes().length;
            if (n != shown) {
                System.out.println("received " + n + " bytes");
                shown = n;
            }
        }
    }
}
