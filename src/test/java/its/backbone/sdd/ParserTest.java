/*
 * Exercises Parser in both of its jobs: turning CREATE SCHEMA text into a Schema of Tables and
 * Variables, and turning TABLE ... COLUMN rows into Contents that are read back as ContentsData.
 * The tests check type codes, sizes and constraints, how table and column names are matched and
 * cased, the bookkeeping for foreign keys, and that toSql output parses back to the same text. The
 * error tests feed text that breaks on a known line and match the start of the exception text,
 * including that line number. A Parser keeps the schema it last parsed, so parseContents without a
 * schema argument checks rows against it.
 */
package its.backbone.sdd;

import static org.junit.Assert.*;

import its.SQL.Contents;
import its.SQL.ContentsData;
import its.SQL.ForeignData;
import its.SQL.Schema;
import its.SQL.Table;
import its.SQL.Variable;
import its.app.DemoTransmitter;
import its.backbone.frame.ItsException;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.Test;

public class ParserTest {

    /**
     * Nineteen columns, a to s, one per letter, covering the type spellings under test with and
     * without a size; only the last three carry column constraints, so the loop below can pick
     * them out by index 16 to 18.
     */
    static final String TYPES =
        "create schema create table t (a char, b character, c char(10), d character(5), e bit,"
        + " f bit(8), g numeric(8,2), h decimal(6), i dec, j integer, k int, l smallint,"
        + " m float(10), n real, o double precision, p float,"
        + " q smallint default 5 not null unique, r char(3) default 'x', s int default null primary key)";

    static final String KEYS =
        "CREATE SCHEMA\n"
        + "CREATE TABLE a.b.\"Master\" (K1 INT, K2 CHAR(4), U SMALLINT UNIQUE, PRIMARY KEY (K1, K2))\n"
        + "CREATE TABLE s.detail (\"ID\" INT NOT NULL, x2 CHAR(4), y SMALLINT,\n"
        + " FOREIGN KEY (\"ID\", x2) REFERENCES a.b.Master,\n"
        + " FOREIGN KEY (y) REFERENCES \"A.B.MASTER\" (u), UNIQUE (z), z NUMERIC(5,2))";

    /**
     * Reads the first columns items of the current row as strings; the caller must already have
     * moved onto a row with next().
     */
    private static String[] row(ContentsData cd, int columns) {
        String[] items = new String[columns];
        for (int i = 0; i < items.length; i++)
            items[i] = cd.getItem(i).toString();
        return items;
    }

    /**
     * Reads a private static String field of DemoTransmitter by reflection, so the test parses
     * exactly the text the demo sends.
     */
    private static String demo(String name) throws Exception {
        Field field = DemoTransmitter.class.getDeclaredField(name);
        field.setAccessible(true);
        return (String)field.get(null);
    }

    @Test
    public void demoTransmitterSchemaContentsAndDataFrame() throws Exception {
        Parser parser = new Parser();
        Schema schema = parser.parseSchema(demo("strSchema"));
        Table lot = schema.getTable("PARKING_LOT");
        Variable id = lot.getVariable("ID");
        assertEquals(Variable.SMALLINT, id.getType());
        assertTrue(id.isNotNull() && id.isPrimaryKey());
        Variable description = lot.getVariable("DESCRIPTION");
        assertEquals(Variable.CHAR, description.getType());
        assertEquals(50, description.getSize());
        assertTrue(description.isNotNull() && !description.isPrimaryKey());
        assertTrue(lot.getVariable("CAPACITY").isNotNull());
        assertEquals(3, lot.getVariableVector().size());
        Table data = schema.getTable("PARKING_LOT_DATA");
        // The composite key keeps declaration order, ID before DATA_TIME.
        assertEquals(Arrays.asList("ID", "DATA_TIME"), data.getPrimaryKey());
        assertTrue(data.getVariable("DATA_TIME").isPrimaryKey());
        assertFalse(data.getVariable("ADVISORY_TEXT").isNotNull());

        Contents contents = parser.parseContents(demo("strContents"));
        ContentsData cd = contents.readTable("PARKING_LOT");
        assertEquals(3, cd.getNumberOfRows());
        // The row index is reset before the first next(); each next() that returns true moves onto
        // one row, and after three rows it returns false.
        cd.resetRowIndex();
        assertTrue(cd.next());
        assertArrayEquals(new String[] { "1", "First Avenue Garage", "656" }, row(cd, 3));
        assertTrue(cd.next());
        assertArrayEquals(new String[] { "2", "Mercer Garage", "1433" }, row(cd, 3));
        assertTrue(cd.next());
        assertArrayEquals(new String[] { "3", "Fifth Avenue Parking", "1000" }, row(cd, 3));
        assertFalse(cd.next());
        // With true as the second argument the item keeps its SQL quotes, while the plain
        // readTable above strips them.
        cd = contents.readTable("PARKING_LOT", true);
        cd.resetRowIndex();
        cd.next();
        assertEquals("'First Avenue Garage'", cd.getItem(1));

        // the frame DemoTransmitter.createDataFrame() makes
        Contents frame = parser.parseContents(
            "TABLE PARKING_LOT_DATA\nCOLUMN (ID, DATA_TIME, STATUS, STATE, AVAILABLE_SPACES, ADVISORY_TEXT)\n"
            + "1, '20020426010300000', 'ok', 'lots of space', 600, NULL;\n"
            + "2, '20020426010300000', 'ok', 'full', 0, NULL;\n");
        cd = frame.readTable("PARKING_LOT_DATA");
        cd.resetRowIndex();
        cd.next();
        cd.next();
        // Quotes are stripped from the timestamp and the text values, and NULL comes back as the
        // four-letter string NULL.
        assertArrayEquals(new String[] { "2", "20020426010300000", "ok", "full", "0", "NULL" }, row(cd, 6));
    }

    @Test
    public void everyTypeWithItsSizesAndColumnConstraints() throws Exception {
        Table t = new Parser().parseSchema(TYPES).getTable("T");
        String names = "abcdefghijklmnopqrs";
        // Entry i belongs to names.charAt(i): the four character spellings a to d share code 1,
        // BIT and BIT(8) share 2, INT and INTEGER share 3, DECIMAL and DEC share 6, and FLOAT(10)
        // and bare FLOAT share 7.
        int[] types = { 1, 1, 1, 1, 2, 2, 5, 6, 6, 3, 3, 4, 7, 8, 9, 7, 4, 1, 3 };
        // A missing length gives size 1, so bare CHAR gives 1 and CHAR(3) gives 3, and FLOAT(10)
        // stores its 10 as size, not as precision.
        int[] sizes = { 1, 1, 10, 5, 1, 8, 1, 1, 1, 1, 1, 1, 10, 1, 1, 1, 1, 3, 1 };
        // Only NUMERIC and DECIMAL fill precision and scale: NUMERIC(8,2) gives 8 and 2,
        // DECIMAL(6) gives 6 and 0, and bare DEC leaves both at 0.
        int[] precisions = { 0, 0, 0, 0, 0, 0, 8, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
        int[] scales = { 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
        for (int i = 0; i < types.length; i++) {
            Variable v = t.getVariable(names.substring(i, i + 1));
            String c = v.getName();
            assertEquals(c, types[i], v.getType());
            assertEquals(c, sizes[i], v.getSize());
            assertEquals(c, precisions[i], v.getPrecision());
            assertEquals(c, scales[i], v.getScale());
            // DEFAULT counts even when its value is NULL, as on s, hence i >= 16; NOT NULL and
            // UNIQUE appear only on q, and PRIMARY KEY on s does not by itself set isNotNull.
            assertEquals(c, i >= 16, v.isDefault());
            assertEquals(c, i == 16, v.isNotNull());
            assertEquals(c, i == 16, v.isUnique());
            assertEquals(c, i == 18, v.isPrimaryKey());
        }
        // The key list holds the column name upper-cased, though it was declared as lower-case s.
        assertEquals(Arrays.asList("S"), t.getPrimaryKey());
    }

    @Test
    public void tableConstraintsForeignKeysAndNames() throws Exception {
        Schema schema = new Parser().parseSchema(KEYS);
        // The table declared as a.b."Master" is found under the fully upper-cased dotted name, and
        // the quoted "A.B.MASTER" in KEYS refers to it as a single name.
        Table master = schema.getTable("A.B.MASTER");
        assertTrue(master.getVariable("K1").isPrimaryKey() && master.getVariable("K2").isPrimaryKey());
        // Column lookup ignores case, so u finds the column declared U.
        assertTrue(master.getVariable("u").isUnique());
        Table detail = schema.getTable("s.detail");
        assertTrue(detail.getVariable("Z").isUnique());  // declared after its constraint
        Vector foreign = detail.getForeign();
        assertEquals(2, foreign.size());
        ForeignData fd = (ForeignData)foreign.elementAt(0);
        // A REFERENCES clause without a column list records the upper-cased table name and leaves
        // foreignCols empty; local columns come out upper-cased whether quoted, as ID, or bare, as
        // x2.
        assertEquals("A.B.MASTER", fd.foreignTable);
        assertEquals(Arrays.asList("ID", "X2"), fd.localCols);
        assertTrue(fd.foreignCols.isEmpty());
        // Lines count from 1 at CREATE SCHEMA, so the first FOREIGN KEY, on the fourth line of
        // KEYS, gives 4 and the second gives 5.
        assertEquals(4, fd.line);
        fd = (ForeignData)foreign.elementAt(1);
        assertEquals(Arrays.asList("U"), fd.foreignCols);
        assertEquals(5, fd.line);

        // contents naming the same tables: lower-case keywords and names, quoted names
        Contents contents = new Parser().parseContents(schema,
            "table A.B.master column (k1, \"K2\") 7, 'ab''c';\n"
            + "TABLE \"s.detail\" COLUMN (iD, Z, Y) -1, 123.45, NULL; 2, -.5, 3;");
        // TABLE names in contents and readTable names both match without regard to case, and the
        // quoted "s.detail" is taken as one dotted name.
        ContentsData cd = contents.readTable("a.b.master");
        cd.resetRowIndex();
        cd.next();
        // Outer quotes are stripped but a doubled quote inside stays doubled, so 'ab''c' reads as
        // ab''c.
        assertEquals("ab''c", cd.getItem("k2"));
        // Both rows are accepted, with a negative key, a NULL in the nullable Y and a leading-dot
        // -.5 in the NUMERIC Z.
        assertEquals(2, contents.readTable("S.DETAIL").getNumberOfRows());
        // the schema ends without a semicolon, and its text parses back to the same schema
        String sql = schema.toSql();
        assertEquals(sql, new Parser().parseSchema(sql).toSql());
        // A trailing semicolon after the last table is accepted as well.
        sql = new Parser().parseSchema(TYPES + ";").toSql();
        assertEquals(sql, new Parser().parseSchema(sql).toSql());
        // names that are no plain identifiers go out quoted, plain ones bare
        sql = new Parser().parseSchema("CREATE SCHEMA CREATE TABLE \"Lane data\" (\"Mean speed\" REAL NOT NULL,"
            + " \"Key\" INT PRIMARY KEY, lane INT, FOREIGN KEY (\"Key\") REFERENCES \"Lane data\")").toSql();
        // toSql upper-cases table names and plain column names, quotes names with spaces or
        // lower-case letters, turns a column-level PRIMARY KEY into a table constraint after the
        // columns, and ends each statement with a semicolon and a newline.
        assertEquals("CREATE SCHEMA\nCREATE TABLE \"LANE DATA\" (\"Mean speed\" REAL NOT NULL, \"Key\" INT, LANE INT,"
            + " PRIMARY KEY (\"Key\"), FOREIGN KEY (\"Key\") REFERENCES \"LANE DATA\");\n", sql);
        assertEquals(sql, new Parser().parseSchema(sql).toSql());
    }

    /**
     * Asserts that parse throws an ItsException whose text ("Type: (line) message") starts with expected.
     */
    private static void assertError(String expected, Callable<?> parse) throws Exception {
        try {
            parse.call();
            // fail raises an AssertionError, which is not an ItsException, so a parse that
            // succeeds is reported rather than swallowed by the catch.
            fail(expected);
        } catch (ItsException e) {
            assertTrue(e.toString(), e.toString().startsWith(expected));
        }
    }

    private static void assertSchemaError(String schema, int line, String message) throws Exception {
        // The expected text starts like SchemaParserException: (4) syntax error at 'FOO'.
        assertError("SchemaParserException: (" + line + ") " + message, () -> new Parser().parseSchema(schema));
    }

    @Test
    public void schemaErrorsCarryTheirLine() throws Exception {
        String t = "CREATE SCHEMA\nCREATE TABLE T (A INT PRIMARY KEY, B CHAR(2) UNIQUE, C SMALLINT)\nCREATE TABLE U (X ";
        assertSchemaError(t + "INT,\nY FOO)", 4, "syntax error at 'FOO'");
        assertSchemaError(t + "INT\nFOREIGN KEY (X) REFERENCES T)", 4, "syntax error at 'FOREIGN'");
        assertSchemaError(t + "INT,\n", 4, "syntax error at the end");
        assertSchemaError(t + "INT @)", 3, "illegal character '@'");
        // The next four cases reject a foreign key to an unknown table, to an unknown column, to
        // C, which is declared with no constraint, and from the CHAR(3) X to the CHAR(2) B.
        assertSchemaError(t + "INT,\nFOREIGN KEY (X) REFERENCES V)", 4, "Unknown foreign table V");
        assertSchemaError(t + "INT,\nFOREIGN KEY (X) REFERENCES T (D))", 4, "Unknown foreign column D");
        assertSchemaError(t + "SMALLINT,\nFOREIGN KEY (X) REFERENCES T (C))", 4, "Foreign column C is not");
        assertSchemaError(t + "CHAR(3),\nFOREIGN KEY (X) REFERENCES T (B))", 4, "Foreign column B and local column X");
        assertSchemaError(t + "NUMERIC(2,\n3))", 4, "Scale cannot be larger");
        // A second primary key is refused whether it comes from a column constraint or from a
        // table-level PRIMARY KEY.
        assertSchemaError(t + "INT PRIMARY KEY,\nY INT PRIMARY KEY)", 4, "Only one primary key");
        assertSchemaError(t + "INT PRIMARY KEY,\nPRIMARY KEY (X))", 4, "Only one primary key");
        // An unknown column in a table-level UNIQUE list is reported on the line where that name
        // stands.
        assertSchemaError(t + "INT, UNIQUE (X,\nY))", 4, "Unresolved column name Y");
    }

    private static void assertContentsError(Parser parser, String contents, int line, String message) throws Exception {
        assertError("ContentsParserException: (" + line + ") " + message, () -> parser.parseContents(contents));
    }

    @Test
    public void contentsErrorsCarryTheirLine() throws Exception {
        Parser p = new Parser();
        // K is a primary key without NOT NULL, N is NOT NULL without a default, and only D has a
        // DEFAULT; the NULL and DEFAULT cases below rely on this.
        p.parseSchema("CREATE SCHEMA CREATE TABLE T (K INT PRIMARY KEY, N INT NOT NULL,"
                      + " D INT DEFAULT 0, C CHAR(3), F FLOAT, E DEC(5,2))");
        String t = "TABLE T COLUMN (K, N, D)\n1, 2, 3;\n";
        assertContentsError(p, t + "TABLE V COLUMN (K) 1;", 3, "table V not defined");
        assertContentsError(p, t + "TABLE T COLUMN (K, X) 1, 2;", 3, "column X not defined");
        // Column names compare without case, so K and k name the same column twice.
        assertContentsError(p, t + "TABLE T COLUMN (K, k) 1, 2;", 3, "duplicate column name K");
        assertContentsError(p, t + "4, 5, 6, 7;", 3, "too many data values");
        assertContentsError(p, t + "4, 5;\n6, 7, 8;", 3, "too few data values");
        assertContentsError(p, t + "4, NULL, 6;", 3, "NULL value in column N defined NOT NULL");
        // PRIMARY KEY alone forbids NULL, even though K is not declared NOT NULL.
        assertContentsError(p, t + "NULL, 5, 6;", 3, "NULL value in column K defined PRIMARY KEY");
        assertContentsError(p, t + "4, DEFAULT, 6;", 3, "column N has no DEFAULT value");
        assertContentsError(p, t + "4, 5, 'x';", 3, "column D does not accept string data");
        // An INT column rejects a decimal fraction, not just strings.
        assertContentsError(p, t + "4, 5, 6.5;", 3, "column D requires integer data");
        assertContentsError(p, t + "4, 5, 6 # 7;", 3, "illegal character '#'");
        assertContentsError(p, t + "4, 5, 6\nTABLE", 4, "syntax error at 'TABLE'");
        // c switches to the CHAR(3), FLOAT and DEC(5,2) columns; its valid row shows FLOAT taking
        // an exponent and DEC a plain fraction.
        String c = "TABLE T COLUMN (K, N, C, F, E)\n1, 2, 'abc', 1.5E3, 1.25;\n";
        assertContentsError(p, c + "4, 5, 6, 1, 1;", 3, "column C does not accept numeric data");
        assertContentsError(p, c + "4, 5, 'abcd', 1, 1;", 3, "string data too long in column C");
        // A doubled quote counts as one character: 'ab''c' holds four, too many for CHAR(3), while
        // 'a''b' below holds three and is accepted.
        assertContentsError(p, c + "4, 5, 'ab''c', 1, 1;", 3, "string data too long in column C");
        // Exponent notation is refused for the exact DEC column, though FLOAT accepts it.
        assertContentsError(p, c + "4, 5, 'x', 1, 2E1;", 3, "column E requires exact numeric data");
        // These rows must parse: NULL into the nullable C, a negative exponent into FLOAT and a
        // leading-dot fraction into DEC.
        p.parseContents(c + "4, 5, 'a''b', 1, 1;\n6, 7, NULL, -2e-1, -.5;");
        // DEFAULT is accepted in D, whose schema gives it DEFAULT 0.
        p.parseContents(t + "4, 5, DEFAULT;");
    }
}
