/*
 * Checks Properties3 loading text made of [name] sections, where the lines after a header form
 * that section's value. A section named in the parser table is also handed to its property object,
 * and other sections are kept as plain text.
 */
package its.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import org.junit.Test;

public class Properties3Test {

    private static Properties3 load(Hashtable parsers, String text) throws Exception {
        Properties3 p = new Properties3(parsers);
        p.load(new ByteArrayInputStream(text.getBytes("UTF-8")));
        return p;
    }

    @Test
    public void sectionsWithMultiLineValues() throws Exception {
        Hashtable parsers = new Hashtable();
        IntProperty port = new IntProperty();
        StringProperty query = new StringProperty();
        parsers.put("port", port);
        parsers.put("query", query);
        // port's value is trimmed to 8080; query keeps its inner blank line and its indentation
        // but drops the # line and the trailing blank line; other has no parser and is stored as
        // plain text.
        Properties3 p = load(parsers, "# header\n\n[port]\n 8080 \n[query]\nSELECT a\n# not part\n\n  FROM t\n\n[other]\nfree text\n");
        assertEquals(8080, port.intValue());
        assertEquals("SELECT a\n\n  FROM t", query.toString());
        assertEquals("free text", p.getProperty("other"));
        // A section that was parsed still reads back as text.
        assertEquals("8080", p.getProperty("port"));
        assertNull(p.getProperty("missing"));
    }

    @Test
    public void errorsAreParserExceptions() throws Exception {
        // The failing texts are a non-number in the int section, a text that never gives the
        // [port] section, text before the first header, and an unclosed header.
        String[] bad = { "[port]\nabc\n", "[other]\n1\n", "text before any section\n[port]\n1\n", "[port\n1\n" };
        for (String text : bad) {
            Hashtable parsers = new Hashtable();
            parsers.put("port", new IntProperty());
            try {
                load(parsers, text);
                fail(text);
            } catch (PropertyParserException expected) {
            }
        }
    }
}
