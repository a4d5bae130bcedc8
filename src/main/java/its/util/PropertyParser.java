package its.util;

import java.util.Hashtable;

/**
 * Parses the text of one property (or one section) into an object.
 */
public interface PropertyParser {

    /**
     * Parses the given text.
     * @param text the property's text.
     * @param sections the table of every section of the file, its name to its
     *        text, as Properties3.load hands it on: TableRouter's transmitters
     *        read the sections they name (schema, contents) from it.
     */
    void parse(String text, Hashtable sections) throws PropertyParserException;
}
