package its.backbone.sdd;

import its.backbone.frame.ItsException;

/**
 * This exception is thrown when a schema parsing error occurs.
 */

public class SchemaParserException extends ItsException {

    // Line number where error occurred.
    int m_nLine;

    /**
     * Creates a schema parser exception with the given message.
     */
    public SchemaParserException(String value) {
        super(value);
        m_nLine = 0;
    }

    /**
     * Creates a schema parser exception with the given message and line number.
     */
    public SchemaParserException(int nLine, String value) {
        super(value);
        m_nLine = nLine;
    }

    /**
    *  Returns the message, prefixed with the line number when one is known.
    */
    public String toString() {
        if (m_nLine == 0) {
            return ("SchemaParserException: " + super.getMessage());
        }
        return ("SchemaParserException: (" + m_nLine + ") " + super.getMessage());
    }
}
