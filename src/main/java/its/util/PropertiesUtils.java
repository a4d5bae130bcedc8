/*
 * Loads java.util.Properties from files or classpath resources and reads typed values from them by
 * name. The typed getters fetch the raw string and delegate to ParseUtils. Required forms fail on
 * a missing key, and default forms fall back only when the key is absent. Integer lists may be
 * given inline or, with a leading @, as a file path whose lines are read through
 * FileUtils.loadLines. loadInvertedProperties builds a table keyed by each line's value instead of
 * its name.
 */
package its.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class PropertiesUtils {

  /*
   * first arg is assumed to be a properties file name
   * if there are no args the default is used :
   *
   * Use <pkg>.defaults.prp
   */
  public static Properties locateProperties(String[] appArgs,
                                            Class mainClass) throws IOException {
    // Only appArgs[0] is used. Without arguments, a class in package its.app looks up the root
    // resource /its.app.defaults.prp; if it is absent, an empty Properties is returned instead of
    // failing.
    Properties result = null;

    if (appArgs.length > 0) {
      String prpFilePath = appArgs[0];
      ErrorLogger.status("Using Properties File: " + prpFilePath);
      result = getProperties(new File(prpFilePath));

    } else {
      //Default argument is "mycode.defaults.prp"
      // where mycode is the package name
      String prpResource = mainClass.getPackage().getName().toLowerCase() + ".defaults.prp";

      result = new Properties();
      InputStream is = mainClass.getResourceAsStream("/" + prpResource);
      if (is == null) {
        ErrorLogger.status("No Properties Located, using Empty Properties");
      } else {
        ErrorLogger.status("Using Properties Resource: " + prpResource);
        try {
          result.load(is);
        } finally {
          is.close();
        }
      }
    }
    return result;
  }

  public static Properties getProperties(File f) throws IOException {
    FileInputStream fis = new FileInputStream(f);
    Properties result = new Properties();
    try {
      // The finally block closes the stream even when load throws.
      result.load(fis);
    } finally {
      fis.close();
    }
    return result;
  }

  /**
   * print name & values to error log
   */
  public static void inspect(Properties p) {
    for (Enumeration e = p.propertyNames(); e.hasMoreElements(); ) {
      String name = (String) e.nextElement();
      String value = p.getProperty(name);
      ErrorLogger.status(name + " : " + value);
    }
  }

  public static String getString(Properties p, String name) {
    String result = p.getProperty(name);
    if (result == null) {
      throw new IllegalArgumentException("missing required property \"" + name + "\"");
    }
    return result;
  }

  public static String getString(Properties p, String name, String default_) {
    String result = p.getProperty(name);
    if (result == null) {
      result = default_;
    }
    return result;
  }

  /**
   * Checking null here gives a missing required property message instead of ParseUtils' parse
   * error for "null".
   */
  public static int getInt(Properties p, String name) {
    String str = p.getProperty(name);
    if (str == null) {
      throw new IllegalArgumentException("missing required property '" + name + "'");
    }
    return ParseUtils.getInt(str);
  }

  /**
   * The default covers only an absent key; a present but malformed value still throws
   * IllegalArgumentException.
   */
  public static int getInt(Properties p, String name, int default_) {
    String str = p.getProperty(name);
    return ParseUtils.getInt(str, default_);
  }

  public static long getLong(Properties p, String name) {
    String str = p.getProperty(name);
    if (str == null) {
      throw new IllegalArgumentException("missing required property '" + name + "'");
    }
    return ParseUtils.getLong(str);
  }

  public static long getLong(Properties p, String name, long default_) {
    String str = p.getProperty(name);
    return ParseUtils.getLong(str, default_);
  }

  /**
   * There is no presence check here: a missing key reaches ParseUtils.getBoolean as null and
   * throws its parse error.
   */
  public static boolean getBoolean(Properties p, String name) {
    String str = p.getProperty(name);
    return ParseUtils.getBoolean(str);
  }

  public static boolean getBoolean(Properties p, String name, boolean default_) {
    String str = p.getProperty(name);
    return ParseUtils.getBoolean(str, default_);
  }

  /**
   * As with getBoolean, a missing key surfaces as ParseUtils' parse error for null.
   */
  public static double getDouble(Properties p, String name) {
    String str = p.getProperty(name);
    return ParseUtils.getDouble(str);
  }

  public static double getDouble(Properties p, String name, double default_) {
    String str = p.getProperty(name);
    return ParseUtils.getDouble(str, default_);
  }

  // fillIn a vector of integer objects, from a spec string
  // which may be a blank separated list of integers:
  //   "1 2 13"
  //  or an indirect file path:
  //   "@c:/data/bad_sectors.txt"
  public static Vector getIntegerValues(String str) throws IOException {
    // Unlike getIntegerList, a bad number escapes as NumberFormatException rather than
    // IllegalArgumentException; "1 2 13" yields [1, 2, 13].
    Vector result = new Vector();
    if (str.startsWith("@")) {
      File f = new File(str.substring(1));
      List l = FileUtils.loadLines(f);
      for (Iterator i = l.iterator(); i.hasNext(); ) {
        String s = (String) i.next();
        result.addElement(Integer.valueOf(s));
      }
    } else {
      // assume a single string...
      StringTokenizer st = new StringTokenizer(str);
      while (st.hasMoreTokens()) {
        result.addElement(Integer.valueOf(st.nextToken()));
      }
    }
    return result;
  }

  /**
   * @return list of integers, which can be:
   *         &nbsp;&nbsp; a literal blank separated list, as in
   *         &nbsp;&nbsp;&nbsp;&nbsp;<var>12 21 105</var><br/>
   *         or an indirection, as in <br/>
   *         &nbsp;&nbsp;&nbsp;&nbsp;<var>@/data/in/passengers.txt</var>
   */
  public static List getIntegerList(Properties p, String name,
                                    List default_) throws IOException {
    // An absent key returns default_ as given. Otherwise the inline and file forms both go through
    // ParseUtils.getIntegerList, so any non-integer entry raises IllegalArgumentException.
    String str = p.getProperty(name);
    if (str == null) {
      return default_;
    }
    List l = null;
    if (str.startsWith("@")) {
      File f = new File(str.substring(1));
      l = FileUtils.loadLines(f);
    } else {
      l = ParseUtils.toList(str);
    }
    return ParseUtils.getIntegerList(l);
  }

  /**
   * Loads a properties listing in which the semantics
   * of key to value is reversed from the standard.
   * E.g. in such a properties file <br/>
   * <var>charlie=Chuck</var><br/>
   * then a look-up of <var>Chuck</var>
   * returns <var>charlie</var>
   */

  public static Properties loadInvertedProperties(File f) throws IOException {
    // try-with-resources closes the FileReader after the Reader overload finishes or throws.
    try (FileReader r = new FileReader(f)) {
      return loadInvertedProperties(r);
    }
  }

  /**
   * Closing r is left to the caller. Blank lines and lines starting with # are skipped after
   * trimming.
   */
  public static Properties loadInvertedProperties(Reader r) throws IOException {
    Properties result = new Properties();
    BufferedReader br = new BufferedReader(r);
    String s;
    while ((s = br.readLine()) != null) {
      String line = s.trim();
      if ((line.length() == 0) || line.startsWith("#")) {
        continue;
      }
      // Both : and = act as separators, and tokens past the second are ignored, so "a=b=c" maps b
      // to a. A line with only one token, such as "a=", throws IllegalStateException.
      StringTokenizer st = new StringTokenizer(line, ":=");
      try {
        String key = st.nextToken();
        key = key.trim();
        String value = st.nextToken();
        value = value.trim();
        // A value that appears on several lines keeps the name from the last one.
        result.put(value, key);
      } catch (NoSuchElementException nsee) {
        throw new IllegalStateException("bad line " + line);
      }
    }
    return result;
  }

}
