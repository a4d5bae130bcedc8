/*
 * Checks that an SddTransmitter built with an AccessManager serves or refuses a loopback client
 * according to its Order, Allow and Deny properties. serves() counts reading one whole frame as
 * being served and the stream ending first as a refusal.
 */
package its.element;

import static org.junit.Assert.*;

import its.backbone.frame.ItsFrame;
import its.backbone.frame.ItsInputStream;
import its.backbone.sdd.SddTransmitter;
import its.net.AccessManager;
import java.io.EOFException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;
import org.junit.Test;

public class ConnectionDaemonTest {

    /** Whether a transmitter with these access properties serves a loopback client. */
    private static boolean serves(String order, String allow, String deny) throws Exception {
        // Port 0 yields a free port number, which is released before the transmitter binds it.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        Properties p = new Properties();
        p.put("Order", order);
        p.put("Allow", allow);
        p.put("Deny", deny);
        SddTransmitter t = new SddTransmitter(port, new AccessManager(p));
        Socket s = null;
        try {
            t.setSerialNumbers("1");
            // Parsing is turned off so that the non-SQL text x can be sent as a data frame.
            t.parseDataFrame = false;
            t.transmitData("x");
            s = new Socket("127.0.0.1", port);
            // A stalled read times out after five seconds with SocketTimeoutException, which is
            // not caught here, so it fails the test instead of counting as a refusal.
            s.setSoTimeout(5000);
            new ItsFrame().read(ItsInputStream.create(s.getInputStream()));
            return true;
        } catch (EOFException e) {
            // The connection closed before a whole frame arrived, which is how a refused host
            // shows.
            return false;
        } finally {
            if (s != null) s.close();
            t.stop();
        }
    }

    @Test
    public void transmitterRefusesDeniedHosts() throws Exception {
        assertFalse(serves("Allow,Deny", "ALL", "127.0.0.1"));
        assertFalse(serves("Allow,Deny", "10.0.0.1", "10.0.0.2"));
        assertTrue(serves("Deny,Allow", "localhost", "ALL"));
        // build also takes a pattern list directly, in which * admits the loopback address.
        assertTrue(AccessManager.build(new String[] {"*"}).allows(InetAddress.getLoopbackAddress()));
    }
}
