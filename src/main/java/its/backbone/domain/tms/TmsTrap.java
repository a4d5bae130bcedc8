package its.backbone.domain.tms;

import its.backbone.domain.BadOffsetException;
import its.backbone.domain.DataBlock;

/*
 * Class for TMS speed trap data
 */
public class TmsTrap extends TmsData {

    private TmsTimestamp timestamp = null;
    private String serialnumber = "";
    private String dow = "";

    private int flags1 = 0;
    private int flags2 = 0;
    private int bin1 = 0;
    private int bin2 = 0;
    private int bin3 = 0;
    private int bin4 = 0;
    private float avgSpeed = 0.0f;
    private float avgLength = 0.0f;

    static final int PACKED_SIZE = 6;
    static final String NAME = "Speed Trap";

    private String stringRep;

    // if this bit is set, the detector is disabled and no data is available
    public static final int FLAG1_DISABLED = 0x80;
    // if this bit is set, there are at least two vehicles on the trap, so the data may be erroneous
    public static final int FLAG1_TWO_VEHICLES = 0x40;
    // if this bit is set, the detector lost track of a vehicle and the speed field is bogus
    public static final int FLAG1_LOST_VEHICLE = 0x20;
    // if this bit is set, the scan count and volume are incompatible and the occupancy is bogus
    public static final int FLAG1_BAD_OCC_RATIO = 0x10;
    // if this bit is set, the speed was less than the minimum configured level and the speed field is bogus
    public static final int FLAG1_MIN_SPEED = 0x08;
    // if this bit is set, the speed was higher than the maximum configured level and the speed field is bogus
    public static final int FLAG1_MAX_SPEED = 0x04;
    // if this bit is set, the length was less than the minimum configured level and the length field is bogus
    public static final int FLAG1_MIN_LENGTH = 0x02;
    // if this bit is set, the length was higher than the maximum configured level and the length field is bogus
    public static final int FLAG1_MAX_LENGTH = 0x01;
    // if this bit is set, data was received from the detector within the timeout period configured
    public static final int FLAG2_DATA_RECEIVED = 0x08;
    /**
     * Bits 2 and 3 of byte 1 carry the top two bits of the 10-bit length.
     */
    private static final int MASK_BITS_23 = 0x0C;

    /*
     * Construct a speed trap reader over the given data block
     *
     * @param dataBlock the data block to extract the object from
     */
    public TmsTrap(DataBlock dataBlock) throws IllegalArgumentException {

        super(dataBlock, PACKED_SIZE);

        timestamp = ((TmsDataBlock) dataBlock).getTimestamp();
        serialnumber = timestamp.getSerialNumber();
        dow = timestamp.getDayOfWeek();
    }

    /*
     * TMS gives speed traps 6 bytes 
     * format: first byte is 8-bit flags field
     * next byte is flags in bits 4 - 7, high-bits of length in bits 2 & 3, high-bits of speed in bits 0 & 1
     * next byte is low-bits of speed in bits 0 - 7
     * next byte is low-bits of length in bits 0 - 7
     * next byte is bin 4 in bits 5 - 7, bin 1 in bits 0 - 4
     * next byte is bin 2 in bits 4 - 7, bin 3 in bits 0 - 3
     */
    protected void read(int dataOffset) throws BadOffsetException {

        checkOffsetBounds(dataOffset);

        byte[] data = setRawData(dataOffset);

        // The 0xff mask keeps flags1 in 0-255 rather than a negative value from the signed byte.
        flags1 = data[0] & 0xff;
        flags2 = (data[1] >> 4) & 0xf;
        // Speed and length are 10-bit values in tenths (0-102.3). With byte 1 = 0x01 and byte 2 =
        // 0x2C, the speed is 256 + 44 = 300, which gives 30.0.
        int tempSpeed = ((data[1] & 3) << 8) | (data[2] & 255);
        avgSpeed = (float) tempSpeed / 10.0f;
        // A left shift of 6 moves bits 2-3 to bits 8-9. With byte 1 = 0x04 and byte 3 = 0x10, the
        // length is 256 + 16 = 272, which gives 27.2.
        int tempLength = ((data[1] & MASK_BITS_23) << 6) | (data[3] & 255);
        avgLength = (float) tempLength / 10.0f;
        // Bin widths differ: bin1 is 5 bits (0-31), bin2 and bin3 are 4 bits (0-15), and bin4 is 3
        // bits (0-7).
        bin1 = data[4] & 0x1f;
        bin2 = (data[5] >> 4) & 0x0f;
        bin3 = data[5] & 0x0f;
        bin4 = (data[4] >> 5) & 0x07;

    }

    /**
     * Process a speed trap station
     * @param Integer dataOffset, offset where to start reading the data
     * @param String SENSOR_ID, for example T050500
     * @returns String array with detector data specific for the TMS network
     * @throws IllegalArgumentException Exception thrown if SENSOR_ID is null or size is 0
     * @throws BadOffsetException Exception thrown if offset is not valid
     */
    public String[] processSensor(int dataOffset, String id)
            throws IllegalArgumentException, BadOffsetException {

        if (id == null || id.length() == 0) {
            throw new IllegalArgumentException("TmsTrap.processSensor: null or empty sensor id");
        }

        read(dataOffset);

        // The column order must match the SPEED_TRAP_DATA table variables.
        String[] output = new String[10];

        output[0] = id;
        output[1] = serialnumber;
        output[2] = String.valueOf(avgSpeed);
        output[3] = String.valueOf(avgLength);
        output[4] = String.valueOf(flags1);
        output[5] = String.valueOf(flags2);
        output[6] = String.valueOf(bin1);
        output[7] = String.valueOf(bin2);
        output[8] = String.valueOf(bin3);
        output[9] = String.valueOf(bin4);

        return output;

    }

    /*
     * Get the ITS Timestamp for this trap
     *
     * @return the ITS Timestamp
     */
    public TmsTimestamp getTimestamp() {
        return timestamp;
    }

    /*
     * Get flags 1
     *
     * @return the flags 1 value
     */
    public int getFlags1() {
        return flags1;
    }

    /*
     * Get flags 2
     *
     * @return the flags 2 value
     */
    public int getFlags2() {
        return flags2;
    }

    /*
     * Get traffic bin 1
     *
     * @return the traffic bin 1 value
     */
    public int getBin1() {
        return bin1;
    }

    /*
     * Get traffic bin 2
     *
     * @return the traffic bin 2 value
     */
    public int getBin2() {
        return bin2;
    }

    /*
     * Get traffic bin 3
     *
     * @return the traffic bin 3 value
     */
    public int getBin3() {
        return bin3;
    }

    /*
     * Get traffic bin 4
     *
     * @return the traffic bin 4 value
     */
    public int getBin4() {
        return bin4;
    }

    /*
     * Get the average speed measured by this speed trap
     *
     * @return the average speed
     */
    public float getAvgSpeed() {
        return avgSpeed;
    }

    /*
     * Get the average length measured by this speed trap
     *
     * @return the average length
     */
    public float getAvgLength() {
        return avgLength;
    }

    /*
     * Get the packed size of a speed trap data object
     *
     * @return the packed size of the object
     */
    public int getPackedSize() {
        return PACKED_SIZE;
    }

    /*
     * Get the name of the device
     *
     * @return the name of the device
     */
    public String getName() {
        return NAME;
    }

    /*
     * Check validity of speed data (i.e. is this a normal reading?)
     *
     * @return true if the data is within valid bounds, false otherwise
     */
    public boolean isValid() {
        // Any flags1 bit, including the ones that mark only speed or length as bogus, rejects the
        // reading. FLAG2_DATA_RECEIVED is bit 7 of byte 1, since flags2 is its upper nibble.
        if (flags1 == 0 && (flags2 & FLAG2_DATA_RECEIVED) != 0) {
            return true;
        } else {
            return false;
        }
    }
}
