/*
 * Turns stored TMS data blobs into rows for three sensor tables. Each row of data holds one blob,
 * which is wrapped in a TmsDataBlock, and every row of cd is matched against it. Each cd row sends
 * its offset and id to the loop, speed trap or station reader for its type. The resulting string
 * rows are gathered per type and returned as ContentsData keyed by schema table name.
 */
package its.backbone.domain.tms;

import its.SQL.ContentsData;
import its.SQL.Schema;
import its.SQL.Table;
import its.backbone.domain.BadOffsetException;
import its.backbone.domain.DataFactory;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

public class TmsDataFactory extends DataFactory implements Serializable {

    // Names of sensor types 
    private static final String LOOP = "loop";
    /**
     * SENSOR_TYPE values must equal one of these strings exactly; any other value aborts the whole
     * extraction.
     */
    private static final String TRAP = "speed trap";
    private static final String STATION = "station";

    public boolean hasDataOffsetTable() {

        return true;

    }

    public String getDataOffsetTableName() {

        return "LOOPS";

    }

    /**
     * Checks only that the columns exist; a non-numeric DATA_OFFSET value surfaces later as a
     * NumberFormatException in the extraction loop.
     */
    private void validateContentsData(ContentsData cd) throws IllegalArgumentException {

        if (cd == null) {
            throw new IllegalArgumentException("TmsDataFactory.validateContentsData: null cd");
        }

        if (cd.hasColumn("LOOP_ID") == false) {
            throw new IllegalArgumentException("TmsDataFactory.validateContentsData: column name does not exist");
        }

        if (cd.hasColumn("SENSOR_TYPE") == false) {
            throw new IllegalArgumentException("TmsDataFactory.validateContentsData: column type does not exist");
        }

        if (cd.hasColumn("DATA_OFFSET") == false) {
            throw new IllegalArgumentException("TmsDataFactory.validateContentsData: column offset does not exist");
        }

    }

    public synchronized Hashtable getExtractionHashtable(Schema schema,
            ContentsData cd, ContentsData data) throws IllegalArgumentException, BadOffsetException {

        validateContentsData(cd);

        if (data == null || data.getNumberOfRows() == 0) {
            throw new IllegalArgumentException("TmsDataFactory.processDataBlock: null or empty data");
        }

        if (data.hasColumn("data") == false) {
            throw new IllegalArgumentException("TmsDataFactory.processDataBlock: no 'data' column detected");
        }

        if (schema == null) {
            throw new IllegalArgumentException("TmsDataFactory.processDataBlock: null schema");
        }

        cd.resetRowIndex();
        data.resetRowIndex();

        Vector loops = new Vector();
        Vector traps = new Vector();
        Vector stations = new Vector();

        // Extract data
        while (data.next()) {
            byte[] datablob = (byte[]) data.getItem("data");
            TmsDataBlock dataBlock = new TmsDataBlock(datablob);

            // The three readers share one block; each processSensor call reads again at its own
            // offset and returns a new array, so one reader serves every sensor of its type.
            TmsLoop loop = new TmsLoop(dataBlock);
            TmsTrap trap = new TmsTrap(dataBlock);
            TmsStation station = new TmsStation(dataBlock);

            // Rewinds cd for each blob so every blob is matched against every sensor row, e.g. 2
            // blobs and 5 sensor rows give 10 rows in total.
            cd.resetRowIndex();
            while (cd.next()) {
                String loopId = (String) cd.getItem("LOOP_ID");
                String type = (String) cd.getItem("SENSOR_TYPE");
                // read checks this offset and throws BadOffsetException if it falls inside the
                // header or the packed size would run past the block end.
                int offset = Integer.parseInt((String) cd.getItem("DATA_OFFSET"));

                if (type.equals(LOOP)) {
                    loops.addElement(loop.processSensor(offset, loopId));
                } else if (type.equals(TRAP)) {
                    traps.addElement(trap.processSensor(offset, loopId));
                } else if (type.equals(STATION)) {
                    stations.addElement(station.processSensor(offset, loopId));
                } else {
                    throw new IllegalArgumentException(
                            "TmsDataFactory.getExtractionHashtable: unknown sensor type " + type);
                }
            }
        }

        // All three tables are put even when their vectors are empty.
        Hashtable results = new Hashtable();
        Table table = schema.getTable("LOOP_DATA");
        results.put(table.getName(), new ContentsData(table.getVariableVector(), loops));
        table = schema.getTable("SPEED_TRAP_DATA");
        results.put(table.getName(), new ContentsData(table.getVariableVector(), traps));
        table = schema.getTable("STATION_DATA");
        results.put(table.getName(), new ContentsData(table.getVariableVector(), stations));

        return results;

    }
}
