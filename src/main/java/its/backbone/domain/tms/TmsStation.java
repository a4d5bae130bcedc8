package its.backbone.domain.tms;

import its.backbone.domain.BadOffsetException;
import its.backbone.domain.DataBlock;

/*
 * Class for TMS detector station data
 */
public class TmsStation extends TmsData {

    private TmsTimestamp timestamp;
    private String serialnumber = "";
    private String dow = "";

    /**
     * These fields are public, but read replaces them on every call.
     */
    public int incidentDetect = 0;
    public int nLoops = 0;
    public int scanCount = 0;
    public int flag = 0;
    public int volume = 0;
    static final int PACKED_SIZE = 3;
    static final String NAME = "Station";

    // Station flag value
    public static final int DATA_USABLE = 1;
    private String stringRep;
    // Maximums
    public static final int MAX_LOOPS = 7;
    public static final int MAX_SCAN_COUNT = 1200;
    public static final int MAX_VOLUME = 119;

    /*
     * Constructor
     */
    public TmsStation(DataBlock dataBlock) throws IllegalArgumentException {

        super(dataBlock, PACKED_SIZE);

        timestamp = ((TmsDataBlock) dataBlock).getTimestamp();
        serialnumber = timestamp.getSerialNumber();
        dow = timestamp.getDayOfWeek();

    }

    protected void read(int dataOffset)
            throws BadOffsetException {

        checkOffsetBounds(dataOffset);

        byte[] data = setRawData(dataOffset);

        // Bit layout of bytes 0 and 1 is the same as for a loop.
        incidentDetect = ((data[0] >> 6) & 3);
        nLoops = ((data[0] >> 3) & 7);
        scanCount = ((data[0] & 7) << 8) | (rawData[1] & 255);
        // A station has a single usable bit (bit 7) instead of a 3-bit flag, which leaves 7 bits
        // of volume (0-127).
        flag = (data[2] >> 7) & 1;
        volume = (data[2] & 127);

    }

    /**
     * Process a detector station 
     * @param Integer dataOffset, offset where to start reading the data
     * @param String SENSOR_ID
     * @returns String array with detector data specific for the TMS network
     * @throws IllegalArgumentException Exception thrown if SENSOR_ID is null or size is 0
     * @throws BadOffsetException Exception thrown if offset is not valid
     */
    public String[] processSensor(int dataOffset, String id)
            throws IllegalArgumentException, BadOffsetException {

        if (id == null || id.length() == 0) {
            throw new IllegalArgumentException("TmsLoop.processSensor: null or empty sensor id");
        }

        read(dataOffset);

        // The column order must match the STATION_DATA table variables.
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
     * Get the ITS Timestamp for this station
     *
     * @return the ITS Timestamp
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
     * Get the number of loops at the station
     *
     * @return the number of loops at the station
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
    public int getScanCount() {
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
        return (float) scanCount / 12.0f;
    }

    /*
     * Get the volume in vehicles per hour
     *
     * @return the volume in vehicles per hour
     */
    public int getVolume() {
        // A zero loop count would divide by zero, so it reports no volume.
        if (nLoops == 0) {
            return 0;
        }

        // Integer math truncates. Raw 30 over 3 loops gives 1800, and raw 31 over 3 loops gives
        // 1860.
        return 3 * 60 * volume / nLoops;
    }

    /*
     * Get the packed size of a station data object
     *
     * @return the packed size of the data object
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
     * Check validity of station data (i.e. is this a normal reading?)
     *
     * @return true if the data is within valid bounds, false otherwise
     */
    public boolean isValid() {
        // Volume may reach 127 in the field but only 119 is accepted. nLoops can never exceed 7
        // from 3 bits.
        if (flag == DATA_USABLE
                && scanCount <= MAX_SCAN_COUNT
                && volume <= MAX_VOLUME
                && nLoops <= MAX_LOOPS) {
            return true;
        } else {
            return false;
        }
    }
}
