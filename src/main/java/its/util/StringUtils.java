package its.util;

/**
 * String helpers.
 */
public class StringUtils {

    /**
     * Matches text against pattern, in which '%' matches any run of
     * characters (also none) and every other character itself.
     */
    public static boolean patternMatch(String text, String pattern) {
        int t = 0;
        int p = 0;
        int starP = -1;   // pattern index after the last '%' seen
        int starT = 0;    // text index that '%' is matched up to
        while (t < text.length()) {
            if (p < pattern.length() && pattern.charAt(p) == '%') {
                starP = ++p;
                starT = t;
            } else if (p < pattern.length() && pattern.charAt(p) == text.charAt(t)) {
                p++;
                t++;
            } else if (starP >= 0) {
                p = starP;
                t = ++starT;
            } else {
                return false;
            }
        }
        while (p < pattern.length() && pattern.charAt(p) == '%') {
            p++;
        }
        return p == pattern.length();
    }

    /**
     * Drops the characters of chars from both ends of s.
     */
    public static String strip(String s, String chars) {
        int begin = 0;
        int end = s.length();
        while (begin < end && chars.indexOf(s.charAt(begin)) >= 0) {
            begin++;
        }
        while (end > begin && chars.indexOf(s.charAt(end - 1)) >= 0) {
            end--;
        }
        return s.substring(begin, end);
    }
}
