package its.app.trans;

import its.backbone.sdd.ContentsParserException;
import its.backbone.sdd.SchemaParserException;
import its.backbone.sdd.SddTransmitter;
import its.util.FileUtils;
import its.util.PropertyParserException;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/*
 One transmitter of the [Transmitters] property, ended by a blank line.  Format:<br>
 <b>transmitter Name RequestPort</b><br>
 <b>schema Section</b> the config section that holds the schema<br>
 <b>static_contents Section</b> (optional) a section holding contents sent ahead of the tables<br>
 <b>data_tables Table ...</b> tables whose updates are sent as data frames<br>
 <b>contents_tables Table ...</b> tables whose updates make up the contents
*/
public class TransmitterDescription
{
    String name;
    int port;
    /**
     * Holds the section's text, not its name, as does staticContents.
     */
    String schema;
    String staticContents;
    /**
     * Used as sets of table names: the values are always empty strings.
     */
    Hashtable dataTables = new Hashtable();
    Hashtable contentsTables = new Hashtable();
    boolean sentContents = false;
    SddTransmitter transmitter;

    /*
     Reads one transmitter description.
     @throws EOFException if there is none left.
     @throws PropertyParserException if it cannot be parsed.
    */
    void initialize(BufferedReader in, Hashtable sections)
        throws PropertyParserException, IOException
    {
        String line = in.readLine();
        // Blank lines between descriptions are skipped.
        while (line!=null && line.trim().length()==0)
            line = in.readLine();
        // Tells the caller's loop that no description is left.
        if (line==null)
            throw new EOFException();
        try
        {
            StringTokenizer st = new StringTokenizer(line);
            if (!st.nextToken().equals("transmitter"))
                throw new PropertyParserException(
                "transmitter definition must begin with the word \"transmitter\"\n"+ line);
            name = st.nextToken();
            port = Integer.parseInt(st.nextToken());
            // A blank line or the end of the text ends this description.
            while ((line = in.readLine())!=null && line.trim().length()>0)
            {
                st = new StringTokenizer(line);
                String key = st.nextToken();
                if (key.equals("schema"))
                    schema = getSection(sections, st.nextToken());
                else if (key.equals("static_contents"))
                    staticContents = getSection(sections, st.nextToken());
                else if (key.equals("data_tables") || key.equals("contents_tables"))
                    while (st.hasMoreTokens())
                        (key.equals("data_tables") ? dataTables : contentsTables).put(st.nextToken(), "");
                else
                    throw new PropertyParserException("unknown transmitter entry\n"+ line);
            }
        }
        catch (NoSuchElementException | NumberFormatException e)
        {
            // A missing token or a non-numeric port reports the line that was being read.
            throw new PropertyParserException("incomplete transmitter definition\n"+ line);
        }
        // Only the schema is required; static_contents and both table lists may be left out.
        if (schema==null)
            throw new PropertyParserException("transmitter "+ name+ " has no schema");
    }
    static String getSection(Hashtable sections, String section)
        throws PropertyParserException
    {
        // Checked so an unknown name fails here rather than leaving a null section text.
        if (!sections.containsKey(section))
            throw new PropertyParserException("no section ["+ section+ "]");
        return (String)sections.get(section);
    }
    /*
     Starts the transmitter with the serial number held in
     SddTranslator.serialNumFile and sends the schema.
    */
    void startTransmitter()
        throws SchemaParserException, ContentsParserException, IOException
    {
        // Only the first line of the file is used, trimmed of whitespace.
        String serialNumber = ((String)FileUtils.loadLines(new File(SddTranslator.serialNumFile)).get(0)).trim();
        transmitter = new SddTransmitter(port);
        // Set before the schema is sent, so the schema goes out with this serial number.
        transmitter.setSerialNumbers(serialNumber);
        transmitter.transmitSchema(schema);
    }
}
