package its.backbone.domain;

/**
 * Thrown when a sensor's offset does not lie inside the data block.
 */
public class BadOffsetException extends Exception {

    public BadOffsetException(String message) {
        super(message);
    }
}
