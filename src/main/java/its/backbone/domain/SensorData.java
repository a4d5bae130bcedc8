package its.backbone.domain;

/**
 * Abstract base class for the data of one sensor, packed in
 * a fixed number of bytes somewhere in a data block.
 */
public abstract class SensorData {

    protected DataBlock dataBlock;
    protected byte[] rawData;

    /**
     * Constructor
     *
     * @param dataBlock the block the sensor data are read from
     * @param packedSize the number of bytes one sensor takes in the block
     */
    public SensorData(DataBlock dataBlock, int packedSize) {
        this.dataBlock = dataBlock;
        rawData = new byte[packedSize];
    }

    /**
     * Copy the packed bytes of one sensor from the data block into rawData
     *
     * @param offset where the sensor's bytes start in the data block
     * @return rawData
     */
    protected byte[] setRawData(int offset) {
        System.arraycopy(dataBlock.data, offset, rawData, 0, rawData.length);
        return rawData;
    }

    /**
     * Get the packed size of the sensor data
     *
     * @return the number of bytes one sensor takes in the block
     */
    abstract public int getPackedSize();
}
