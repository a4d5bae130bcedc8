/*
 * Receives binary frames as an ItsFrameReceiver, uses StructDecoder to find each frame type's
 * table name and decode its payload into table text, and passes that text to TableRouter for
 * sending on. main reads a config file through Properties3, which hands named sections to the
 * decoder, the router and simple property holders, then sets up logging and builds the translator.
 * The constructor starts the router's transmitters before it calls start on the receiver.
 */
package its.app.trans;

import its.backbone.frame.ItsFrame;
import its.backbone.frame.ItsFrameReceiver;
import its.backbone.sdd.ContentsParserException;
import its.backbone.sdd.SchemaParserException;
import its.util.ErrorLogger;
import its.util.IntProperty;
import its.util.Properties3;
import its.util.StringProperty;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;

public class SddTranslator
  extends ItsFrameReceiver
{
    private StructDecoder decoder;
    private TableRouter router;
    SddTranslator(String host, int port, StructDecoder decoder, TableRouter router)
        throws IOException, SchemaParserException, ContentsParserException
    {
        super(host, port, false);
        this.decoder = decoder;
        this.router = router;
        router.startTransmitters();
        super.start();
    }
    /**
     * An unknown frame type or badly formed data is logged as a warning and the frame is dropped;
     * the router is not called.
     */
    public void frameReceived(ItsFrame f)
    {
        short type  =  f.getType().toShort();
        try
        {
            String tableName = decoder.getTableName(type);
            ErrorLogger.status("frameReceived: "+ type+ " "+ tableName);
            String tableData = decoder.decode(type, f.getData());
            router.updateTable(tableName, tableData);
        }
        catch (StructTypeUnknownException e)
        {
            ErrorLogger.warning("Received unknown frame type "+ type);
        }
        catch (StructDataInvalidException e)
        {
            ErrorLogger.warning("Received badly formatted frame "+ type+ ": "+ e.getMessage());
        }
    }
    /*
          Invoked from command line.  Expects config file.
    */
    static String serialNumFile;
    public static void main (String[] argv)
    {
        // Exactly one argument, the config file, is required; otherwise usage is printed and the
        // process exits with status 1.
        if (argv.length!=1)
        {
            System.err.println("Usage: SddTranslator configFileName\n"+
                               "See SDD Software Manual for config file syntax");
            System.exit(1);
        }

        try
        {
            FileInputStream in = new FileInputStream(argv[0]);
            StructDecoder structDecoder = new StructDecoder();
            TableRouter tableRouter = new TableRouter();
            IntProperty port = new IntProperty();
            StringProperty host = new StringProperty();
            StringProperty snProp = new StringProperty();
            StringProperty logProp = new StringProperty();
            // Maps each config section keyword to the object that parses or holds that section's
            // value.
            Hashtable propDesc = new Hashtable();
            propDesc.put("InputFrames", structDecoder);
            propDesc.put("Transmitters", tableRouter);
            propDesc.put("InputSourcePort", port);
            propDesc.put("InputSourceHost", host);
            propDesc.put("SerialNumberFile", snProp);
            propDesc.put("LogFile", logProp);
            Properties3 prop = new Properties3(propDesc);
            // The stream is closed whether or not loading succeeds.
            try { prop.load(in); } finally { in.close(); }

            serialNumFile = snProp.toString();
            // The logger is set up only after the config is loaded, so config errors reach stderr
            // through the catch below.
            new ErrorLogger(logProp.toString(), true, true);
            // The instance is not kept; its constructor starts the transmitters and the receiver.
            new SddTranslator (host.toString(), port.intValue(), structDecoder, tableRouter);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.err.println("\nSee SDD Software Manual for config file syntax");
        }
    } // end of main

} // end of class
