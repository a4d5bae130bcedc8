package its.backbone.domain;

/**
 * A block of raw bytes, as carried by one data frame, from which
 * sensor data are read.
 */
public class DataBlock {

    protected byte[] data;

    /**
     * Wraps the given bytes.
     *
     * @param data the raw bytes of the block
     */
    public DataBlock(byte[] data) {
        this.data = data;
    }

    /**
     * Get the length of the block
     *
     * @return the number of bytes in the block
     */
    public int getLength() {
        return data.length;
    }
}
