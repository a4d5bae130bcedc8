/*
 * Each test starts by putting a fresh ErrorLogger, writing to a temporary log, in place of the
 * singleton. It then builds an extractor jar from the compiled its/backbone/domain/tms classes
 * with a factory manifest attribute, connects an SddReceiver to an SddTransmitter, and sends
 * schema, contents and the jar, waiting until the receiver reports the extractor. Data blocks are
 * a four-byte big-endian time header followed by sensor bytes cut to a given length, and extracted
 * tables are queued for take() to poll. The tests check the decoded values for each sensor type,
 * and that bad offsets and an unknown sensor type are logged while the stream goes on.
 */
package its.backbone.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import its.SQL.ContentsData;
import its.backbone.sdd.SddReceiver;
import its.backbone.sdd.SddTransmitter;
import its.util.ErrorLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * TMS extraction over an SDD stream on loopback: schema, contents, the
 * extractor jar (made from target/classes) and hand-made data blocks.
 */
public class TmsExtractorTest {

    /**
     * Declares the LOOPS contents table and one data table for each sensor type.
     */
    static final String SCHEMA = "CREATE SCHEMA "
        + "CREATE TABLE LOOPS (LOOP_ID CHAR(10) NOT NULL PRIMARY KEY, SENSOR_TYPE CHAR(10), DATA_OFFSET INTEGER) "
        + "CREATE TABLE LOOP_DATA (LOOP_ID CHAR(10), SN CHAR(17), VOLUME INTEGER, SCANS INTEGER, FLAG INTEGER, NLOOPS INTEGER, INCIDENT INTEGER) "
        + "CREATE TABLE SPEED_TRAP_DATA (TRAP_ID CHAR(10), SN CHAR(17), SPEED REAL, LEN REAL, FLAGS1 INTEGER, FLAGS2 INTEGER, "
        + "BIN1 INTEGER, BIN2 INTEGER, BIN3 INTEGER, BIN4 INTEGER) "
        + "CREATE TABLE STATION_DATA (STATION_ID CHAR(10), SN CHAR(17), VOLUME INTEGER, SCANS INTEGER, FLAG INTEGER, NLOOPS INTEGER, INCIDENT INTEGER)";
    /**
     * Offsets count from the block's start: the loop at 4, the speed trap at 7 and the station at
     * 13, so a full block is 16 bytes.
     */
    static final String SENSORS = "TABLE LOOPS COLUMN (LOOP_ID, SENSOR_TYPE, DATA_OFFSET) 'L1', 'loop', 4; 'T1', 'speed trap', 7; 'S1', 'station', 13;";
    // after the 4-byte header: a loop (3 bytes), a speed trap (6) and a station (3)
    static final byte[] SENSOR_BYTES = { (byte) 0x89, 0x23, 0x71, (byte) 0xA5, (byte) 0x99, (byte) 0xF4,
        (byte) 0xC3, (byte) 0xB3, (byte) 0xC7, (byte) 0xE7, (byte) 0xFF, (byte) 0xE4 };
    /**
     * Seconds since the epoch, written into each block's header.
     */
    static final long TIME = 1700000000L;

    SddTransmitter transmitter;
    SddReceiver receiver;
    LinkedBlockingQueue extracted = new LinkedBlockingQueue();
    CountDownLatch ready = new CountDownLatch(1);
    /**
     * Starts from the current time's serial number; sendContents raises it by one for each new
     * contents.
     */
    long serial = Long.parseLong(SerialNumber.getSerialNumber());
    File jar, log;
    Field logger;
    Object oldLogger;

    @Before
    public void setUp() throws Exception {
        logger = ErrorLogger.class.getDeclaredField("theInstance");
        logger.setAccessible(true);
        oldLogger = logger.get(null);
        logger.set(null, null);
        log = File.createTempFile("tms", ".log");
        new ErrorLogger(log.getPath(), false);

        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        // The manifest attribute names the factory class that the extractor jar provides.
        manifest.getMainAttributes().putValue(ReadJar.FACTORY_ATTRIBUTE, "its.backbone.domain.tms.TmsDataFactory");
        jar = File.createTempFile("tms", ".jar");
        Path classes = Paths.get("target/classes");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest);
                Stream<Path> files = Files.list(classes.resolve("its/backbone/domain/tms"))) {
            for (Iterator it = files.iterator(); it.hasNext();) {
                Path p = (Path) it.next();
                // Entry names are made relative to target/classes and use '/', the separator jar
                // entries need.
                out.putNextEntry(new JarEntry(classes.relativize(p).toString().replace(File.separatorChar, '/')));
                out.write(Files.readAllBytes(p));
            }
        }

        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        transmitter = new SddTransmitter(port);
        receiver = new SddReceiver("127.0.0.1", port) {
            public void extractedDataReceived(Hashtable ht, String sn) {
                extracted.add(ht);
            }
            public void extractorReceived(byte[] extractor, String sn) {
                ready.countDown();
            }
        };
        receiver.start();
        // Polls for up to about five seconds until the receiver is connected before anything is
        // transmitted.
        for (int i = 0; i < 100 && transmitter.getClientCount() == 0; i++) {
            Thread.sleep(50);
        }
        transmitter.setSerialNumbers(Long.toString(serial));
        transmitter.transmitSchema(SCHEMA);
        transmitter.transmitContents(SENSORS);
        transmitter.transmitExtractor(jar.getPath());
        // extractorReceived counts the latch down, so setUp returns only once the jar has arrived.
        assertTrue(ready.await(5, TimeUnit.SECONDS));
    }

    @After
    public void tearDown() throws Exception {
        receiver.close();
        transmitter.stop();
        logger.set(null, oldLogger);
        jar.delete();
        log.delete();
    }

    /** A block of the sensor bytes: the header holds the time, length cuts the sensors. */
    byte[] block(long seconds, int length) {
        byte[] b = new byte[length];
        for (int i = 0; i < 4; i++) {
            // Shifts of 24, 16, 8 and 0 bits store the time big-endian in bytes 0 to 3.
            b[i] = (byte) (seconds >> (24 - 8 * i));
        }
        // length - 4 sensor bytes are copied, so 16 carries all three sensors and a shorter length
        // cuts off the later ones.
        System.arraycopy(SENSOR_BYTES, 0, b, 4, length - 4);
        return b;
    }

    void sendContents(String contents) throws Exception {
        // Pre-increment gives each new contents a higher serial number than the one before.
        transmitter.setContentsSerialNumber(Long.toString(++serial));
        transmitter.transmitContents(contents);
    }

    Hashtable take() throws InterruptedException {
        Hashtable ht = (Hashtable) extracted.poll(5, TimeUnit.SECONDS);
        assertNotNull("nothing extracted", ht);
        return ht;
    }

    /** The one row of an extracted table, its items joined by spaces. */
    static String row(Hashtable ht, String table, int columns) {
        ContentsData cd = (ContentsData) ht.get(table);
        assertEquals(1, cd.getNumberOfRows());
        // The row index is reset so the single row is read even if the table was read before.
        cd.resetRowIndex();
        cd.next();
        String s = (String) cd.getItem(0);
        for (int i = 1; i < columns; i++) {
            s += " " + cd.getItem(i);
        }
        return s;
    }

    @Test
    public void testExtractedTables() throws Exception {
        transmitter.transmitData(block(TIME, 16));
        // The header holds seconds, so they are multiplied by 1000 for Date.
        String sn = SerialNumber.getSerialNumber(new Date(TIME * 1000));
        Hashtable ht = take();
        assertEquals("L1 " + sn + " 17 291 3 1 2", row(ht, "LOOP_DATA", 7));
        assertEquals("T1 " + sn + " 50.0 70.7 165 9 19 12 7 5", row(ht, "SPEED_TRAP_DATA", 10));
        assertEquals("S1 " + sn + " 100 2047 1 4 3", row(ht, "STATION_DATA", 7));
    }

    @Test
    public void testRefusedSensors() throws Exception {
        // A 12-byte block leaves the speed trap at offset 7 incomplete; the log is expected to
        // name offset 7.
        transmitter.transmitData(block(TIME, 12));
        // Offset 2 lies inside the 4-byte header.
        sendContents("TABLE LOOPS COLUMN (LOOP_ID, SENSOR_TYPE, DATA_OFFSET) 'L1', 'loop', 2;");
        transmitter.transmitData(block(TIME, 16));
        sendContents("TABLE LOOPS COLUMN (LOOP_ID, SENSOR_TYPE, DATA_OFFSET) 'C1', 'camera', 4;");
        transmitter.transmitData(block(TIME, 16));
        sendContents(SENSORS);
        // TIME + 60 makes this last block's serial number differ from that of the earlier blocks.
        transmitter.transmitData(block(TIME + 60, 16));
        // the stream goes on: the first block extracted is the last one sent
        String sn = SerialNumber.getSerialNumber(new Date((TIME + 60) * 1000));
        assertEquals("L1 " + sn + " 17 291 3 1 2", row(take(), "LOOP_DATA", 7));
        String text = new String(Files.readAllBytes(log.toPath()));
        assertTrue(text, text.contains("Offset 7 > data block size"));
        assertTrue(text, text.contains("Offset 2 < header size"));
        assertTrue(text, text.contains("unknown sensor type camera"));
    }
}
