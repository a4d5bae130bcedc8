/*
 * Tests ItsFrameReceiver and ItsFrameRedistributor against ConnectionDaemon servers on loopback.
 * Collector queues every frame it receives, and next() renders one as "type:text", failing if none
 * comes within five seconds. The first test stops the server and starts a new one on the same
 * port, expecting the receiver to reconnect on its own; the second checks that the relay forwards
 * each frame to every client and gives a late client the type 10 frame and the most recent frame
 * before any new ones.
 */
package its.backbone.frame;

import static org.junit.Assert.*;

import its.element.ConnectionDaemon;
import its.element.OutputQueue;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

public class ItsFrameReceiverTest {

    /** A receiver that keeps what it gets. */
    static class Collector extends ItsFrameReceiver {
        LinkedBlockingQueue<ItsFrame> frames = new LinkedBlockingQueue<ItsFrame>();

        Collector(int port) throws IOException {
            super("127.0.0.1", port);
            // Starting in the constructor means frames are collected as soon as a Collector
            // exists.
            start();
        }

        public void frameReceived(ItsFrame frame) {
            frames.add(frame);
        }

        String next() throws InterruptedException {
            ItsFrame f = frames.poll(5, TimeUnit.SECONDS);
            assertNotNull("no frame came", f);
            return f.getType().toShort() + ":" + new String(f.getData());
        }
    }

    static int freePort() throws IOException {
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    static ItsFrame frame(int type, String text) {
        return new ItsFrame((short) type, text.getBytes());
    }

    @Test
    public void receiverGetsServerFramesAndReconnects() throws Exception {
        int port = freePort();
        OutputQueue q = new OutputQueue();
        // Queued before the server exists, so it is already waiting when the receiver connects.
        q.add(frame(10, "s"));
        ConnectionDaemon server = new ConnectionDaemon(port, q);
        Collector r = new Collector(port);
        try {
            assertEquals("10:s", r.next());
            q.add(frame(1, "a"));
            assertEquals("1:a", r.next());

            server.stop();
            Thread.sleep(300); // the receiver is backing off now
            q = new OutputQueue();
            q.add(frame(1, "b"));
            // A new queue and daemon on the same port; the receiver must find it without being
            // told.
            server = new ConnectionDaemon(port, q);
            assertEquals("1:b", r.next());
        } finally {
            r.close();
            server.stop();
        }
        // After close the receiver's thread is expected to end within two seconds.
        r.join(2000);
        assertFalse(r.isAlive());
    }

    @Test
    public void redistributorRelaysEveryFrameAndServesLateClients() throws Exception {
        int serverPort = freePort();
        int port = freePort();
        OutputQueue q = new OutputQueue();
        ConnectionDaemon server = new ConnectionDaemon(serverPort, q);
        ItsFrameRedistributor relay = new ItsFrameRedistributor("127.0.0.1", serverPort, port);
        Collector early = new Collector(port);
        Collector late = null;
        try {
            q.add(frame(10, "s"));
            assertEquals("10:s", early.next());
            q.add(frame(1, "a"));
            q.add(frame(1, "b"));
            assertEquals("1:a", early.next());
            assertEquals("1:b", early.next());

            late = new Collector(port);
            // The late client first gets the type 10 frame, then only the latest type 1 frame,
            // "b", and not "a".
            assertEquals("10:s", late.next());
            assertEquals("1:b", late.next());
            q.add(frame(11, "c"));
            assertEquals("11:c", late.next());
            // A frame sent after the late client joined still reaches the early client as well.
            assertEquals("11:c", early.next());
        } finally {
            early.close();
            if (late != null) late.close();
            relay.close();
            server.stop();
        }
    }
}
