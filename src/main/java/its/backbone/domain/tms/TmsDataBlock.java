package its.backbone.domain.tms;

import its.backbone.domain.DataBlock;

/*
 * A block of TMS sensor data, as carried by one data frame.
 *
 * The block starts with a header of HEADER_SIZE (4) bytes: the time of the
 * block in seconds since 1970-01-01 00:00:00 UTC, an unsigned integer in
 * network byte order (most significant byte first). The packed sensor data
 * follow the header, each sensor at the offset the contents give for it;
 * the length of the block is the number of bytes in the frame.
 */
public class TmsDataBlock extends DataBlock {

    public static final int HEADER_SIZE = 4;

    private TmsTimestamp timestamp;

    /*
     * Construct a data block over the bytes of a data frame and read its header
     *
     * @throws IllegalArgumentException if the block is shorter than its header
     */
    public TmsDataBlock(byte[] data) throws IllegalArgumentException {

        super(data);

        if (data.length < HEADER_SIZE) {
            throw new IllegalArgumentException("TmsDataBlock: block of " + data.length
                    + " bytes is shorter than its header");
        }

        long seconds = 0;
        for (int i = 0; i < HEADER_SIZE; i++) {
            seconds = (seconds << 8) | (data[i] & 0xff);
        }
        timestamp = new TmsTimestamp(seconds * 1000L);

    }

    /*
     * Get the size of the header
     *
     * @return the number of bytes before the first sensor's data
     */
    public int getHeaderSize() {
        return HEADER_SIZE;
    }

    /*
     * Get the time of the block, read from its header
     *
     * @return the ITS Timestamp
     */
    public TmsTimestamp getTimestamp() {
        return timestamp;
    }
}
