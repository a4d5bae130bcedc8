package its.backbone.sdd;

import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import java_cup.runtime.Symbol;

/**
 * What the scanners of the schema and contents languages share: the scanned
 * text, the line count and the reading of words, quoted texts and numbers.
 * A token's left and right are character offsets into the text, right exclusive.
 * Keywords are case-insensitive; plain identifiers are read in upper case
 * (as SQL does), quoted ones as they stand.
 */
abstract class SqlLex {

    /** Terminal numbers CUP gives every grammar. */
    static final int EOF = 0, ERROR = 1;

    /** Kinds of number read by number(). */
    static final int NONE = 0, INTEGER = 1, EXACT = 2, APPROXIMATE = 3;

    /**
     * Where the tokens are allocated from.
     */
    RecyclableSymbolCache cache;

    /** The whole scanned text. */
    private char[] buffer;

    /** The next character to read, and where the current token starts. */
    protected int pos, start;

    /** The line of pos, of the last token read and of the one before it. */
    private int line = 1, tokenLine = 1, lastLine = 1;

    /** Set by quoted(): the quoted text held a doubled quote. */
    protected boolean doubledQuote;

    SqlLex(String text) {
        buffer = text.toCharArray();
    }

    /**
     * Maps each of the blank-separated keywords to its terminal number,
     * its index in the terminalNames of a CUP symbol class.
     */
    static Hashtable keywords(String[] terminalNames, String keywords) {
        List names = Arrays.asList(terminalNames);
        Hashtable table = new Hashtable();
        String[] words = keywords.split(" ");
        for (int i = 0; i < words.length; i++)
            table.put(words[i], Integer.valueOf(names.indexOf(words[i])));
        return table;
    }

    /**
     * Returns the whole scanned text.
     */
    public char[] getBuffer() {
        return buffer;
    }

    /**
     * Returns the line of the last token the parser has taken: it reads one
     * token ahead, so this is the token before the last one read.
     */
    public int getCurLine() {
        return lastLine;
    }

    /**
     * Returns the next token, EOF at the end of the text.
     */
    public Symbol yylex() throws IOException {
        for (; pos < buffer.length && Character.isWhitespace(buffer[pos]); pos++)
            if (buffer[pos] == '\n')
                line++;
        start = pos;
        lastLine = tokenLine;
        tokenLine = line;
        if (pos == buffer.length)
            return token(EOF, null);
        return scanToken(buffer[pos]);
    }

    /**
     * Reads the token that starts with c, at pos.
     */
    protected abstract Symbol scanToken(char c);

    /**
     * Returns the token read from start to pos.
     */
    protected Symbol token(int sym, Object value) {
        return cache.alloc(sym, start, pos, value);
    }

    /**
     * Returns the text of the token read.
     */
    protected String text() {
        return new String(buffer, start, pos - start);
    }

    /**
     * Returns the ERROR token for the character at start, which begins no token.
     */
    protected Symbol error() {
        pos = start + 1;
        return token(ERROR, null);
    }

    /**
     * Returns the message of a syntax error at token.
     */
    String syntaxError(Symbol token) {
        if (token.sym == EOF)
            return "syntax error at the end of the text";
        String text = new String(buffer, token.left, token.right - token.left);
        return (token.sym == ERROR ? "illegal character '" : "syntax error at '") + text + "'";
    }

    /**
     * Returns the line on which token starts.
     */
    int lineOf(Symbol token) {
        int n = 1;
        for (int i = 0; i < token.left; i++)
            if (buffer[i] == '\n')
                n++;
        return n;
    }

    private boolean at(char c) {
        return pos < buffer.length && buffer[pos] == c;
    }

    /**
     * Reads the digits at pos; returns false if there is none.
     */
    protected boolean digits() {
        int begin = pos;
        while (pos < buffer.length && buffer[pos] >= '0' && buffer[pos] <= '9')
            pos++;
        return pos > begin;
    }

    /**
     * Reads a word: a letter, then letters, digits, underscores and, if dots
     * is set, dots. Returns false, reading nothing, if there is no word at pos.
     */
    protected boolean word(boolean dots) {
        if (pos == buffer.length || !Character.isLetter(buffer[pos]))
            return false;
        do
            pos++;
        while (pos < buffer.length && (Character.isLetterOrDigit(buffer[pos])
                || buffer[pos] == '_' || (dots && buffer[pos] == '.')));
        return true;
    }

    /**
     * Reads a number with an optional sign: INTEGER (digits), EXACT (with a
     * point) or APPROXIMATE (with an exponent); NONE, reading nothing, if there is none.
     */
    protected int number() {
        int begin = pos;
        if (at('+') || at('-'))
            pos++;
        boolean mantissa = digits();
        int kind = INTEGER;
        if (at('.')) {
            pos++;
            kind = EXACT;
            if (digits())
                mantissa = true;
        }
        if (!mantissa) {
            pos = begin;
            return NONE;
        }
        if (at('e') || at('E')) {
            int exponent = pos++;
            if (at('+') || at('-'))
                pos++;
            if (digits())
                kind = APPROXIMATE;
            else
                pos = exponent;
        }
        return kind;
    }

    /**
     * Reads a text between two quote characters q, where a doubled q stands
     * for one (sets doubledQuote). Returns false, reading nothing, if there is
     * no such text at pos.
     */
    protected boolean quoted(char q) {
        if (!at(q))
            return false;
        int lines = 0;
        doubledQuote = false;
        for (int i = pos + 1; i < buffer.length; i++) {
            if (buffer[i] == '\n') {
                lines++;
            } else if (buffer[i] == q) {
                if (i + 1 < buffer.length && buffer[i + 1] == q) {
                    doubledQuote = true;
                    i++;
                } else {
                    pos = i + 1;
                    line += lines;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the name in the quoted identifier read.
     */
    protected String identifier() {
        return new String(buffer, start + 1, pos - start - 2).replace("\"\"", "\"");
    }
}
