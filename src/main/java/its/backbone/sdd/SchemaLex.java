package its.backbone.sdd;

import java.util.Hashtable;

import java_cup.runtime.Symbol;

/**
 * The scanner of the SDD schema language (schema_parser). The token after
 * DEFAULT is read as its LITERAL: a string, a number or a word such as NULL.
 */
public class SchemaLex extends SqlLex {

    private static final Hashtable keywords = keywords(schema_sym.terminalNames,
        "CREATE SCHEMA TABLE CHARACTER CHAR BIT NUMERIC DECIMAL DEC INTEGER INT SMALLINT "
        + "FLOAT REAL DOUBLE PRECISION DEFAULT NOT NULL UNIQUE PRIMARY KEY FOREIGN REFERENCES");

    private static final String punctuation = "(),.;";

    private static final int[] punctuationSyms = { schema_sym.LPAREN, schema_sym.RPAREN,
        schema_sym.COMMA, schema_sym.DOT, schema_sym.SEMICOLON };

    /** The last token read was DEFAULT. */
    private boolean afterDefault;

    /**
     * Creates a scanner of the text.
     */
    public SchemaLex(String text) {
        super(text);
    }

    /**
     * Tells whether name, written bare, is read back as one identifier:
     * a word that is no keyword.
     */
    public static boolean isPlain(String name) {
        SchemaLex lex = new SchemaLex(name);
        return lex.word(false) && lex.pos == name.length() && !keywords.containsKey(name.toUpperCase());
    }

    protected Symbol scanToken(char c) {
        if (afterDefault) {
            afterDefault = false;
            if (quoted('\'') || number() != NONE || word(false))
                return token(schema_sym.LITERAL, null);
        }
        int i = punctuation.indexOf(c);
        if (i >= 0) {
            pos++;
            return token(punctuationSyms[i], null);
        }
        if (word(false)) {
            String word = text().toUpperCase();
            Integer keyword = (Integer)keywords.get(word);
            if (keyword == null)
                return token(schema_sym.IDENTIFIER, word);
            afterDefault = keyword.intValue() == schema_sym.DEFAULT;
            return token(keyword.intValue(), null);
        }
        if (quoted('"'))
            return token(schema_sym.QUOTED_IDENTIFIER, identifier());
        if (digits())
            return token(schema_sym.UNSIGNED_INTEGER, Integer.valueOf(text()));
        return error();
    }
}
