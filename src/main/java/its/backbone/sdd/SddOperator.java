/*
 * Relays an SDD stream. It receives schema, contents and data frames from an upstream server
 * through SddReceiver and sends them out again through its own SddTransmitter to clients on
 * requestPort. The receiver callbacks rebuild each item as text and pass it to the transmit
 * methods. Unless serial numbers were set locally, each outgoing schema or contents frame takes
 * the serial number the receiver currently holds.
 */
package its.backbone.sdd;

import its.SQL.Contents;
import its.SQL.ContentsData;
import its.SQL.Schema;
import its.net.AccessManager;
import its.util.ErrorLogger;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class SddOperator extends SddReceiver {

    private SddTransmitter transmitter;
    /**
     * Becomes true once setTransmitterSerialNumbers is called; after that, received serial numbers
     * are no longer copied onto outgoing frames.
     */
    private boolean localSerialNumbers;

    protected SddOperator(int requestPort,String host, int serverRequestPort) throws IOException {
        this(requestPort,AccessManager.ALLOW_ALL,host,serverRequestPort);
    }

    protected SddOperator(int requestPort, 
                          AccessManager accessManager,
                          String host, 
                          int serverRequestPort) throws IOException {
        super(host,serverRequestPort);
        transmitter = new SddTransmitter(requestPort,accessManager);
    }

    public void setTransmitterSerialNumbers(String schemaSN,String contentsSN) {
        localSerialNumbers = true;
        transmitter.setSerialNumbers(schemaSN,contentsSN);
    }

    public void setTransmitterSerialNumbers(String sn) {
        setTransmitterSerialNumbers(sn,sn);
    }

    public void startPulse(int frequencySeconds) {
        transmitter.startPulse(frequencySeconds);
    }

    public void setTimeout(int seconds) {
        transmitter.setTimeout(seconds);
    }

    public void schemaReceived(Schema schema, String serialNum) {
        // The schema is sent again as SQL text. Failures are only logged, so the receiver keeps
        // processing later frames.
        try { transmitSchema(schema.toSql()); } catch (Exception e) { ErrorLogger.warning(e); }
    }
    
    public void contentsReceived(Contents contents, String serialNum) {
        try { transmitContents(contents.getString()); } catch (Exception e) { ErrorLogger.warning(e); }
    }
    
    /**
     * Joins the text form of every extracted table into one data frame, in the Hashtable's key
     * order.
     */
    public void extractedDataReceived(Hashtable ht, String serialNum) {
        StringBuffer sb = new StringBuffer();
        Enumeration enumeration = ht.keys();
        while (enumeration.hasMoreElements()) {
            String tableName = (String)enumeration.nextElement(); 
            ContentsData cd = (ContentsData)ht.get(tableName);
            sb.append(cd.toString(tableName));
        }
        try { transmitData(sb.toString()); } catch (Exception e) { ErrorLogger.warning(e); }
    }
    
    protected final void transmitSchema(String schema) throws SchemaParserException { 
        // parseFrame updates the current schema serial number before it calls schemaReceived, so
        // the relayed frame carries the same serial number as the frame just received.
        if (!localSerialNumbers) transmitter.setSchemaSerialNumber(getSchemaSerialNumber());
        transmitter.transmitSchema(schema); 
    }

    protected final void transmitContents(String contents) throws MissingSchemaException, ContentsParserException {
        if (!localSerialNumbers) transmitter.setContentsSerialNumber(getContentsSerialNumber());
        transmitter.transmitContents(contents);
    }

    protected final void transmitData(String data) throws ContentsParserException, MissingContentsException {
        // No serial number is copied here; the transmitter stamps the data with the contents
        // serial number it already holds.
        transmitter.transmitData(data);
    }

}
