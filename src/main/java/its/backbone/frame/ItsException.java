package its.backbone.frame;

/**
 * The exception thrown when anything in the ITS frame stream fails.
 */
public class ItsException extends Exception {

    /**
     * Creates an ItsException with the given message.
     */
    public ItsException(String message) {
        super(message);
    }
}
