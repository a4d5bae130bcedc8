/*
 * Subclasses SddReceiver so that it connects to a local transmitter as soon as it is built and
 * turns schema, contents and extracted-data callbacks into labelled queue entries the test thread
 * can wait on. Raw data only updates text, and every frame updates flags and may increase
 * dataFrames.
 */
package its.backbone.sdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import its.SQL.Contents;
import its.SQL.Schema;
import its.backbone.frame.ItsFrame;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Hashtable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Test helper: a started SddReceiver on 127.0.0.1 that queues its callbacks as events. */
public class RecordingReceiver extends SddReceiver {

    /**
     * Each entry is a label, the event kind plus its serial number such as "schema 7", followed by
     * the received object.
     */
    final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();
    volatile int dataFrames, flags;
    public volatile String text;

    public RecordingReceiver(int port) throws IOException {
        super("127.0.0.1", port);
        start();
    }

    /**
     * Binding port 0 lets the system pick a free port, which is closed again so the caller can
     * bind it; the port is only known to be free at that moment.
     */
    public static int freePort() throws IOException {
        ServerSocket s = new ServerSocket(0);
        s.close();
        return s.getLocalPort();
    }

    public void frameReceived(ItsFrame f) {
        flags = f.getFlags();
        super.frameReceived(f);
        // Counts every frame of type 1, including empty ones, so pulse frames count too.
        if (f.getType().toShort() == 1) dataFrames++;
    }

    public void schemaReceived(Schema s, String sn) { events.add(new Object[] {"schema " + sn, s}); }

    public void contentsReceived(Contents c, String sn) { events.add(new Object[] {"contents " + sn, c}); }

    public void dataReceived(byte[] data, String sn) { text = new String(data); }

    public void extractedDataReceived(Hashtable ht, String sn) { events.add(new Object[] {"data " + sn, ht}); }

    /** Waits for the next event, which must be of this kind and serial number, and returns its object. */
    public Object next(String event) throws InterruptedException {
        // Gives up after five seconds, so a callback that never fires fails the test instead of
        // hanging it.
        Object[] e = events.poll(5, TimeUnit.SECONDS);
        assertNotNull("no " + event, e);
        assertEquals(event, e[0]);
        return e[1];
    }
}
