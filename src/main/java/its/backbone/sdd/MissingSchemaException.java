package its.backbone.sdd;

import its.backbone.frame.ItsException;

/**
 * Thrown when a frame that needs a schema is transmitted before any schema.
 */
public class MissingSchemaException extends ItsException {

    public MissingSchemaException() {
        // A fixed message; nothing about the refused frame is carried.
        super("no schema has been transmitted");
    }
}
