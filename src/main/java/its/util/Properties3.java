/*
 * Reads a sectioned text format in which each [name] heading begins a multi-line value, then hands
 * each value to the PropertyParser registered under that name. load fills the sections table from
 * the stream and checks that every registered parser has a section. It then calls each parser with
 * its text and the full sections table, and wraps unclaimed sections in StringProperty.
 * getProperty reads a value back through the parser's toString.
 */
package its.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;

/**

* Property objects which accept multi-line values.

*/

public class Properties3 {
  /**
   * Raw trimmed text per section name. It is never cleared, so sections from earlier load calls
   * stay and still satisfy later missing-entry checks.
   */
  Hashtable sections = new Hashtable ();
  /**

* A mapping of property names to the PropertyParser

* that parses and holds each property's value.

*/

  Hashtable parsers;
/**

* Creates new Properties3.

*/

  public Properties3 () {
    this.parsers = new Hashtable ();
  }

  /**
   * The given table is kept, not copied, so load adds StringProperty entries to the caller's
   * table.
   */
  public Properties3 (Hashtable propertyParsers) {
    this.parsers = propertyParsers;
  }

  public Enumeration getPropertyNames() {
    return parsers.keys ();
  }

  public String getProperty (String key) {
    if (parsers.containsKey (key)) {
       PropertyParser pp = (PropertyParser) parsers.get (key);
       return pp.toString();
    }
    return null;
  }


  public synchronized void load (InputStream is)

          throws IOException, PropertyParserException {

    BufferedReader in = new BufferedReader (new InputStreamReader(is));

    String name = null;

    StringBuffer value = new StringBuffer ();

    String line;

    while ((line=in.readLine()) != null) {

      // Only the first column is checked, so an indented # or [ line is ordinary body text.
      if (line.length() > 0) {

        if (line.charAt(0) == '#') {

          continue;

        } else if (line.charAt(0) == '[') {

          if (name != null) {

            // Reaching a new heading stores the previous section; a repeated name overwrites the
            // earlier text.
            sections.put (name, value.toString().trim());

          }

          String heading = line.trim();

          if (heading.charAt (heading.length() - 1) != ']') {

            throw new PropertyParserException (heading);

          }

          name = heading.substring (1, heading.length() - 1);

          value.setLength (0);

          continue;

        }

      }

      if (name == null) {

        // Assume there hasn't been a [section head] before.

        if (line.trim().length() == 0) {

          continue;

        } else {

          throw new PropertyParserException ("Missing property name at start of input");

        }

      }

      // Body lines keep their line breaks, and trimming at storage drops outer blank lines, so
      // "[a]\nx\n\ny\n\n" stores a as "x\n\ny".
      value.append(line).append ('\n');

    }

    if (name != null) {

      // save final value

      sections.put (name, value.toString().trim());

    }

    for (Enumeration e = this.parsers.keys(); e.hasMoreElements(); ) {

      name = (String) e.nextElement ();

      if (!sections.containsKey (name)) {

        throw new PropertyParserException ("Missing entry for property "+name);

      }

      PropertyParser parser = (PropertyParser) parsers.get (name);

      String text = (String) sections.get (name);

      parser.parse (text, sections);

    }

    // go on and construct default StringProperty objects for any

    // other values defined in the file:

    for (Enumeration e = sections.keys(); e.hasMoreElements(); ) {

      String sectionName = (String) e.nextElement();

      String text = (String) sections.get(sectionName);

      if (!this.parsers.containsKey(sectionName)) {

        PropertyParser p = new StringProperty ();

        p.parse (text, sections);

        this.parsers.put (sectionName, p);

      }

    }

  }

}
