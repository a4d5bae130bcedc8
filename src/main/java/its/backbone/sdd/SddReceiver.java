package its.backbone.sdd;

import its.SQL.Contents;
import its.SQL.ContentsData;
import its.SQL.Schema;
import its.backbone.domain.DataFactory;
import its.backbone.domain.Extractor;
import its.backbone.domain.ReadJar;
import its.backbone.frame.ItsException;
import its.backbone.frame.ItsFrame;
import its.backbone.frame.ItsFrameReceiver;
import its.util.ErrorLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.GZIPInputStream;

/**
 * Extends ItsFrameReceiver and automatically parses incoming SDD frames.
 *
 * Sequence number checking is done on schema, contents, data and extractor frames.
 */
public class SddReceiver extends ItsFrameReceiver {

    private Parser parser = new Parser();
    private String currentSchemaSN = null;
    private String currentContentsSN = null;
    private String currentExtractorSN = null;
    private String currentDataSN = null;
    private Schema schema = null;
    private Contents contents = null;
    private Extractor extractor = null;
    private ContentsData sensors = null;
    
/**
 * Creates an SddReceiver connected to the given server.
 */
    public SddReceiver(String host,int port) throws IOException {
        super(host,port);
    }

/**
 * Creates an SddReceiver connected to the given server.
 * The startThread flag is not used.
 */
    public SddReceiver(String host, int port, boolean startThread) throws IOException {
        super(host,port);
    }

/**
 * Receives an SDD frame.
 */
    public void frameReceived(ItsFrame f) {

        byte [] buf = f.getData();

        // flag 1: frame data is gzip-compressed
        if ((f.getFlags() & 1) != 0) {
            try {
                // Scratch buffer sized to the compressed length; any size works because the loop
                // reads until -1.
                byte[] tmp = new byte[buf.length];
                ByteArrayInputStream bais = new ByteArrayInputStream(buf);
                GZIPInputStream gzis = new GZIPInputStream(bais);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                int read;
                while ((read = gzis.read(tmp)) != -1) baos.write(tmp,0,read);
                buf = baos.toByteArray();
            }
            catch (IOException ioe) {
                ErrorLogger.warning("Error while decompressing incoming frame: " + ioe);
                // A frame that cannot be decompressed is dropped and leaves all current state
                // unchanged.
                return;
            }
        }

        // Parse errors are logged rather than thrown, so one bad frame does not stop reception of
        // later ones.
        try { 
            parseFrame(buf); 
        } catch (Exception e) { 
            StringWriter sw = new StringWriter(); 
            e.printStackTrace(new PrintWriter(sw)); 
            ErrorLogger.warning("SddReceiver detected an error in the SDD stream.\n" + sw.toString()); 
        }
   
    }
    
    /**
     * A frame holds a BER serial number followed by exactly one BER entity, whose type picks the
     * case below. Synchronized so each frame's state updates finish before the next frame.
     */
    private synchronized void parseFrame(byte[] itsData) throws Exception {
        String newsn;
        byte[] serialNum, frameData;
        int frameType, iOffset;

        Ber.DecodedBuffer db;

        // Get the serial number

        db = Ber.decode(itsData, 0);
        serialNum = db.getData();
        iOffset = db.getSize();
        if (db.getType() != Ber.TYPE_SERIAL_NUM)
            throw new ItsException("Frame data does not begin with a serial number");
        // Serial numbers are ordered with String.compareTo, so "10" sorts before "9". Only
        // fixed-width numbers order as numbers.
        newsn = (new String(serialNum)).trim();

        // Get the frame data

        db = Ber.decode(itsData, iOffset);
        frameData = db.getData();
        frameType = db.getType();
        // Any bytes after the second entity, or too few bytes, reject the whole frame.
        if (iOffset + db.getSize() != itsData.length)
            throw new ItsException("Frame data doesn't contain exactly two encoded entities");

        // If this information is new (or absent) from previous frames, parse it.

        switch (frameType) {

        case Ber.TYPE_SCHEMA:
            if (currentSchemaSN != null && newsn.equals(currentSchemaSN)) {
                ErrorLogger.status("Received schema " + newsn + " (same as current)");
                break;
            }
            // new schema:
            ErrorLogger.status("Received schema " + newsn);

            // Equal numbers were handled above, so this accepts only a newer schema or the first
            // one.
            if (currentSchemaSN == null || newsn.compareTo(currentSchemaSN) >= 0) {
                // If parsing throws, schema and currentSchemaSN stay as they were and the error is
                // logged by frameReceived.
                schema = parser.parseSchema(frameData);
                currentSchemaSN = newsn;
                try {
                    // Listener exceptions are only logged, so the state already updated for this
                    // frame stays.
                    schemaReceived(schema,newsn);
                } catch (Exception e) { 
                    ErrorLogger.status("Exception thrown from schemaReceived: " + e); 
                }
            } else {
                ErrorLogger.warning("new Schema " + newsn + " precedes current Schema " + currentSchemaSN);
            }
            break;

        case Ber.TYPE_CONTENTS:
            if (currentContentsSN != null && newsn.equals(currentContentsSN)) {
                ErrorLogger.status("Received contents " + newsn + " (same as current)");
                break;
            }
            // new contents:
            ErrorLogger.status("Received contents " + newsn);

            if (currentContentsSN == null || newsn.compareTo(currentContentsSN) >= 0) {
                // Ensure that the new contents comes after the current schema
                if (currentSchemaSN != null && newsn.compareTo(currentSchemaSN) >= 0) {
                    contents = parser.parseContents(frameData);
                    currentContentsSN = newsn;
                    // New contents may carry a new sensors offset table for the current extractor.
                    readSensors();
                    try {
                        contentsReceived(contents,newsn);
                    } catch (Exception e) { 
                        ErrorLogger.status("Exception thrown from contentsReceived: " + e); 
                    }
                } else {
                    ErrorLogger.warning("Contents " + newsn + " precedes current Schema " + currentSchemaSN);
                }
            } else {
                ErrorLogger.warning("new Contents " + newsn + " precedes current Contents " + currentContentsSN);
            }
            break;

        case Ber.TYPE_DATA:
            // Data frames repeat the contents serial number, so an equal number is accepted and
            // only a lower one is rejected.
            if (currentDataSN != null && newsn.compareTo(currentDataSN) < 0) {
                ErrorLogger.warning("new Data " + newsn + " precedes current Data " + currentDataSN);
                break;
            }
            if (currentContentsSN == null) {
                ErrorLogger.warning("Ignoring data frame because there is no valid Contents frame.");
                break;
            }
            // require data frames and contents to match
            if (!newsn.equals(currentContentsSN)) {
                ErrorLogger.warning("Data " + newsn + " does not match current Contents " + currentContentsSN);
                break;
            }
            currentDataSN = newsn;
            // A zero-length payload is a pulse. It advances currentDataSN but triggers no
            // callbacks.
            if (frameData.length == 0) {
                // empty data pulse frame
                break;
            }
            try {
                dataReceived(frameData,newsn);
            } catch (Exception e) { 
                ErrorLogger.status("Exception thrown from dataReceived: " + e); 
            }

            // With an extractor, the payload is a binary blob split using the sensors table.
            // Without one, it is parsed as contents text and each table becomes one map entry.
            if (extractor != null) {
                // use the extractor to get the extracted data
                ContentsData data = ContentsData.createContentsDataFromBlob(frameData);
                Hashtable ht = extractor.getExtractionHashtable(sensors,data);
                try {
                    extractedDataReceived(ht,newsn);
                } catch (Exception e) { 
                    ErrorLogger.status("Exception thrown from extractedDataReceived: " + e); 
                }
            } else {
                // no extractor: parse the data as contents
                Contents c = parser.parseContents(frameData);
                Hashtable ht = new Hashtable();
                Enumeration enumeration = c.tables();
                while (enumeration.hasMoreElements()) {
                    String name = (String)enumeration.nextElement();
                    ht.put(name,c.readTable(name));
                }
                try {
                    extractedDataReceived(ht,newsn);
                } catch (Exception e) { 
                    ErrorLogger.status("Exception thrown from extractedDataReceived: " + e); 
                }
            }
            break;

        case Ber.TYPE_EXTRACTOR:
            if (currentExtractorSN != null && newsn.equals(currentExtractorSN)) {
                ErrorLogger.status("Received extractor " + newsn + " (same as current)");
                break;
            }
            // new extractor:
            ErrorLogger.status("Received extractor " + newsn);

            if (currentExtractorSN == null || newsn.compareTo(currentExtractorSN) >= 0) {
                // require extractor and current schema to match
                if (!newsn.equals(currentSchemaSN)) {
                    ErrorLogger.warning("Extractor " + newsn + " does not match current Schema " + currentSchemaSN);
                    break;
                }
                ReadJar rj = new ReadJar();
                rj.readByteArray(frameData);
                // If reading the jar or building the extractor throws, the previous extractor and
                // its serial number stay in place.
                extractor = new Extractor(schema, (DataFactory)rj.instantiateDataFactory());
                readSensors();
                ErrorLogger.status("Instantiated new extractor");
                currentExtractorSN = newsn;
                try {
                    extractorReceived(frameData,newsn);
                } catch (Exception e) { 
                    ErrorLogger.status("Exception thrown from extractorReceived: " + e); 
                }
            } else {
                ErrorLogger.warning("new Extractor " + newsn + " precedes current Extractor " + currentExtractorSN);
            }
            break;

        default:
            throw new ItsException("Frame data contains illegal encoded entity");
        }
    }

    // if Extractor is chosen and a sensors offset table exists, parse the sensors
    private void readSensors() throws Exception {
        // When these conditions fail, the sensors table from earlier is kept.
        if ((extractor != null) && (extractor.hasDataOffsetTable()) && (contents != null)) {
            String offsettablename = extractor.getDataOffsetTableName();
            sensors = contents.readTable(offsettablename);
        }
    }

    /**
     * Called immediately after a schema is received.  
     * The default implementation does nothing.
     */
    public void schemaReceived(Schema schema, String serialNum) { }
    
    /**
     * Called immediately after contents are received.  
     * The default implementation does nothing.
     */
    public void contentsReceived(Contents contents, String serialNum) { }
    
    /**
     * Called immediately after data are received.  
     * The default implementation does nothing.
     */
    public void dataReceived(byte[] data, String serialNum) { }

    /**
     * Called immediately after an extractor is received.  
     * The default implementation does nothing.
     * Extractor serial numbers should match current schema serial numbers.
     */
    public void extractorReceived(byte[] extractor, String serialNum) { }
    
    /**
     * Called after data are received and extracted (by the current extractor).
     * The default implementation does nothing.
     */
    public void extractedDataReceived(Hashtable ht, String serialNum) { }
    
    /**
     * Null until a schema frame has been accepted.
     */
    protected String getSchemaSerialNumber() {
        return currentSchemaSN;
    }
    
    protected String getContentsSerialNumber() {
        return currentContentsSN;
    }
}
