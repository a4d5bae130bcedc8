/*
 * Tests SddAutoExtractReceiver, which writes the SDD frames it receives into files under a
 * directory, with flags choosing which kinds are written. start() opens a transmitter, has it send
 * schema, contents and one data frame, and then starts a receiver that writes into the temporary
 * folder. waitFor polls a file until it holds some text. The tests check which files appear, how a
 * quoted mixed-case table name becomes a file name, and whether a second data frame is appended or
 * replaces the first.
 */
package its.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import its.backbone.sdd.SddTransmitter;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SddAutoExtractReceiverTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SddTransmitter transmitter;
    private SddAutoExtractReceiver receiver;

    /**
     * One-row data frame for the table "Lot data", with a quoted column name and a NULL in ADVICE;
     * the id changes so that the first and second frames can be told apart.
     */
    private static String data(int id) {
        return "TABLE \"Lot data\" COLUMN (ID, \"Lot state\", ADVICE) " + id + ", 'full', NULL;";
    }

    /** Starts a transmitter that has sent schema, contents and data(1), and a receiver writing into tmp. */
    private File start(boolean schema, boolean contents, boolean blob, boolean text, boolean sql,
        boolean append) throws Exception {
        // The port is found by binding to port 0 and then releasing it so the transmitter can use
        // it.
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        transmitter = new SddTransmitter(port);
        transmitter.setSerialNumbers("20240101000000000");
        transmitter.transmitSchema("CREATE SCHEMA CREATE TABLE LOT (ID SMALLINT NOT NULL PRIMARY KEY, NAME CHAR(20)) "
            + "CREATE TABLE \"Lot data\" (ID SMALLINT NOT NULL, \"Lot state\" CHAR(15), ADVICE CHAR(20))");
        transmitter.transmitContents("TABLE LOT COLUMN (ID, NAME) 1, 'Mercer Garage';");
        transmitter.transmitData(data(1));
        // The flags follow start's parameters in order, with a fixed true in fifth place between
        // contents and blob.
        receiver = new SddAutoExtractReceiver("127.0.0.1", port, schema, contents, true, blob, text, sql, append);
        // The directory is set after construction but before start, so every file lands in the
        // temporary folder.
        receiver.directory = tmp.getRoot();
        receiver.start();
        return tmp.getRoot();
    }

    /** Waits until the file holds the text, and returns the file's content. */
    private static String waitFor(File f, String text) throws Exception {
        // 100 tries of 50 ms give the receiver about five seconds before the AssertionError.
        for (int i = 0; i < 100; i++) {
            if (f.exists()) {
                String s = new String(Files.readAllBytes(f.toPath()));
                if (s.contains(text)) return s;
            }
            Thread.sleep(50);
        }
        throw new AssertionError(f + " never held " + text);
    }

    @After
    public void stop() {
        // Both fields are checked for null because start may throw before either one is assigned.
        if (receiver != null) receiver.close();
        if (transmitter != null) transmitter.stop();
    }

    @Test
    public void writesTickedKindsAndAppendsText() throws Exception {
        // Schema, contents and text are on, blob and sql are off, and append is on.
        File dir = start(true, true, false, true, false, true);
        File txt = new File(dir, "LOT DATA.txt");
        // The table name is written upper-cased, both in the file name and in the TABLE line,
        // while the column names keep their case and COLUMN starts a new line.
        String first = waitFor(txt, "TABLE \"LOT DATA\"\nCOLUMN (ID, \"Lot state\", ADVICE)");
        transmitter.transmitData(data(2));
        String both = waitFor(txt, "2,");
        // With append on, the file after the second frame still starts with what it held after the
        // first and has grown.
        assertTrue(both.startsWith(first) && both.length() > first.length());
        assertTrue(waitFor(new File(dir, "schema.sql"), "LOT DATA").contains("CHAR(15)"));
        assertTrue(waitFor(new File(dir, "contents.txt"), "Mercer Garage").startsWith("TABLE LOT"));
        // No file may appear for a kind whose flag is off.
        assertFalse(new File(dir, "data.blob").exists());
        assertFalse(new File(dir, "LOT DATA.sql").exists());
    }

    @Test
    public void overwritesSqlInsertsAndBlob() throws Exception {
        // Only blob and sql are on, and append is off, so each data frame replaces the file's
        // contents.
        File dir = start(false, false, true, false, true, false);
        File sql = new File(dir, "LOT DATA.sql");
        waitFor(sql, "INSERT");
        transmitter.transmitData(data(2));
        String inserts = waitFor(sql, "(2,");
        // data.blob must hold exactly the bytes of the latest data frame.
        assertArrayEquals(data(2).getBytes(), Files.readAllBytes(new File(dir, "data.blob").toPath()));
        // The written INSERT statements are run against an in-memory H2 table shaped like "Lot
        // data" to show they are valid SQL.
        Connection c = DriverManager.getConnection("jdbc:h2:mem:");
        Statement st = c.createStatement();
        st.execute("CREATE TABLE \"LOT DATA\" (ID SMALLINT, \"Lot state\" CHAR(15), ADVICE CHAR(20))");
        st.execute(inserts);
        ResultSet rs = st.executeQuery("SELECT ID, \"Lot state\", ADVICE FROM \"LOT DATA\"");
        assertTrue(rs.next());
        assertEquals(2, rs.getInt(1));
        // Trimmed because a CHAR(15) column pads the stored value.
        assertEquals("full", rs.getString(2).trim());
        assertNull(rs.getString(3));
        // A single row shows that the insert for data(1) was replaced and not kept.
        assertFalse(rs.next());
        c.close();
        assertFalse(new File(dir, "schema.sql").exists());
        assertFalse(new File(dir, "contents.txt").exists());
        assertFalse(new File(dir, "LOT DATA.txt").exists());
    }
}
