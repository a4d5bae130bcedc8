package its.backbone.frame;

/**
 * Thrown when a frame in the stream does not start with the frame magic.
 */
public class BadMagicException extends ItsException {

    /**
     * Creates a BadMagicException with the given message.
     */
    public BadMagicException(String message) {
        super(message);
    }
}
