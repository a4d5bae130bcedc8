package its.backbone.domain.tms;

import its.backbone.domain.BadOffsetException;
import its.backbone.domain.DataBlock;
import its.backbone.domain.SensorData;

/*
 * Abstract base class for TMS sensor data types
 */
public abstract class TmsData extends SensorData {

    /**
     * Incident codes are the values of the 2-bit incident field unpacked by the loop and station
     * readers, so 0 to 3 covers every value it can hold.
     */
    public static final int INCIDENT_NONE = 0;
    public static final int INCIDENT_TENTATIVE = 1;
    public static final int INCIDENT_OCCURRED = 2;
    public static final int INCIDENT_CONTINUING = 3;

    /*
     * Constructor 
     */
    public TmsData(DataBlock dataBlock, int packedsize) throws IllegalArgumentException {
        // The packed size passed here is what checkOffsetBounds uses through getPackedSize to
        // bound the last byte read.
        super(dataBlock, packedsize);
    }

    /*
     * Get the name of the device 
     *
     * @return name of the device
     */
    abstract public String getName();
    /*
     * Get the ITS Timestamp for this data
     *
     * @returns the ITS Timestamp
     */
    abstract public TmsTimestamp getTimestamp();
    /*
     * Check validity of this data (i.e. is this a normal reading from this sensor?)
     *
     * @return true if the data is within valid bounds, false otherwise
     */
    abstract public boolean isValid();
    /*
     * Read packed sensor data from dataBlock and populate Data Object
     * @param Integer dataOffset offset where to start reading the data
     * @throws BadOffsetException Exception thrown if offset is not valid
     */
    abstract protected void read(int dataOffset) throws BadOffsetException;

    /** For any data index offset, check that dataOffset is not starting before
     *  the end of the header or ending after dataBlock
     * @param Integer dataOffset, candidate start to retrieve next piece of data from dataBlock
     * from the position indicated by dataOffset
     * @throws BadOffsetException Exception thrown if offset is not valid
     */
    protected void checkOffsetBounds(int dataOffset)
            throws BadOffsetException {
        // A valid offset must lie past the header and leave room for a whole packed record. For
        // example, with length 100 and packed size 3, offsets from the header size up to 97 pass,
        // and 98 throws.
        if (dataOffset < ((TmsDataBlock) dataBlock).getHeaderSize()) {
            String msg = "Offset " + dataOffset + " < header size";
            throw new BadOffsetException(msg);
        }


        if (dataOffset > (((TmsDataBlock) dataBlock).getLength() - this.getPackedSize())) {
            String msg = "Offset " + dataOffset + " > data block size";
            throw new BadOffsetException(msg);
        }
    }
}
