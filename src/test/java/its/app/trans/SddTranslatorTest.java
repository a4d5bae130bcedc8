/*
 * Tests SddTranslator end to end, and its configuration parsing. The first test feeds ItsFrames
 * from a ConnectionDaemon into a translator wired with a StructDecoder and a TableRouter loaded
 * from translator.cfg; an SddReceiver records the schema, contents and data text the translator
 * sends on, with live timestamps masked as TS. The second test runs main with broken configs and
 * reads what it prints to stderr, then parses small frame definitions directly to check Intel byte
 * order, frames of more than thirty fields and a refused byte order name. The ErrorLogger
 * singleton is swapped through its private field and restored in finally.
 */
package its.app.trans;

import static org.junit.Assert.*;

import its.SQL.Contents;
import its.SQL.Schema;
import its.backbone.domain.SerialNumber;
import its.backbone.frame.ItsFrame;
import its.backbone.sdd.SddReceiver;
import its.element.ConnectionDaemon;
import its.element.OutputQueue;
import its.util.ErrorLogger;
import its.util.Properties3;
import its.util.PropertyParserException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SddTranslatorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Header expected at the start of every DETECTOR_DATA data frame, before its rows.
     */
    static final String DATA = "TABLE DETECTOR_DATA\n"
        + "COLUMN(ID,DATA_TIME,SAMPLE_TIME,VOLUME,OCCUPANCY,SPEED,STATE,TREND,DAY_VOLUME)\n";

    static String config() throws Exception {
        return new String(SddTranslatorTest.class.getResourceAsStream("translator.cfg").readAllBytes());
    }

    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 100 polls of 50 ms, then a final assert, so a condition still unmet after about
        // five seconds fails the test.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(done.getAsBoolean());
    }

    /** One DETECTOR_DATA struct in network byte order. */
    static byte[] row(int id, int state) {
        // The fields add up to 29 bytes (2+4+2+4+8+1+1+3+4), written big-endian because ByteBuffer
        // defaults to that order.
        return ByteBuffer.allocate(29).putShort((short) id).putInt(1700000000).putShort((short) 65535)
            .putFloat(0.25f).putDouble(52.5).put((byte) state).put((byte) 0x55)
            .put(new byte[] {-1, -1, -2}).putInt(70000).array();
    }

    /** The row that row(id, state) decodes to, with the timestamp as TS. */
    static String text(int id, int state) {
        // The int 1700000000 is seconds, so it is multiplied by 1000 for Date; state 1 is expected
        // as 'failed' and state 0 as 'ok'.
        return id + ",'TS','" + SerialNumber.getSerialNumber(new Date(1700000000000L)) + "',65535,0.25,52.5,'"
            + (state == 1 ? "failed" : "ok") + "',-2,70000;\n";
    }

    @Test
    public void translatesFramesToSddTables() throws Exception {
        File log = tmp.newFile("translator.log"), serial = tmp.newFile("serial.txt");
        Files.write(serial.toPath(), "20240501120000000\n".getBytes());
        // Clearing the singleton field lets the next ErrorLogger write to the temporary log; the
        // previous instance is put back in finally.
        Field logger = ErrorLogger.class.getDeclaredField("theInstance");
        logger.setAccessible(true);
        Object oldLogger = logger.get(null);
        logger.set(null, null);
        new ErrorLogger(log.getPath(), false, false);

        int srcPort = freePort(), txPort = freePort();
        OutputQueue source = new OutputQueue();
        ConnectionDaemon daemon = new ConnectionDaemon(srcPort, source);
        // wired as SddTranslator.main does
        StructDecoder decoder = new StructDecoder();
        TableRouter router = new TableRouter();
        Hashtable propDesc = new Hashtable();
        propDesc.put("InputFrames", decoder);
        propDesc.put("Transmitters", router);
        // Port 8101 in the config is replaced by the free txPort, so the receiver below connects
        // to the router's transmitter.
        new Properties3(propDesc).load(new ByteArrayInputStream(config().replace("8101", "" + txPort).getBytes()));
        // The static serial-number file is set before the translator is built.
        SddTranslator.serialNumFile = serial.getPath();
        SddTranslator translator = null;
        SddReceiver receiver = null;
        final Vector events = new Vector();
        try {
            translator = new SddTranslator("127.0.0.1", srcPort, decoder, router);
            receiver = new SddReceiver("127.0.0.1", txPort) {
                public void schemaReceived(Schema s, String sn) { events.add("schema " + sn); }
                public void contentsReceived(Contents c, String sn) { events.add(c.getString()); }
                public void dataReceived(byte[] d, String sn) {
                    // The 17-digit quoted value after each row's ID is replaced by 'TS', because
                    // it is generated at run time.
                    events.add(new String(d).replaceAll("(?m)^(\\d+),'\\d{17}',", "$1,'TS',"));
                }
            };
            receiver.start();
            // The schema is the only event until detector frames arrive.
            await(() -> events.size() == 1);
            assertEquals("schema 20240501120000000", events.get(0));

            // the first frame read tells that the translator is connected
            source.add(new ItsFrame((short) 99, new byte[] {1, 2, 3}));
            // Waiting for this log line makes sure the frames that follow go to a translator that
            // is already reading.
            await(() -> read(log).contains("Received unknown frame type 99"));
            // Each detector is a short ID, a lanes byte, a name-length byte and the name followed
            // by a two-letter direction: "Mercer NNB" with length 8 gives 'Mercer N' and 'NB', and
            // the quote in O'Neil comes out doubled.
            byte[] detectors = ByteBuffer.allocate(28).putShort((short) 0x1234)
                .putShort((short) 7).put((byte) 3).put((byte) 8).put("Mercer NNB".getBytes())
                .putShort((short) 8).put((byte) 2).put((byte) 6).put("O'NeilSB".getBytes()).array();
            source.add(new ItsFrame((short) 21, row(5, 0)));  // no contents yet: not sent
            source.add(new ItsFrame((short) 22, detectors));
            source.add(new ItsFrame((short) 21, row(7, 1)));
            // Three bytes are too short for a 29-byte row, so this frame is only logged and adds
            // no event.
            source.add(new ItsFrame((short) 21, new byte[] {0, 7, 1}));
            // Two rows in one 58-byte frame make one data frame with two rows.
            source.add(new ItsFrame((short) 21, ByteBuffer.allocate(58).put(row(7, 0)).put(row(8, 1)).array()));
            // Four events: the schema, the contents from frame 22, and the data from the two
            // well-formed frames sent after it.
            await(() -> events.size() == 4);
            // The contents join the STATION table from the config with the DETECTOR table built
            // from frame 22.
            assertEquals("TABLE STATION COLUMN (ID, NAME)\n1, 'I-5 at Mercer';TABLE DETECTOR\n"
                + "COLUMN(ID,LANES,NAME,DIRECTION)\n7,3,'Mercer N','NB';\n8,2,'O''Neil','SB';\n\n", events.get(1));
            assertEquals(DATA + text(7, 1), events.get(2));
            assertEquals(DATA + text(7, 0) + text(8, 1), events.get(3));
            assertTrue(read(log).contains("Received badly formatted frame 21: 3 bytes"));
        } finally {
            if (receiver != null) receiver.close();
            if (translator != null) translator.close();
            // Every transmitter the router created is stopped so its port is freed.
            for (Object td : router.transmitters)
                if (((TransmitterDescription) td).transmitter != null)
                    ((TransmitterDescription) td).transmitter.stop();
            daemon.stop();
            logger.set(null, oldLogger);
        }
    }

    static String read(File f) {
        try { return new String(Files.readAllBytes(f.toPath())); } catch (Exception e) { return ""; }
    }

    /** What SddTranslator.main prints for a config. */
    String runMain(String config) throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), config.getBytes());
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        // main's output to System.err is captured, and the real stream is restored even if main
        // throws.
        try { SddTranslator.main(new String[] {f.getPath()}); } finally { System.setErr(err); }
        return out.toString();
    }

    @Test
    public void configErrorsAndIntelByteOrder() throws Exception {
        // A field with no size is rejected, and the message quotes the offending line.
        assertTrue(runMain(config().replace("VOLUME      uint 2", "VOLUME      uint"))
            .contains("invalid field definition\n    VOLUME      uint"));
        // A schema name with no matching section is reported by name.
        assertTrue(runMain(config().replace("schema DetectorSchema", "schema Nothing"))
            .contains("no section [Nothing]"));

        Hashtable order = new Hashtable();
        order.put("InputByteOrder", "intel");
        StructDecoder decoder = new StructDecoder();
        // A is a signed 2-byte field and B an unsigned 4-byte field, both read little-endian.
        decoder.parse("frame 1 T\n  A int 2\n  B uint 4", order);
        byte[] b = ByteBuffer.allocate(6).order(ByteOrder.LITTLE_ENDIAN).putShort((short) -2).putInt(-1).array();
        // The four bytes of -1 read as unsigned give 4294967295.
        assertEquals("TABLE T\nCOLUMN(A,B)\n-2,4294967295;\n", decoder.decode((short) 1, b));
        StringBuilder wide = new StringBuilder("frame 2 W");  // more than thirty fields
        for (int i = 0; i < 31; i++) wide.append("\n  F").append(i).append(" int 1");
        decoder.parse(wide.toString(), order);
        // 31 one-byte zero fields give 31 columns ending in F30 and a row of 31 zeros.
        assertTrue(decoder.decode((short) 2, new byte[31]).endsWith("F30)\n" + "0,".repeat(30) + "0;\n"));
        order.put("InputByteOrder", "big");
        try {
            new StructDecoder().parse("frame 1 T\n  A int 2", order);
            fail();
        } catch (PropertyParserException e) {
            // "big" is not one of the accepted names, so parse throws PropertyParserException.
            assertTrue(e.getMessage().startsWith("Allowable values for InputByteOrder"));
        }
    }
}
