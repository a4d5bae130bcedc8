package its.backbone.sdd;

import its.backbone.frame.ItsException;

/**
 * This exception is thrown when a contents or data parsing error occurs.
 */

public class ContentsParserException extends ItsException {

    // Line number where error occurred.
    int m_nLine;

    /**
     * Creates a contents parser exception with the given message.
     */
    public ContentsParserException(String value) {
        super(value);
        m_nLine = 0;
    }

    /**
     * Creates a contents parser exception with the given message and line number.
     */
    public ContentsParserException(int nLine, String value) {
        super(value);
        m_nLine = nLine;
    }

    /**
    *  Returns the message, prefixed with the line number when one is known.
    */
    public String toString() {
        if (m_nLine == 0) {
            return ("ContentsParserException: " + super.getMessage());
        }
        return ("ContentsParserException: (" + m_nLine + ") " + super.getMessage());
    }
}
