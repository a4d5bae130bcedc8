/*
 * Tests the mapping between JDBC columns and Variable, using an in-memory H2 database. The first
 * test builds a one-row table with a column of each SQL type. It maps each column's JDBC type to a
 * Variable type and checks the value that getResultSetData reads from the row, including the null
 * it returns for NULL columns. The second test checks the column definition that toSql writes for
 * several types and constraints.
 */
package its.SQL;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import org.junit.Test;

public class VariableTest {

    @Test
    public void readsJdbcRowThroughVariables() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:h2:mem:variabletest");
             Statement s = c.createStatement()) {
            s.execute("CREATE TABLE T(C CHAR(5), V VARCHAR(9), I INT, S SMALLINT, N NUMERIC(8,2),"
                    + " D DECIMAL(8,2), F FLOAT, R REAL, DP DOUBLE PRECISION, X VARBINARY(4), B BOOLEAN)");
            // The padded ' cd ' is expected back as "cd", and NUMERIC 12.50 as "12.5", so the read
            // values are trimmed and have no trailing zeros.
            s.execute("INSERT INTO T VALUES('ab', ' cd ', 7, -3, 12.50, 4, 1.5, 2.25, 3.125, X'0102', TRUE)");
            ResultSet rs = s.executeQuery("SELECT * FROM T");
            assertTrue(rs.next());
            ResultSetMetaData md = rs.getMetaData();
            String[] expected = { "ab", "cd", "7", "-3", "12.5", "4", "1.5", "2.25", "3.125" };
            int[] types = { Variable.CHAR, Variable.CHAR, Variable.INTEGER, Variable.SMALLINT, Variable.NUMERIC,
                            Variable.DEC, Variable.FLOAT, Variable.REAL, Variable.DOUBLE };
            for (int i = 0; i < expected.length; i++) {
                // JDBC columns are 1-based, so column i+1 is paired with expected[i]. The
                // lower-cased column name becomes the variable's name.
                Variable v = new Variable(md.getColumnName(i + 1).toLowerCase(),
                                          Variable.JDBC2Variable(md.getColumnType(i + 1)));
                assertEquals(md.getColumnName(i + 1), types[i], v.getType());
                assertEquals(md.getColumnName(i + 1), expected[i], Variable.getResultSetData(v, rs));
            }
            // The last two columns are outside the loop's nine, so their variables are built
            // directly. The test expects VARBINARY to be read as raw bytes and BOOLEAN through BIT
            // as the text "true".
            assertArrayEquals(new byte[] {1, 2}, (byte[]) Variable.getResultSetData(new Variable("x", Variable.RAW), rs));
            assertEquals("true", Variable.getResultSetData(new Variable("b", Variable.BIT), rs));
            try {
                Variable.JDBC2Variable(md.getColumnType(11));   // BOOLEAN has no Variable type
                fail();
            } catch (IllegalArgumentException expectedError) {
            }
            // A new query is needed because the earlier result set holds the row from before the
            // update.
            s.execute("UPDATE T SET C = NULL, I = NULL");
            rs = s.executeQuery("SELECT * FROM T");
            assertTrue(rs.next());
            assertNull(Variable.getResultSetData(new Variable("c", Variable.CHAR), rs));
            assertNull(Variable.getResultSetData(new Variable("i", Variable.INTEGER), rs));
        }
    }

    @Test
    public void toSql() {
        // Names are expected in upper case, with the length in parentheses and the constraint
        // after the type.
        assertEquals("NAME CHAR(10) NOT NULL", new Variable("name", Variable.CHAR, 10, Variable.NOT_NULL).toSql());
        assertEquals("PRICE NUMERIC(8,2)", new Variable("price", Variable.NUMERIC, 8, 2, 0).toSql());
        // A scale of 0 is left out, so this gives DEC(6) rather than DEC(6,0).
        assertEquals("QTY DEC(6)", new Variable("qty", Variable.DEC, 6, 0, 0).toSql());
        assertEquals("ID INT PRIMARY KEY", new Variable("id", Variable.INTEGER, Variable.PRIMARY_KEY).toSql());
        assertEquals("N SMALLINT DEFAULT NULL", new Variable("n", Variable.SMALLINT, Variable.DEFAULT).toSql());
        assertEquals("D DOUBLE PRECISION", new Variable("d", Variable.DOUBLE).toSql());
    }
}
