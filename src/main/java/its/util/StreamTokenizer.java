package its.util;

import java.io.Reader;

/**
 * A {@link java.io.StreamTokenizer} whose set of word characters can be
 * switched while a line is being read, as {@link Filter} does to read a
 * field name, then an operator, then a value.
 *
 * <p>Besides the word characters, the syntax is the JDK default: white space
 * up to ' ', '/' comments and '"' and '\'' quotes.
 */
public class StreamTokenizer extends java.io.StreamTokenizer {

    /** Word characters that {@link #defaultWordChars()} keeps. */
    private String defaults = "";

    public StreamTokenizer(Reader r) {
        super(r);
    }

    /**
     * Makes c a word character now and after every {@link #defaultWordChars()}.
     */
    public void addDefaultWordChar(char c) {
        defaults += c;
        wordChars(c, c);
    }

    /**
     * Exactly the characters of chars make words from now on; numbers are
     * no longer parsed, so digits after a word are not glued to it.
     */
    public void switchWordChars(String chars) {
        clearWordChars();
        for (int i = 0; i < chars.length(); i++) {
            char c = chars.charAt(i);
            wordChars(c, c);
        }
    }

    /**
     * No character makes words and numbers are not parsed.
     */
    public void clearWordChars() {
        resetSyntax();
        whitespaceChars(0, ' ');
        commentChar('/');
        quoteChar('"');
        quoteChar('\'');
    }

    /**
     * Back to the default word characters (letters and those added with
     * {@link #addDefaultWordChar(char)}), with numbers parsed again.
     */
    public void defaultWordChars() {
        clearWordChars();
        wordChars('a', 'z');
        wordChars('A', 'Z');
        wordChars(128 + 32, 255);
        for (int i = 0; i < defaults.length(); i++) {
            char c = defaults.charAt(i);
            wordChars(c, c);
        }
        parseNumbers();
    }
}
