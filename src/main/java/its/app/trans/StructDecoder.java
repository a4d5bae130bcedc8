package its.app.trans;

import its.util.PropertyParser;
import its.util.PropertyParserException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Hashtable;

/*
 InputFrames= StructDescription, StructDescription...
 (one struct per frame type, separated by blank lines)
*/
public class StructDecoder
  implements PropertyParser
{
    /**
     * Frame type, boxed as Integer, to its struct; a later struct of the same type replaces the
     * earlier one.
     */
    Hashtable structs = new Hashtable();
    public void parse(String buf, Hashtable sections)
        throws PropertyParserException
    {
        BufferedReader in = new BufferedReader(new StringReader(buf));
        while (true)
        {
            StructDescription sd = new StructDescription();
            try
            {
                // Any IOException, including the one initialize throws when no struct is left,
                // ends parsing.
                sd.initialize(in, sections);
            }
            catch (IOException eof)
            {
                break;
            }
            structs.put(new Integer(sd.frameType), sd);
        }
    }
    StructDescription getStruct(short type)
        throws StructTypeUnknownException
    {
        StructDescription sd = (StructDescription)structs.get(new Integer(type));
        if (sd==null)
            throw new StructTypeUnknownException();
        return sd;
    }
    /*
     Returns the name of the table that frames of this type update.
    */
    String getTableName(short type)
        throws StructTypeUnknownException
    {
        return getStruct(type).tableName;
    }
    /*
     Decodes the frame's bytes into a table update.
     @throws StructDataInvalidException if the frame is too short for one struct.
    */
    String decode(short type, byte[] data)
        throws StructTypeUnknownException, StructDataInvalidException
    {
        StructDescription sd = getStruct(type);
        // The frame needs the header bytes plus one whole struct; shorter ones, like a 3-byte
        // frame 21, are refused.
        if (data.length < sd.skipHeader + sd.structLength)
            throw new StructDataInvalidException(data.length+ " bytes, the struct needs "+ (sd.skipHeader + sd.structLength));
        return sd.decode(data);
    }
}
