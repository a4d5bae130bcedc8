/*
 * Runs a three-hop chain on loopback: an SddTransmitter that already holds schema, contents and
 * data under serial number 7, an SddOperator that reads from it and serves the frames again on a
 * second port, and a RecordingReceiver attached to the operator. The test checks that all three
 * reach the far end intact, including a string with a doubled quote and a NULL.
 */
package its.backbone.sdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import its.SQL.Contents;
import its.SQL.ContentsData;
import its.SQL.Schema;

import java.lang.reflect.Field;
import java.util.Hashtable;

import org.junit.Test;

public class SddOperatorTest {

    @Test
    public void reservesSchemaContentsAndData() throws Exception {
        // LOT_DATA has a composite key and two foreign keys, one to LOT's key and one to its
        // UNIQUE NAME column, so the forwarded schema carries both column and table constraints.
        String schema = "CREATE SCHEMA CREATE TABLE LOT (ID SMALLINT NOT NULL PRIMARY KEY, NAME CHAR(20) UNIQUE, "
            + "PRICE NUMERIC(8,2) DEFAULT 0, RATE FLOAT(10), W DOUBLE PRECISION) "
            + "CREATE TABLE LOT_DATA (ID SMALLINT NOT NULL, T CHAR(17), ADVICE CHAR(20), "
            + "PRIMARY KEY (ID, T), FOREIGN KEY (ID) REFERENCES LOT, FOREIGN KEY (ADVICE) REFERENCES LOT (NAME))";
        String contents = "TABLE LOT COLUMN (ID, NAME, PRICE) 1, 'Mercer', DEFAULT; 2, 'Fifth', 2.5;";
        int upPort = RecordingReceiver.freePort();
        SddTransmitter up = new SddTransmitter(upPort);
        up.setSerialNumbers("7");
        // Parsed locally only to get the expected toSql text.
        Schema sent = new Parser().parseSchema(schema);
        up.transmitSchema(schema);
        up.transmitContents(contents);
        up.transmitData("TABLE LOT_DATA COLUMN (ID, T, ADVICE) 1, '1', 'It''s'; 2, '2', NULL;");
        int port = RecordingReceiver.freePort();
        // The operator reads from upPort and serves on port.
        SddOperator op = new SddOperator(port, "127.0.0.1", upPort) { };
        op.start();
        RecordingReceiver r = new RecordingReceiver(port);
        try {
            assertEquals(sent.toSql(), ((Schema) r.next("schema 7")).toSql());
            // The contents text arrives unchanged, character for character.
            assertEquals(contents, ((Contents) r.next("contents 7")).getString());
            ContentsData cd = (ContentsData) ((Hashtable) r.next("data 7")).get("LOT_DATA");
            assertTrue(r.text, r.text.contains("'It''s'") && r.text.contains("NULL;"));
            assertEquals(2, cd.getNumberOfRows());
            cd.next();
            assertEquals("It''s", cd.getItem("advice"));
            cd.next();
            // Item indexes count from 0, so item 1 is T and item 2 is ADVICE.
            assertEquals("2", cd.getItem(1));
            assertEquals("NULL", cd.getItem(2));
        } finally {
            // The receiver closes first so that it does not keep reconnecting to an operator that
            // is closing; the operator's own downstream transmitter is stopped through its private
            // field.
            r.close();
            op.close();
            up.stop();
            Field f = SddOperator.class.getDeclaredField("transmitter");
            f.setAccessible(true);
            ((SddTransmitter) f.get(op)).stop();
        }
    }
}
