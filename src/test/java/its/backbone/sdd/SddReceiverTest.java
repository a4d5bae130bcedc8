/*
 * Checks how SddReceiver handles frames from an SddTransmitter on loopback: compressed and plain
 * frames, which serial numbers replace the current schema, contents and data, and empty pulse
 * frames. Each test begins with start(sn), which queues schema, contents and one data row before
 * the receiver connects. The receiver then delivers them once connected, and @After closes the
 * receiver before the transmitter.
 */
package its.backbone.sdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import its.SQL.ContentsData;
import its.SQL.Schema;

import java.util.Hashtable;

import org.junit.After;
import org.junit.Test;

public class SddReceiverTest {

    static final String SCHEMA = "CREATE SCHEMA CREATE TABLE LOT (ID SMALLINT NOT NULL PRIMARY KEY, NAME CHAR(20)) "
        + "CREATE TABLE LOT_DATA (ID SMALLINT NOT NULL, SPACES INT)";
    static final String CONTENTS = "TABLE LOT COLUMN (ID, NAME) 1, 'Mercer';";

    private SddTransmitter t;
    private RecordingReceiver r;

    static String data(int spaces) {
        return "TABLE LOT_DATA COLUMN (ID, SPACES) 1, " + spaces + ";";
    }

    /** A transmitter that sent schema, contents and data(5) under sn, and a receiver that got the first two. */
    private void start(String sn) throws Exception {
        // The transmitter is filled before the receiver exists, so the receiver learns the current
        // state on connecting; the data event is left in the queue for the test to read.
        int port = RecordingReceiver.freePort();
        t = new SddTransmitter(port);
        t.setSerialNumbers(sn);
        t.transmitSchema(SCHEMA);
        t.transmitContents(CONTENTS);
        t.transmitData(data(5));
        r = new RecordingReceiver(port);
        assertTrue(((Schema) r.next("schema " + sn)).hasTable("lot_data"));
        r.next("contents " + sn);
    }

    /** SPACES of the only LOT_DATA row of the next data event. */
    private Object spaces(String sn) throws Exception {
        // Events come in order, so a data event under another serial number, or with an unexpected
        // row, fails here.
        ContentsData cd = (ContentsData) ((Hashtable) r.next("data " + sn)).get("LOT_DATA");
        assertEquals(1, cd.getNumberOfRows());
        cd.next();
        return cd.getItem("spaces");
    }

    @After
    public void stop() {
        if (r != null) r.close();   // before the server stops, else it reconnects for ever
        if (t != null) t.stop();
    }

    @Test
    public void receivesCompressedAndPlainFrames() throws Exception {
        start("2");
        assertEquals("5", spaces("2"));
        // Flags read 1 under the transmitter's default compression and 0 once useCompression is
        // off; the data arrives either way.
        assertEquals(1, r.flags);
        t.useCompression = false;
        t.transmitData(data(6));
        assertEquals("6", spaces("2"));
        assertEquals(0, r.flags);
    }

    @Test
    public void serialNumberRules() throws Exception {
        // Each step below that must have no effect would otherwise leave an event in the queue, so
        // receiving schema 30 and then data 30 with 9 as the next events shows the steps were
        // dropped.
        start("20");
        spaces("20");
        t.transmitSchema(SCHEMA + " CREATE TABLE X (A INT)");  // current serial number: not parsed again
        t.transmitContents(CONTENTS);
        t.setSerialNumbers("10");
        t.transmitSchema(SCHEMA);                               // older: refused
        t.transmitContents(CONTENTS);
        t.transmitData(data(7));                                // older than the current data
        t.setSerialNumbers("30");
        t.transmitSchema(SCHEMA + " CREATE TABLE X (A INT)");  // newer: replaces
        assertTrue(((Schema) r.next("schema 30")).hasTable("X"));
        t.transmitData(data(8));                                // not the current contents' serial number
        t.transmitContents(CONTENTS);
        r.next("contents 30");
        t.transmitData(data(9));
        assertEquals("9", spaces("30"));
    }

    @Test
    public void pulseFramesAreEmptyData() throws Exception {
        start("2");
        spaces("2");
        // Pulse frames count as type 1 frames but must not produce a data event.
        int frames = r.dataFrames;
        t.startPulse(1);
        // Polls up to 40 times at 100 ms, about four seconds, for the first pulse frame.
        for (int i = 0; i < 40 && r.dataFrames == frames; i++) Thread.sleep(100);
        t.stopPulse();
        assertTrue("no pulse", r.dataFrames > frames);
        assertTrue(r.events.isEmpty());
        t.transmitData(data(6));
        // Real data still goes through after the pulse stops.
        assertEquals("6", spaces("2"));
    }
}
