/*
 * Checks PropertiesUtils and ParseUtils: typed getters on Properties with and without defaults,
 * whitespace-separated number lists, integer lists given literally or as @ followed by a file
 * path, inverted property files, and locating properties from a file argument or a package
 * resource. Bad or missing input is expected to raise IllegalArgumentException, except a line
 * without a separator in an inverted file, which raises IllegalStateException.
 */
package its.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PropertiesUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Creates the file in the per-test temporary folder, which JUnit deletes afterwards.
     */
    private File write(String name, String text) throws Exception {
        File f = tmp.newFile(name);
        try (FileWriter w = new FileWriter(f)) {
            w.write(text);
        }
        return f;
    }

    /**
     * Only IllegalArgumentException counts as a rejection; any other exception escapes and fails
     * the test.
     */
    private static void assertRejected(Runnable r) {
        try {
            r.run();
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void typedValuesWithAndWithoutDefaults() {
        Properties p = new Properties();
        p.setProperty("i", "12");
        // This value is beyond int range, so it has to be read with getLong.
        p.setProperty("l", "9000000000");
        p.setProperty("b", "false");
        p.setProperty("d", "2.5");
        p.setProperty("s", "text");
        p.setProperty("bad", "x1");
        assertEquals(12, PropertiesUtils.getInt(p, "i"));
        assertEquals(7, PropertiesUtils.getInt(p, "none", 7));
        assertEquals(9000000000L, PropertiesUtils.getLong(p, "l"));
        assertEquals(3L, PropertiesUtils.getLong(p, "none", 3L));
        assertFalse(PropertiesUtils.getBoolean(p, "b"));
        // For booleans an unparseable value falls back to the given default, unlike getInt below,
        // which rejects x1 even when a default is given.
        assertTrue(PropertiesUtils.getBoolean(p, "bad", true));
        assertEquals(2.5, PropertiesUtils.getDouble(p, "d"), 0);
        assertEquals(1.5, PropertiesUtils.getDouble(p, "none", 1.5), 0);
        assertEquals("text", PropertiesUtils.getString(p, "s"));
        assertEquals("dflt", PropertiesUtils.getString(p, "none", "dflt"));
        // Any run of spaces or tabs separates the values, and leading space is ignored.
        assertArrayEquals(new int[] {1, 2, 4}, ParseUtils.getInts(" 1 2\t4"));
        assertArrayEquals(new double[] {0.5, 3}, ParseUtils.getDoubles("0.5 3"), 0);

        // Without a default, a missing key is rejected rather than returning null or zero.
        assertRejected(() -> PropertiesUtils.getString(p, "none"));
        assertRejected(() -> PropertiesUtils.getInt(p, "none"));
        assertRejected(() -> PropertiesUtils.getInt(p, "bad"));
        assertRejected(() -> PropertiesUtils.getInt(p, "bad", 1));
        assertRejected(() -> PropertiesUtils.getLong(p, "none"));
        assertRejected(() -> PropertiesUtils.getBoolean(p, "bad"));
        assertRejected(() -> PropertiesUtils.getDouble(p, "none"));
        assertRejected(() -> ParseUtils.getInts("1 x"));
        assertRejected(() -> ParseUtils.getDoubles("1 x"));
    }

    @Test
    public void integerListsLiteralAndFromFile() throws Exception {
        File f = write("ints.txt", "5\n-3\n17\n");
        Properties p = new Properties();
        p.setProperty("lit", "12 21  105");
        // A leading @ makes the rest a file path whose lines each hold one integer.
        p.setProperty("ind", "@" + f.getPath());
        p.setProperty("bad", "1 two");
        // Runs of several spaces between numbers are accepted.
        assertEquals(Arrays.asList(12, 21, 105), PropertiesUtils.getIntegerList(p, "lit", null));
        assertEquals(Arrays.asList(5, -3, 17), PropertiesUtils.getIntegerList(p, "ind", null));
        List dflt = Arrays.asList(1);
        // A missing key returns the very same default list object, not an equal one.
        assertSame(dflt, PropertiesUtils.getIntegerList(p, "none", dflt));
        assertEquals(Arrays.asList(5, -3, 17), PropertiesUtils.getIntegerValues("@" + f.getPath()));
        assertEquals(Arrays.asList(8, 9), PropertiesUtils.getIntegerValues("8 9"));
        assertRejected(() -> ParseUtils.getIntegerList("1 two"));
    }

    @Test
    public void invertedProperties() throws Exception {
        // Both = and : separate key from value, and # lines and blank lines are ignored; the
        // result maps each value back to its key, so Chuck gives charlie.
        File f = write("inv.prp", "# names\n\ncharlie=Chuck\nrobert : Bob\n");
        Properties p = PropertiesUtils.loadInvertedProperties(f);
        assertEquals("charlie", p.getProperty("Chuck"));
        assertEquals("robert", p.getProperty("Bob"));
        assertEquals(2, p.size());
        try {
            // A line with no separator raises IllegalStateException, not the
            // IllegalArgumentException used elsewhere.
            PropertiesUtils.loadInvertedProperties(new StringReader("lonely\n"));
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void locatePropertiesFromFileOrPackageResource() throws Exception {
        File f = write("app.prp", "port=1234\n");
        // The first argument is taken as the path of a properties file.
        Properties p = PropertiesUtils.locateProperties(new String[] {f.getPath()}, getClass());
        assertEquals(1234, PropertiesUtils.getInt(p, "port"));

        // no argument: the its.util.defaults.prp resource of the class's package
        p = PropertiesUtils.locateProperties(new String[0], getClass());
        assertEquals(4242, PropertiesUtils.getInt(p, "port"));
        assertEquals("from resource", p.getProperty("name"));

        // a package without such a resource gives empty properties
        p = PropertiesUtils.locateProperties(new String[0], org.junit.Test.class);
        assertTrue(p.isEmpty());
    }
}
