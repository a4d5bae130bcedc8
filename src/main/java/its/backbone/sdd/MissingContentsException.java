package its.backbone.sdd;

import its.backbone.frame.ItsException;

/**
 * Thrown when a data frame is transmitted before any contents.
 */
public class MissingContentsException extends ItsException {

    public MissingContentsException() {
        // A fixed message; the exception carries no other detail.
        super("no contents have been transmitted");
    }
}
