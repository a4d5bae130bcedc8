/*
 * Parses property text as a decimal int and keeps the raw text for toString.
 */
package its.util;

import java.util.Hashtable;

public class IntProperty implements PropertyParser {
    String s;
    int i;

    public void parse(String text, Hashtable sections) throws PropertyParserException {
        // The text is stored before parsing, so after a failure toString shows the rejected text
        // while intValue keeps its earlier value.
        s = text;
        try {
            i = Integer.parseInt(s);
        }
        catch (NumberFormatException e) {
            throw new PropertyParserException(s+" is not an integer");
        }
    }

    public String toString() {
        return s;
    }
    
    public int intValue() {
        return i;
    }

}
