/*
 * Tests SddReplay, which is driven by Properties that name a schema resource, contents, a data
 * header and a temporary comma-separated data file. The first test runs the replay on a background
 * thread and reads its frames through a RecordingReceiver, checking that lines sharing a timestamp
 * form one data frame, that the line before the start time is skipped and that with looping the
 * second pass is shifted by one period. The second test removes each required property in turn and
 * expects the constructor to refuse it.
 */
package its.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import its.SQL.ContentsData;
import its.backbone.sdd.RecordingReceiver;
import its.backbone.sdd.SddTransmitter;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SddReplayTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Properties props(int port) throws Exception {
        File data = tmp.newFile("data.txt");
        // Each line holds ID, time and free spaces: one line at 00:30, two lines at 01:00 and one
        // at 01:05.
        Files.write(data.toPath(), ("1,20020426003000000,5\n1,20020426010000000,10\n2,20020426010000000,20\n\n"
            + "1,20020426010500000,11\n").getBytes());
        Properties p = new Properties();
        p.setProperty("schemaresource", "its/app/replay-schema.sql");
        p.setProperty("contents", "TABLE LOT COLUMN (ID) 1;");
        p.setProperty("dataheader", "TABLE LOT_DATA COLUMN (ID, T, SPACES)");
        p.setProperty("datafile", data.getPath());
        p.setProperty("port", "" + port);
        // The time is the second field of each data line.
        p.setProperty("timecolumn", "2");
        return p;
    }

    @Test
    public void replaysOneFramePerTimestampWithRewrittenTime() throws Exception {
        int port = RecordingReceiver.freePort();
        Properties p = props(port);
        p.setProperty("speed", "fast");
        p.setProperty("delay", "100");
        p.setProperty("loop", "true");
        p.setProperty("period", "1");
        p.setProperty("starttime", "60");
        final SddReplay replay = new SddReplay(p);
        Thread run = new Thread() {
            public void run() {
                // Exceptions from start are dropped; the test judges the run only by the frames it
                // receives.
                try { replay.start(); } catch (Exception e) { }
            }
        };
        run.start();
        RecordingReceiver r = null;
        try {
            r = new RecordingReceiver(port);
            // Every frame of this replay is expected to carry serial number 0.
            r.next("schema 0");
            r.next("contents 0");
            // the 00:30 line is before starttime; the second pass is a period (1 hour) later
            String[] times = {"20020426010000000", "20020426010500000", "20020426020000000", "20020426020500000"};
            for (int i = 0; i < times.length; i++) {
                ContentsData cd = (ContentsData) ((Hashtable) r.next("data 0")).get("LOT_DATA");
                // Even frames are the 01:00 lines with two rows (IDs 1 and 2), odd frames the
                // 01:05 line with one row.
                assertEquals(i % 2 == 0 ? 2 : 1, cd.getNumberOfRows());
                cd.next();
                // Only the first row is read: ID 1, whose spaces are 10 at 01:00 and 11 at 01:05
                // in both passes.
                assertEquals(times[i], cd.getItem("T"));
                assertEquals(i % 2 == 0 ? "10" : "11", cd.getItem("SPACES"));
            }
        } finally {
            if (r != null) r.close();
            run.interrupt();
            run.join(5000);
            // The private sddTransmitter field is read by reflection so that its transmitter can
            // be stopped and its port freed.
            Field f = SddReplay.class.getDeclaredField("sddTransmitter");
            f.setAccessible(true);
            ((SddTransmitter) f.get(replay)).stop();
        }
    }

    @Test
    public void missingRequiredPropertyIsRefused() throws Exception {
        Properties p = props(0);
        // The full set is built once first to show it is accepted, so each later refusal comes
        // from the one missing name.
        new SddReplay(p);
        for (String name : new String[] {"schemaresource", "contents", "dataheader", "datafile", "port", "timecolumn"}) {
            // Each try works on a clone, so it lacks only the one property removed in that pass.
            Properties q = (Properties) p.clone();
            q.remove(name);
            try {
                new SddReplay(q);
                fail(name);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
