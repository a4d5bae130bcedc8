package its.backbone.domain.tms;

import its.backbone.domain.BadOffsetException;
import its.backbone.domain.DataBlock;

/*
 * Class for TMS loop detector data
 */
public class TmsLoop extends TmsData {

    /**
     * Serial number and day of week are taken once from the block timestamp, so every sensor read
     * through this object shares them.
     */
    private TmsTimestamp timestamp;
    private String serialnumber = "";
    private String dow = "";

    private int incidentDetect = 0;
    private int nLoops = 0;
    private int scanCount = 0;
    private int flag = 0;
    private int volume = 0;
    private String stringRep = null;

    static final int PACKED_SIZE = 3;
    static final String NAME = "Loop";
    private static final int MAX_SCAN_COUNT = 1200;
    private static final int MAX_VOLUME = 17;

    // Flag values
    public static final int DATA_GOOD = 0;
    public static final int SHORT_PULSE = 1;
    public static final int CHATTER = 2;
    public static final int OUTSIDE_ENVELOPE = 3;
    public static final int DISABLED = 6;
    public static final int BAD_LOOP = 7;

    /*
     * Constructor
     */
    public TmsLoop(DataBlock dataBlock) throws IllegalArgumentException {

        super(dataBlock, PACKED_SIZE);

        timestamp = ((TmsDataBlock) dataBlock).getTimestamp();
        serialnumber = timestamp.getSerialNumber();
        dow = timestamp.getDayOfWeek();

    }

    /*
     * Unpack the loop fields from the raw bytes at dataOffset
     * 
     */
    protected void read(int dataOffset) throws BadOffsetException {

        checkOffsetBounds(dataOffset);

        byte[] data = setRawData(dataOffset);

        // Byte 0 holds the incident code in bits 7-6, the loop count in bits 5-3 and the top 3
        // bits of the 11-bit scan count in bits 2-0. Byte 1 holds the low 8 bits of the scan
        // count.
        incidentDetect = ((data[0] >> 6) & 3);
        nLoops = ((data[0] >> 3) & 7);
        scanCount = ((data[0] & 7) << 8) | (data[1] & 255);
        // The mask after the shift discards the sign bits of the byte. Bits 7-5 give the flag
        // (0-7) and bits 4-0 the volume (0-31).
        flag = (data[2] >> 5) & 7;
        volume = (data[2] & 31);

    }

    /**
     * Process a loop detector 
     * @param Integer dataOffset, offset where to start reading the data
     * @param String LOOP_ID
     * @returns String array with detector data specific for the TMS network
     * @throws IllegalArgumentException Exception thrown if LOOP_ID is null or size is 0
     * @throws BadOffsetException Exception thrown if offset is not valid
     */
    public String[] processSensor(int dataOffset, String id)
            throws IllegalArgumentException, BadOffsetException {

        if (id == null || id.length() == 0) {
            throw new IllegalArgumentException("TmsLoop.processSensor: null or empty sensor id");
        }

        // read overwrites all fields, so one instance is reused for every offset. The getters
        // reflect only the last read.
        read(dataOffset);

        // The column order must match the LOOP_DATA table variables.
        String[] output = new String[7];

        output[0] = id;
        output[1] = serialnumber;
        output[2] = String.valueOf(volume);
        output[3] = String.valueOf(scanCount);
        output[4] = String.valueOf(flag);
        output[5] = String.valueOf(nLoops);
        output[6] = String.valueOf(incidentDetect);

        return output;
    }

    /*
     * Get the ITS Timestamp for this loop detector
     *
     * @returns the ITS Timestamp
     */
    public TmsTimestamp getTimestamp() {
        return timestamp;
    }

    /*
     * Get the incident detection flag
     *
     * @return the incident detection flag
     */
    public int getIncidentDetect() {
        return incidentDetect;
    }

    /*
     * Get the number of loops in a station
     *
     * @return number of loops in a station
     */
    public int getNLoops() {
        return nLoops;
    }

    /*
     * Get the status flag
     *
     * @return the status flag
     */
    public int getFlag() {
        return flag;
    }

    /*
     * Get the scan count
     *
     * @return the scan count
     */
    final public int getScanCount() {
        return scanCount;
    }

    /*
     * Get the raw volume
     *
     * @return the raw volume
     */
    public int getRawVolume() {
        return volume;
    }

    /*
     * Get the occupancy (percent utilization)
     *
     * @return the occupancy (percent utilization)
     */
    public float getOccupancy() {
        // 1200 scans map to 100.0, so 600 gives 50.0. The 11-bit field can reach 2047, above 100,
        // which isValid rejects.
        return (float) scanCount / 12.0f;
    }

    /*
     * Get the volume in vehicles per hour
     *
     * @return the volume in vehicles per hour
     */
    public int getVolume() {
        // Each raw count is scaled by 180, so a raw volume of 17 gives 3060.
        return 3 * 60 * volume;
    }

    /*
     * Get the packed size of a loop data object
     *
     * @return the packed size of the data object
     */
    public int getPackedSize() {
        return PACKED_SIZE;
    }

    /*
     * Get the name of the device
     *
     * @return name of the device
     */
    public String getName() {
        return NAME;
    }

    /*
     * Check validity of loop data (i.e. is this a normal reading?)
     *
     * @return true if the data is within valid bounds, false otherwise
     */
    public boolean isValid() {
        // A loop reading counts only if it has a good flag, values within range and exactly one
        // loop.
        if ((flag == DATA_GOOD) && (scanCount <= MAX_SCAN_COUNT)
                && (volume <= MAX_VOLUME) && (nLoops == 1)) {
            return true;
        } else {
            return false;
        }
    }
}
