package its.app;

import its.SQL.Contents;
import its.SQL.ContentsData;
import its.SQL.Schema;
import its.SQL.Table;
import its.SQL.Variable;
import its.backbone.sdd.SddReceiver;
import its.util.ErrorLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An SddReceiver that writes what it receives to files in the working directory:
 * schema.sql, contents.txt and extractor.jar hold the latest schema, contents and extractor;
 * data.blob the raw data frames; TABLE.txt (data frame text) or TABLE.sql (INSERT statements)
 * each extracted table. Each data frame overwrites its data files or is appended to them.
 */
public class SddAutoExtractReceiver extends SddReceiver {

    private boolean schemaFiles, contentsFiles, extractorFiles, blobFiles, extractedFiles, sqlFiles;
    private boolean append;
    /**
     * Last schema received; toInserts takes each table's columns from it.
     */
    private Schema schema = null;

    /** The directory the files are written in. */
    File directory = new File(".");

/**
 * Creates a receiver connected to the given server that writes the kinds whose flag is set.
 */
    public SddAutoExtractReceiver(String host, int port, boolean schema, boolean contents,
        boolean extractor, boolean blob, boolean extracted, boolean sql, boolean append) throws IOException {
        super(host, port);
        schemaFiles = schema;
        contentsFiles = contents;
        extractorFiles = extractor;
        blobFiles = blob;
        extractedFiles = extracted;
        sqlFiles = sql;
        this.append = append;
    }

    public void schemaReceived(Schema schema, String serialNum) {
        this.schema = schema;
        // Schema, contents and extractor files are always overwritten; only the data kinds follow
        // the append flag.
        if (schemaFiles) write("schema.sql", schema.toSql().getBytes(), false);
    }

    public void contentsReceived(Contents contents, String serialNum) {
        if (contentsFiles) write("contents.txt", contents.getString().getBytes(), false);
    }

    public void extractorReceived(byte[] extractor, String serialNum) {
        if (extractorFiles) write("extractor.jar", extractor, false);
    }

    public void dataReceived(byte[] data, String serialNum) {
        if (blobFiles) write("data.blob", data, append);
    }

    public void extractedDataReceived(Hashtable ht, String serialNum) {
        Enumeration enumeration = ht.keys();
        while (enumeration.hasMoreElements()) {
            String tableName = (String)enumeration.nextElement();
            ContentsData cd = (ContentsData)ht.get(tableName);
            // Files are named by the table name as received, which may hold spaces, e.g. "LOT
            // DATA.txt".
            if (extractedFiles) write(tableName + ".txt", cd.toString(tableName).getBytes(), append);
            if (sqlFiles) write(tableName + ".sql", toInserts(tableName, cd).getBytes(), append);
        }
    }

    /**
     * One INSERT statement per row, with the table's columns (in schema order) that the data holds.
     */
    private String toInserts(String tableName, ContentsData cd) {
        Vector variables = schema.getTable(tableName).getVariableVector();
        Vector columns = new Vector();
        // Keeps schema order and drops schema columns the data lacks, so the name and value lists
        // line up.
        for (int i = 0; i < variables.size(); i++) {
            Variable v = (Variable)variables.elementAt(i);
            if (cd.hasColumn(v.getName())) columns.addElement(v);
        }
        StringBuffer sb = new StringBuffer();
        // Reads from the first row whatever the cursor's position.
        cd.resetRowIndex();
        while (cd.next()) {
            StringBuffer names = new StringBuffer();
            StringBuffer values = new StringBuffer();
            for (int i = 0; i < columns.size(); i++) {
                Variable v = (Variable)columns.elementAt(i);
                String sep = (i == 0) ? "" : ", ";
                names.append(sep).append(Table.sqlName(v.getName()));
                values.append(sep).append(ContentsData.toLiteral(v, cd.getItem(v.getName())));
            }
            // No rows give an empty string, so an empty file is written or nothing is appended.
            sb.append("INSERT INTO ").append(Table.sqlName(tableName)).append(" (").append(names)
              .append(") VALUES (").append(values).append(");\n");
        }
        return sb.toString();
    }

    private void write(String name, byte[] bytes, boolean append) {
        // A failed write is only logged, so the other files of the same frame are still written.
        try (FileOutputStream fos = new FileOutputStream(new File(directory, name), append)) {
            fos.write(bytes);
        } catch (IOException e) {
            ErrorLogger.warning("SddAutoExtractReceiver could not write " + name + ": " + e);
        }
    }
}
