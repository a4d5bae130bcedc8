/*
 * Holds the transmitters described in the Transmitters config section and routes each decoded
 * table text to them. parse reads TransmitterDescriptions one after another until one signals
 * IOException; startTransmitters starts each in list order. updateTable sends data straight
 * through for tables a transmitter lists as data, once its contents frame has gone out. For tables
 * listed as contents, it stores the text and, once every stored contents text begins with "TABLE",
 * sends the static contents followed by all stored tables as one contents frame.
 */
package its.app.trans;

import its.backbone.sdd.ContentsParserException;
import its.backbone.sdd.SchemaParserException;
import its.util.ErrorLogger;
import its.util.PropertyParser;
import its.util.PropertyParserException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/*
 Transmitters= TransmitterDescription, TransmitterDescription...
*/
public class TableRouter
  implements PropertyParser
{
    Vector transmitters = new Vector();
    /**
     * An IOException from initialize ends the loop, so end of input finishes parsing without an
     * error.
     */
    public void parse(String buf, Hashtable sections)
        throws PropertyParserException
    {
        BufferedReader in = new BufferedReader(new StringReader(buf));
        while (true)
        {
            TransmitterDescription td = new TransmitterDescription();
            try
            {
                td.initialize(in, sections);
            }
            catch (IOException eof)
            {
                break;
            }
            transmitters.addElement(td);
        }
    }
    void startTransmitters()
        throws SchemaParserException, ContentsParserException, IOException
    {
        Enumeration e = transmitters.elements();
        while (e.hasMoreElements()) {
            TransmitterDescription td = (TransmitterDescription)e.nextElement();
            td.startTransmitter();
        }
    }
    void updateTable(String name, String text) {
        Enumeration te = transmitters.elements();
        while (te.hasMoreElements()) {
            TransmitterDescription td = (TransmitterDescription)te.nextElement();
            // Data goes out only after this transmitter's contents frame has been sent. Until
            // then, an update to a table that is only a data table is dropped for this
            // transmitter. A send failure is logged and the other transmitters are still served.
            if ( td.dataTables.containsKey(name) && td.sentContents) {
                try {
                    td.transmitter.transmitData(text);
                } catch (Throwable e) {
                    ErrorLogger.warning(td.name+" transmitter: could not transmit data frame.\n"+e.toString());
                }
                continue;
            }
            if ( td.contentsTables.containsKey(name)) {
                // The latest text replaces any earlier one for that table.
                td.contentsTables.put(name,text);
                Enumeration ce = td.contentsTables.elements();
                boolean finished = true;
                // Readiness is judged only by whether each stored text starts with "TABLE".
                while (ce.hasMoreElements())
                    if (!((String)ce.nextElement()).startsWith("TABLE")) {
                        finished = false;
                        break;
                    }
                // Once ready, each update to a contents table rebuilds and resends the whole
                // contents frame, unless the table is also a data table and the contents have
                // already been sent. Hashtable order decides the order of the tables in the frame.
                if (finished) {
                    StringBuffer sb = new StringBuffer();
                    if (td.staticContents!=null)
                        sb.append(td.staticContents);
                    ce = td.contentsTables.elements();
                    while (ce.hasMoreElements()) {
                        sb.append(ce.nextElement());
                        sb.append("\n");
                    }
                    try {
                        td.transmitter.transmitContents(sb.toString());
                        td.sentContents = true;
                    } catch (Throwable e) {
                        ErrorLogger.warning(td.name+" transmitter: could not transmit contents frame.\n"+e.toString());
                    }
                }
            }
        }
    }
}
