/*
 * Checks Filter's rule language against rows that supply int and string fields by name:
 * comparisons with <, > and =, string equality and LIKE with %, bit ranges of an int field, rule
 * files, and rejected rules. In a file, the comma-separated conditions on one line must all hold,
 * a row passes if any line holds, and # comments and blank lines are skipped.
 */
package its.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.util.Hashtable;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FilterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A row of data as Filter reads it. */
    static class Row extends Hashtable implements Filter.IntProvider, Filter.StringProvider {
        Row(int speed, String name, int flags) {
            put("speed", speed);
            put("name", name);
            put("flags", flags);
        }
        /**
         * Fields are looked up by name; getInt unboxes the result, so a name that is not present
         * throws NullPointerException.
         */
        public int getInt(String s) { return (Integer) get(s); }
        public String getString(String s) { return (String) get(s); }
    }

    /** Each rule in pass lets r through alone, each in fail does not. */
    private static void check(Row r, String[] pass, String[] fail) {
        for (String rule : pass) {
            // A fresh Filter for each rule, so each rule is tested on its own.
            Filter f = new Filter();
            f.populate(rule);
            assertTrue(rule, f.passes(r));
        }
        for (String rule : fail) {
            Filter f = new Filter();
            f.populate(rule);
            assertFalse(rule, f.passes(r));
        }
    }

    @Test
    public void rulesFileAndsCommasOrsLinesSkipsComments() throws Exception {
        File rules = tmp.newFile("rules.txt");
        try (FileWriter w = new FileWriter(rules)) {
            w.write("# slow ones named abc\n\nspeed < 20, name = abc\nspeed>100\n");
        }
        Filter f = new Filter();
        f.populate(rules);
        // 10 and abc meet both conditions of the first rule line, abd or 50 each break one of
        // them, and 101 passes through the second rule line alone.
        assertTrue(f.passes(new Row(10, "abc", 0)));
        assertFalse(f.passes(new Row(10, "abd", 0)));
        assertFalse(f.passes(new Row(50, "abc", 0)));
        assertTrue(f.passes(new Row(101, "x", 0)));

        File all = tmp.newFile("all.txt");
        try (FileWriter w = new FileWriter(all)) {
            w.write("speed > 100\nALL\nspeed = )\n");
        }
        f = new Filter();
        // A file holding ALL lets every row through, and its malformed last line is not rejected
        // here.
        f.populate(all);
        assertTrue(f.passes(new Row(1, "x", 0)));
    }

    @Test
    public void intOperators() {
        check(new Row(60, "n", 0),
              new String[] { "speed > 50", "speed>50", "speed=60", "speed < 61", "speed > -5" },
              new String[] { "speed>60", "speed = 61", "speed<60" });
    }

    @Test
    public void stringEqualsAndLike() {
        check(new Row(0, "xabcy", 0),
              new String[] { "name = xabcy", "name = 'xabcy'", "name LIKE %abc%", "name LIKE x%y", "name LIKE %" },
              new String[] { "name = xabc", "name LIKE abc%", "name LIKE %abc" });
    }

    @Test
    public void bitFields() {
        // bits 2 and 3 set
        check(new Row(0, "n", 0b01100),
              new String[] { "flags[2-3] = 3", "flags[1-2] = 2", "flags[3] = 1", "flags[4]=0" },
              new String[] { "flags[2-3]=1", "flags[4] > 0" });
    }

    @Test
    public void badRulesAreRejected() {
        // Rejected: >= and ~ as operators, LIKE on an int field, > on a string, a missing field or
        // value, a non-numeric bit index and an unclosed bracket.
        String[] bad = { "speed >= 5", "speed ~ 5", "speed LIKE 5", "name > abc",
                         "> 5", "speed >", "flags[x] = 1", "flags[2 = 1", "flags[1-y] = 1" };
        for (String rule : bad) {
            try {
                new Filter().populate(rule);
                fail(rule);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
