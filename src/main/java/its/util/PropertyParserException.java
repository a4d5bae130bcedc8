package its.util;

/**
 * Thrown when the text of a property cannot be parsed.
 */
public class PropertyParserException extends Exception {

    public PropertyParserException(String message) {
        // The message alone explains the error; tests match its text.
        super(message);
    }
}
