/*
 * Turns SDD schema and contents text into Schema and Contents objects through the generated
 * schema_parser and content_parser, and turns a rowset into a ContentsData table by running the
 * ContentLex scanner directly. The parser object keeps two pieces of state. The first is the
 * schema from the last parseSchema call, which the one-argument parseContents overloads reuse. The
 * second is a RecyclableSymbolCache that supplies token symbols to every parser and scanner it
 * creates. The synchronized methods keep one schema or contents parse at a time on the shared
 * cache.
 */
package its.backbone.sdd;

import its.SQL.Contents;
import its.SQL.ContentsData;
import its.SQL.Schema;
import its.util.ErrorLogger;

import java.io.IOException;
import java.util.Vector;

import java_cup.runtime.Symbol;

public class Parser {
    
    /**
     * Set by each successful parseSchema call; it stays null until then.
     */
    private Schema schema = null;
    /**
     * Handed to every parser and scanner created here so token symbols are reused; parseContents
     * and parseContentsData empty it when they finish.
     */
    private RecyclableSymbolCache cache = new RecyclableSymbolCache();

    /**
     * Parses a Contents using the current Schema.
     */
    public Contents parseContents(String strContents) throws ContentsParserException, Exception {
        return parseContents(schema, strContents);
    }
    
    /**
     * Parses a Contents using a supplied Schema.
     */
    public synchronized Contents parseContents(Schema schema, String strContents) throws ContentsParserException, Exception {

        content_parser cp = new content_parser();
        cp.strContents = strContents;
        cp.schema = schema;
        cp.cache = this.cache;
        cp.parse();
        // Runs only if parse() returned normally; a parse exception skips it.
        this.cache.empty();
        return cp.contents;
    }
    
    public synchronized Schema parseSchema(String strSchema) throws SchemaParserException, Exception {

        schema_parser sp = new schema_parser();
        sp.strSchema = strSchema;
        sp.cache = cache;
        sp.parse();
        // Remembered so later parseContents(String) and parseContents(byte[]) calls parse against
        // this schema.
        schema = sp.schema;
        return schema;
    }
    
    /**
     * Groups value tokens into rows of columns.size() String entries, in token order. For example,
     * with 3 columns the tokens 1,2,3,4,5,6 give two rows, [1,2,3] and [4,5,6].
     */
    public ContentsData parseContentsData(Vector columns, String rowset, boolean includeQuotesInStrings) {
        ContentLex cl = new ContentLex(rowset);
        cl.cache = cache;
        Vector rows = new Vector();
        Object[] entries = null;
        
        int i = 0;
        int n = columns.size();
        Symbol t = null;
        int start;
        int length;
        try {
            for (t = cl.yylex(); t.sym != content_sym.EOF; t = cl.yylex()) { 
                switch (t.sym) {
                    // tokens that carry no value are skipped
                    case content_sym.COMMA:
                    case content_sym.SEMICOLON:
                        cache.free((RecyclableSymbol)t);
                        continue;
                    // After the warning, control falls through into the value cases, so an
                    // unexpected token is still stored as a column value.
                    default:
                        // syntax error
                        ErrorLogger.warning("parseContentsData:  Invalid input token " + t.toString());
                    case content_sym.NULL:
                    case content_sym.INTEGER_LITERAL:
                    case content_sym.DECIMAL_LITERAL:
                    case content_sym.APPROXIMATE_LITERAL:
                    case content_sym.STRING_LITERAL:
                    case content_sym.DOUBLED_QUOTE_STRING_LITERAL:
                        // A fresh array is made only at the start of each row, so each row stored
                        // in rows is its own array.
                        if (i == 0)
                            entries = new Object[n];
                        start = t.left;
                        length = t.right - t.left;
                        // quoted string tokens: drop the surrounding quotes
                        if (!includeQuotesInStrings && (t.sym == content_sym.STRING_LITERAL || t.sym == content_sym.DOUBLED_QUOTE_STRING_LITERAL)) {
                            // Drops one character from each end. A token spanning left=10 and
                            // right=15 (a quoted three-letter string) becomes start 11 and length
                            // 3.
                            start++;
                            length -= 2;
                        }
                        String value = new String(cl.getBuffer(), start, length);
                        entries[i] = value;
                        // Filling the last column completes the row, which is then added and the
                        // column index reset to 0.
                        if (i == (n - 1)) {
                            rows.addElement(entries);
                            i = 0;
                        } else
                            i++;
                        cache.free((RecyclableSymbol)t);
                        continue;

                }
            }

        } catch (IOException io_ex) {
            // Scanning stops here, but the rows completed so far are still returned.
            ErrorLogger.warning("Unexpected error from contents scanner");
        }
    
        // A nonzero i means a partial row was started; those entries are never added to rows.
        if (i != 0)
            ErrorLogger.warning("Parser.readContentsData: not enough data!");
        cache.empty();
        return new ContentsData(columns,rows);
    }
    
    /**
    Convenience method to create a Contents object from the contents of a byte array.
    @param rgb the byte array contents of an SQL string.
     */
    public Contents parseContents(byte[] rgb) throws ContentsParserException, Exception {
        // The bytes are decoded with the platform default charset.
        return parseContents(new String(rgb));
    }
    
    /**
    Convenience method to create a Schema object from the contents of a byte array.
    @param schemabuf the byte array contents of an SQL string.
     */
    public Schema parseSchema(byte[] schemabuf) throws SchemaParserException, Exception {
        return parseSchema(new String(schemabuf));
    }
    
}
