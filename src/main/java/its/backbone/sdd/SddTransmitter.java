package its.backbone.sdd;

import its.SQL.Contents;
import its.SQL.Schema;
import its.backbone.frame.ItsFrame;
import its.element.ConnectionDaemon;
import its.element.OutputQueue;
import its.net.AccessManager;
import its.util.Assert;
import its.util.ErrorLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.GZIPOutputStream;

/**
 * Transmits SDD schema, contents, data and extractor frames
 * to clients which connect on the request port.
 */

public class SddTransmitter {

    private int requestPort;
    private OutputQueue outputQueue;
    private ConnectionDaemon connectionDaemon;

    private Parser m_parser;
    private String schemaSerialNumber, contentsSerialNumber;

    Thread pulseThread;

    /**
    Creates an SDD transmitter that accepts all clients.
     */
    public SddTransmitter(int requestPort) throws IOException {
        this(requestPort,AccessManager.ALLOW_ALL);
    }

    /**
      Creates an SDD transmitter that will transmit data to clients which
     * connect on the request port.
     *
     * @throws IOException
     */
    public SddTransmitter(int requestPort, AccessManager accessManager) throws IOException {
        this.requestPort = requestPort;
        m_parser = new Parser();
        outputQueue = new OutputQueue();
        connectionDaemon = new ConnectionDaemon(requestPort,accessManager,outputQueue);
        ErrorLogger.status("SddTransmitter accepting requests on port " + requestPort);
    }

    /**
     * Sets the serial numbers for outgoing frames - used for both schema and contents.
     */
    public void setSerialNumbers(String sn) {
        setSerialNumbers(sn,sn);
    }

    /**
     * Sets the serial numbers for outgoing frames.
     */
    public void setSerialNumbers(String schemaSN, String contentsSN) {
        setSchemaSerialNumber(schemaSN);
        setContentsSerialNumber(contentsSN);
    }

    /**
     * Sets the serial number for outgoing schema frames.
     */
    public void setSchemaSerialNumber(String sn) {
        schemaSerialNumber = sn;
    }

    /**
     * Sets the serial number for outgoing contents frames.
     */
    public void setContentsSerialNumber(String sn) {
        contentsSerialNumber = sn;
    }

    public synchronized void transmitSchemaFile(String schemaFileName) throws IOException, SchemaParserException {
        byte[] schema;
        try (RandomAccessFile raf = new RandomAccessFile(schemaFileName,"r")) {
            // The whole file is read into one array, so its size must fit in an int.
            schema = new byte[(int)raf.length()];
            raf.readFully(schema);
        }
        // Bytes are turned into a String and later back into bytes with the platform default
        // charset.
        transmitSchema(new String(schema));
    }

    public synchronized void transmitSchema(String schema) throws SchemaParserException {
        // A serial number must be set before any schema goes out.
        if (schemaSerialNumber == null) 
            throw new IllegalStateException("transmitSchema failed: no schema serial number set");
        try {
            // Parse first so that a schema that fails to parse is never sent. This also sets the
            // parser's schema, which later contents checks parse against.
            this.schema = m_parser.parseSchema(schema);
        } catch (SchemaParserException e) {
            throw e;
        } catch (Exception e) { 
            // Other parser failures are reported through Assert instead of being thrown to the
            // caller.
            Assert.assertTrue(false,"sdd parser: "+e.toString());
        }
        // The text as given is sent, not a re-serialised schema.
        byte[] bytes = schema.getBytes();
        // frame type 10: schema
        transmit(schemaSerialNumber.getBytes(),
                 bytes,
                 (short)10,Ber.TYPE_SCHEMA);
    }

    public synchronized void transmitContents(String contents) throws ContentsParserException, MissingSchemaException {
        // Checked before the contents serial number, so a missing schema is reported first.
        if (schemaSerialNumber == null)
            throw new MissingSchemaException();
        if (contentsSerialNumber == null) 
            throw new IllegalStateException("transmitContents failed: no contents serial number set");
        try {
            this.contents = m_parser.parseContents(contents);
        } catch (ContentsParserException e) {
            throw e;
        } catch (Exception e) { 
            Assert.assertTrue(false,"sdd parser: "+e.toString());
        }
        // frame type 11: contents
        transmit(contentsSerialNumber.getBytes(),
                 contents.getBytes(),
                 (short)11,Ber.TYPE_CONTENTS);
    }

    public synchronized void transmitContentsFile(String contentsFileName) throws IOException, ContentsParserException, MissingSchemaException {
        byte[] contents;
        try (RandomAccessFile raf = new RandomAccessFile(contentsFileName,"r")) {
            contents = new byte[(int)raf.length()];
            raf.readFully(contents);
        }
        transmitContents(new String(contents));
    }

    public synchronized void transmitData(byte[] data) throws ContentsParserException, MissingContentsException {
        if (contentsSerialNumber == null)
            throw new MissingContentsException();
        // transmitExtractor clears this flag and nothing in this class sets it back. After an
        // extractor is sent, data is passed through unchecked.
        if (parseDataFrame) {
            try {
                m_parser.parseContents(data);
            } catch (ContentsParserException e) {
                throw e;
            } catch (Exception e) { 
                Assert.assertTrue(false,"sdd parser: "+e.toString());
            }
        }
        // frame type 1: data
        transmit(contentsSerialNumber.getBytes(),
                 data,
                 (short)1,Ber.TYPE_DATA);
    }

    public synchronized void transmitData(String data) throws ContentsParserException, MissingContentsException {
        // An empty string gives a zero-length payload, which receivers treat as a pulse.
        transmitData(data.getBytes());
    }

    public synchronized void transmitExtractor(String jarFileName) throws IOException, MissingSchemaException {
        if (schemaSerialNumber == null)
            throw new MissingSchemaException();
        parseDataFrame = false;
        byte[] buffer;
        try (RandomAccessFile raf = new RandomAccessFile(jarFileName,"r")) {
            buffer = new byte[(int)raf.length()];
            raf.readFully(buffer);
        }
        // frame type 13: extractor
        transmit(schemaSerialNumber.getBytes(),buffer,(short)13,Ber.TYPE_EXTRACTOR);
    }

    public synchronized void setTimeout(int s) {
        // Frames get the timeout in seconds as a short, the queue in milliseconds: 30 gives 30 and
        // 30000.
        timeout = (short) s;
        outputQueue.setTimeout(s*1000);
    }

    private void transmit(byte[] serialNum, byte[] data, short itsFrameType, byte berType) {

        // Serial number first, then the typed entity, which is the layout SddReceiver.parseFrame
        // requires.
        byte[] encodedSN = Ber.encode(serialNum,Ber.TYPE_SERIAL_NUM);
        byte[] encodedData = Ber.encode(data,berType);
        byte[] frameData = null;

        if (!useCompression) {
            frameData = new byte[encodedSN.length + encodedData.length];
            System.arraycopy(encodedSN,0,frameData,0,encodedSN.length);
            System.arraycopy(encodedData,0,frameData,encodedSN.length,encodedData.length);
        }
        else {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Both entities are compressed as one gzip stream. close() must come before
                // toByteArray so the gzip trailer is written.
                GZIPOutputStream gzos = new GZIPOutputStream(baos);
                gzos.write(encodedSN,0,encodedSN.length);
                gzos.write(encodedData,0,encodedData.length);
                gzos.close();
                frameData = baos.toByteArray();
            }
            catch (IOException e) { Assert.assertTrue(false,e.toString()); }
        }

        ItsFrame frame = new ItsFrame(itsFrameType,frameData);

        // We do this before we do the frame enqueing, so that the Frame which points
        // at frameData has the correct flags associated with it.

        frame.setTimeout(timeout);
        // flag 1: frame data is gzip-compressed
        if (useCompression) frame.setFlags(1);

        // Interrupt the pulse thread so that its pulse frame is not
        // enqueued while this frame is being added.

        if (pulseThread != null && pulseThread != Thread.currentThread())
            pulseThread.interrupt();

        // The frame is handed to the queue only after its timeout and flags are set.
        outputQueue.add(frame);
    }

    public void stop() {
        connectionDaemon.stop();
        stopPulse();
    }

/**
 * Instructs the transmitter to send a pulse frame every frequencySeconds 
 * seconds.  If the actual frequency is higher than this, no pulse frames 
 * will be sent.
 */
    public synchronized void startPulse(final int frequencySeconds) {
        // Each thread runs only while it is the current pulseThread. stopPulse or a later
        // startPulse ends it after its current sleep.
        pulseThread = new Thread("transmitterPulse") {
            public void run() {
                while (pulseThread == Thread.currentThread()) {
                    try { sleep(frequencySeconds*1000); } 
                    catch (InterruptedException ie) { continue; }
                    // A pulse is an empty data frame. Failures, such as no contents serial number
                    // yet, are ignored.
                    try { transmitData(""); } catch (Exception e) { }
                }
            }
        };
        pulseThread.start();
    }

/**
 * Stops sending pulse frames.
 */
    public void stopPulse() {
        pulseThread = null;
    }

/**
 * Returns the number of clients presently connected and requesting data.
 * @return the number of connected clients.
 */
    public int getClientCount() { return connectionDaemon.getClientCount(); }

    /**
     * Frames are gzip-compressed and flagged by default; receivers check flag 1 before decoding.
     */
    public boolean useCompression = true;
      
// If this is set, then transmitData attempts to parse a contents object out 
// of a data string. 

    public boolean parseDataFrame = true;

    protected Schema schema;
    protected Contents contents;

    protected short timeout = 0;
}
