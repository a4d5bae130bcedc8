package its.util;

import java.util.Hashtable;

/**
 * Parses the text of one property (or one section) into an object.
 */
public interface PropertyParser {

    /**
     * Parses the given text.
     * @param text the property's text.
     * @param delimit the delimiters in force, as the caller keeps them.
     */
    void parse(String text, Hashtable delimit) throws PropertyParserException;
}
