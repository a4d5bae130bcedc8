package its.backbone.domain;

import its.SQL.ContentsData;
import its.SQL.Schema;

import java.util.Hashtable;

/**
 * Binds the DataFactory of an extractor frame to the schema it was sent for.
 */
public class Extractor {

    private Schema schema;
    private DataFactory factory;

    /**
     * Constructor
     *
     * @param schema the current schema
     * @param factory the factory loaded from the extractor jar
     */
    public Extractor(Schema schema, DataFactory factory) {
        this.schema = schema;
        this.factory = factory;
    }

    /**
     * @see DataFactory#hasDataOffsetTable
     */
    public boolean hasDataOffsetTable() {
        return factory.hasDataOffsetTable();
    }

    /**
     * @see DataFactory#getDataOffsetTableName
     */
    public String getDataOffsetTableName() {
        return factory.getDataOffsetTableName();
    }

    /**
     * Extract the sensor data of the data blocks for the schema
     *
     * @see DataFactory#getExtractionHashtable
     */
    public Hashtable getExtractionHashtable(ContentsData offsets, ContentsData data)
            throws IllegalArgumentException, BadOffsetException {
        return factory.getExtractionHashtable(schema, offsets, data);
    }
}
