/*
 * Parses one field line of a frame definition, "name type length", into a name, a numeric type
 * code from the static keyword table, and a byte length that is checked against the type. For enum
 * fields it also holds the value-to-label map, which StructDescription fills as it reads the
 * indented lines below the field. StructDescription reads these package-private fields directly
 * while decoding.
 */
package its.app.trans;

import its.util.PropertyParserException;

import java.util.Hashtable;
import java.util.StringTokenizer;

/*
Parses and holds structure field descriptions.
*/
public class FieldDescription
{
    String name;
    int length;
    int type;
    /**
     * Maps an Integer value to its single-quoted label; it stays null until the first putEnum.
     */
    Hashtable enums;

    final static int STRING = 0, INT = 1, UINT = 2, FLOAT = 3, DOUBLE = 4;
    final static int SKIP = 5, ENUM = 6, TIMESTAMP = 7, TIME_T = 8, PSTRING = 9;
    /*
     Create a field description for the field represented
     by the line.  Format is:<br>
     <b>FieldName FieldType FieldLength</b><br>
     @param String line
     @throws PropertyParserException if line cannot be parsed.
    */
    FieldDescription(String line)
        throws PropertyParserException
    {
        StringTokenizer st = new StringTokenizer(line);
        try
        {
            name = st.nextToken();
            // An unknown type keyword makes lookup return null and the cast unboxing fail. That
            // failure, a missing token or a non-numeric length all end up as the same "invalid
            // field definition" exception. Extra tokens are ignored.
            type = ((Integer)lookup.get(st.nextToken())).intValue();
            length = Integer.parseInt(st.nextToken());
        }
        catch (Exception e)
        {
            throw new PropertyParserException("invalid field definition\n" + line);
        }
        // Length rules: int 1 to 4 bytes; enum and pstring 1, 2 or 4 (the size of the value or the
        // length prefix); float 4; double 8; timestamp 0, since it reads no bytes; time_t 4.
        // string, uint and skip only need a non-negative length. && binds tighter than ||, so each
        // type pairs with its own test.
        if (type==INT && (length<1 || length>4) ||
            type==ENUM && (length!=1 && length!=2 && length!=4) ||
            type==FLOAT && length!=4 ||
            type==DOUBLE && length!=8 ||
            type==TIMESTAMP && length!=0 ||
            type==TIME_T && length!=4 ||
            type==PSTRING && (length!=1 && length!=2 && length!=4) ||
            length<0)
            throw new PropertyParserException("illegal field length\n" + line);
    }
    public String toString()
    {
        return name+ ", "+ type+ ", "+ enums;
    }
    void putEnum(int i, String name)
        throws PropertyParserException
    {
        if (enums==null)
            enums = new Hashtable();
        Integer key = new Integer(i);
        // A repeated value is rejected with its label and value as the message; the same label
        // under different values is allowed.
        if (enums.containsKey(key))
            throw new PropertyParserException(name+ "="+ i);
        enums.put(key, name);
    }
    static Hashtable lookup;
    static
    {
        lookup = new Hashtable();
        lookup.put("string", new Integer(STRING));
        lookup.put("int", new Integer(INT));
        lookup.put("uint", new Integer(UINT));
        lookup.put("float", new Integer(FLOAT));
        lookup.put("double", new Integer(DOUBLE));
        lookup.put("skip", new Integer(SKIP));
        lookup.put("enum", new Integer(ENUM));
        lookup.put("timestamp", new Integer(TIMESTAMP));
        lookup.put("time_t", new Integer(TIME_T));
        lookup.put("pstring", new Integer(PSTRING));
    }
}
