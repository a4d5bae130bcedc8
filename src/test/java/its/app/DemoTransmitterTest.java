/*
 * Runs a DemoTransmitter on a free port in its own thread and reads its frames through a
 * RecordingReceiver: schema, then contents, then a data frame whose PARKING_LOT_DATA table must
 * hold three rows. The expected STATE of each row is computed from that row's AVAILABLE_SPACES and
 * a fixed capacity per lot. The finally block closes the receiver, stops the transmitter and
 * interrupts its thread.
 */
package its.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import its.SQL.ContentsData;
import its.backbone.sdd.RecordingReceiver;
import its.util.ErrorLogger;

import java.util.Hashtable;

import org.junit.Test;

public class DemoTransmitterTest {

    @Test
    public void sendsParkingLotDataFromContents() throws Exception {
        new ErrorLogger();   // log to stderr only, not to DemoTransmitter.log
        int port = RecordingReceiver.freePort();
        DemoTransmitter t = new DemoTransmitter(port);
        Thread run = new Thread(t);
        run.start();
        RecordingReceiver r = new RecordingReceiver(port);
        try {
            // The same serial number is named for the schema, contents and data frames that the
            // receiver waits for.
            String sn = "20020426010300000";
            r.next("schema " + sn);
            r.next("contents " + sn);
            ContentsData cd = (ContentsData) ((Hashtable) r.next("data " + sn)).get("PARKING_LOT_DATA");
            // Capacities of lots 1 to 3, indexed by row, since row i is expected to carry ID i +
            // 1.
            int[] capacity = {656, 1433, 1000};
            assertEquals(3, cd.getNumberOfRows());
            for (int i = 0; i < 3; i++) {
                assertTrue(cd.next());
                assertEquals("" + (i + 1), cd.getItem("ID"));
                assertTrue(((String) cd.getItem("DATA_TIME")).matches("\\d{17}"));
                assertEquals("ok", cd.getItem("STATUS"));
                // AVAILABLE_SPACES arrives as a string, so it is parsed before it is subtracted
                // from the lot's capacity.
                double occupied = capacity[i] - Integer.parseInt((String) cd.getItem("AVAILABLE_SPACES"));
                assertTrue(occupied >= 0 && occupied <= capacity[i]);
                double ratio = occupied / capacity[i];
                // Example: lot 1 holds 656, so 200 free spaces leave 456 occupied and a ratio near
                // 0.695, which expects "nearly full"; below 0.6 expects "lots of space" and 0.95
                // or more expects "full".
                assertEquals(ratio < 0.6 ? "lots of space" : ratio < 0.95 ? "nearly full" : "full", cd.getItem("STATE"));
                assertEquals("NULL", cd.getItem("ADVISORY_TEXT"));
            }
        } finally {
            r.close();
            t.stop();
            run.interrupt();
        }
    }
}
