/*
 * Default PropertyParser that keeps its section text unchanged and returns it from toString.
 */
package its.util;

import java.util.Hashtable;

public class StringProperty implements PropertyParser {

  String s;

  public StringProperty () {
  }

  public void parse (String text, Hashtable sections)

          throws PropertyParserException {

    s = text;

  }

  public String toString () {
     return s;
  }

}
