/*
 * Converts configuration strings into ints, longs, booleans, doubles, primitive arrays and Integer
 * lists, and reports bad input as IllegalArgumentException quoting the offending text. Each scalar
 * and array type has a public pair: a one-argument form that treats the value as required and a
 * form with a default. Both delegate to a private worker, whose required flag decides whether null
 * falls back to the default. Whitespace-separated lists are split with StringTokenizer, and toList
 * is the shared splitter that getIntegerList(String) builds on.
 */
package its.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class ParseUtils {

  public static int getInt(String s, int default_) {
    return getInt(s, false, default_);
  }

  public static int getInt(String s) {
    return getInt(s, true, 0);
  }

  /**
   * With required set, null is not short-circuited: Integer.parseInt(null) throws and is
   * rewrapped, so getInt(null) fails with parse error: "null" -> int. A non-null malformed value
   * fails even when a default was given.
   */
  private static int getInt(String s, boolean required, int default_) {
    if (s == null && !required) {
      return default_;
    }
    try {
      return Integer.parseInt(s);
    } catch (RuntimeException re) {
      throw new IllegalArgumentException("parse error: \"" + s + "\" -> int");
    }
  }

  public static long getLong(String s, long default_) {
    return getLong(s, false, default_);
  }

  public static long getLong(String s) {
    return getLong(s, true, 0);
  }

  private static long getLong(String s, boolean required, long default_) {
    if (s == null && !required) {
      return default_;
    }
    try {
      return Long.parseLong(s);
    } catch (RuntimeException re) {
      throw new IllegalArgumentException("parse error: \"" + s + "\" -> long");
    }
  }

  public static boolean getBoolean(String s, boolean default_) {
    return getBoolean(s, false, default_);
  }

  public static boolean getBoolean(String s) {
    return getBoolean(s, true, true);
  }

  /**
   * Only the exact, case-sensitive words true and false are accepted. Anything else, including
   * null or "TRUE", returns the default when optional and throws when required, so the required
   * overload's default argument is never returned.
   */
  private static boolean getBoolean(String s, boolean required, boolean default_) {

    if ("true".equals(s)) {
      return true;
    }
    if ("false".equals(s)) {
      return false;
    }

    if (!required) {
      return default_;
    }

    throw new IllegalArgumentException("parse error: \"" + s + "\" -> boolean");

  }

  public static double getDouble(String s, double default_) {
    return getDouble(s, false, default_);
  }

  public static double getDouble(String s) {
    return getDouble(s, true, 0.0);
  }

  private static double getDouble(String s, boolean required, double default_) {
    if (s == null && !required) {
      return default_;
    }
    try {
      return Double.parseDouble(s);
    } catch (RuntimeException re) {
      throw new IllegalArgumentException("parse error: \"" + s + "\" -> double");
    }
  }

  // @param space-separated ints "1 2 4 7"
  public static int[] getInts(String s, int[] default_) {
    return getInts(s, false, default_);
  }

  public static int[] getInts(String s) {
    return getInts(s, true, null);
  }

  /**
   * Tokens are split on whitespace, so "1  2\t4" gives {1, 2, 4} and an input with no tokens gives
   * an empty array. Any bad token, or null when required, rejects the whole string.
   */
  private static int[] getInts(String s, boolean required, int[] default_) {
    if (s == null && !required) {
      return default_;
    }
    Vector v = new Vector();
    try {
      StringTokenizer st = new StringTokenizer(s);
      while (st.hasMoreTokens()) {
        String tok = st.nextToken();
        Integer i = Integer.valueOf(tok);
        v.addElement(i);
      }
    } catch (RuntimeException re) {
      throw new IllegalArgumentException("bad int list \"" + s + "\"");
    }
    // Values are collected first because the array length is unknown until tokenizing ends.
    int[] result = new int[v.size()];
    for (int i = 0; i < result.length; i++) {
      result[i] = ((Integer) v.elementAt(i)).intValue();
    }
    return result;
  }

  // @param space-separated doubles "1 2 4 7"
  public static double[] getDoubles(String s, double[] default_) {
    return getDoubles(s, false, default_);
  }

  public static double[] getDoubles(String s) {
    return getDoubles(s, true, null);
  }

  private static double[] getDoubles(String s, boolean required, double[] default_) {
    if (s == null && !required) {
      return default_;
    }
    Vector v = new Vector();
    try {
      StringTokenizer st = new StringTokenizer(s);
      while (st.hasMoreTokens()) {
        String tok = st.nextToken();
        Double d = Double.valueOf(tok);
        v.addElement(d);
      }
    } catch (RuntimeException re) {
      throw new IllegalArgumentException("bad double list \"" + s + "\"");
    }
    double[] result = new double[v.size()];
    for (int i = 0; i < result.length; i++) {
      result[i] = ((Double) v.elementAt(i)).doubleValue();
    }
    return result;
  }

  /**
   * Expects String elements, and Integer.valueOf does not trim, so " 5" fails; the error message
   * shows the whole input list rather than the bad element.
   */
  public static List getIntegerList(List stringList) {
    ArrayList result = new ArrayList(stringList.size());
    Iterator i = stringList.iterator();
    while (i.hasNext()) {
      String s = (String) i.next();
      try {
        result.add(Integer.valueOf(s));
      } catch (NumberFormatException nfe) {
        throw new IllegalArgumentException("non integer value in list: " + stringList);
      }
    }
    return result;
  }

  public static List getIntegerList(String s) {
    return getIntegerList(toList(s));
  }

  public static List toList(String s) {
    return toList(s, " \t\n\r");
  }

  /**
   * Each character of delimiters is a separator, and runs of them yield no empty tokens, so "a,,b"
   * with "," gives [a, b].
   */
  public static List toList(String s, String delimiters) {
    List result = new ArrayList();
    StringTokenizer st = new StringTokenizer(s, delimiters);
    while (st.hasMoreTokens()) {
      result.add(st.nextToken());
    }
    return result;
  }
}
