package its.backbone.frame;

/**
 * The type of an {@link ItsFrame}: a number that tells receivers what the
 * frame's data holds (for SDD: 10 schema, 11 contents, 1 data, 13 extractor).
 */
public class ItsFrameType {

    private short type;

    /**
     * Creates the frame type with the given number.
     */
    public ItsFrameType(short type) {
        this.type = type;
    }

    /**
     * Returns the type's number.
     */
    public short toShort() {
        return type;
    }
}
