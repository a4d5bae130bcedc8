package its.backbone.domain;

import its.SQL.ContentsData;
import its.SQL.Schema;

import java.util.Hashtable;

/**
 * Abstract base class of the extractors sent in extractor frames: turns the
 * raw data blocks of data frames into rows of the schema's tables.
 * An extractor jar names its DataFactory class (see ReadJar).
 */
public abstract class DataFactory {

    /**
     * Tell whether the contents hold a table of sensor offsets for this factory
     *
     * @return true if getDataOffsetTableName names a contents table to read
     */
    abstract public boolean hasDataOffsetTable();

    /**
     * Get the name of the contents table that gives where each sensor lies in a data block
     *
     * @return the table name
     */
    abstract public String getDataOffsetTableName();

    /**
     * Extract the sensor data of the data blocks
     *
     * @param schema the current schema, whose tables the rows are made for
     * @param offsets the rows of the data offset table
     * @param data the data blocks: one row per block, in the column "data"
     * @return table name to ContentsData of the extracted rows
     * @throws IllegalArgumentException if the tables do not fit or a sensor is unknown
     * @throws BadOffsetException if a sensor does not lie inside a data block
     */
    abstract public Hashtable getExtractionHashtable(Schema schema,
            ContentsData offsets, ContentsData data) throws IllegalArgumentException, BadOffsetException;
}
