package its.backbone.sdd;

import java.util.Hashtable;

import java_cup.runtime.Symbol;

/**
 * The scanner of the SDD contents language (content_parser) and of the rows
 * read by Parser.parseContentsData. Identifiers may hold dots, so that a
 * qualified table name of the schema is one identifier here.
 */
class ContentLex extends SqlLex {

    private static final Hashtable keywords =
        keywords(content_sym.terminalNames, "TABLE COLUMN NULL DEFAULT");

    private static final String punctuation = "(),;";

    private static final int[] punctuationSyms =
        { content_sym.LPAREN, content_sym.RPAREN, content_sym.COMMA, content_sym.SEMICOLON };

    /**
     * Creates a scanner of the text.
     */
    public ContentLex(String text) {
        super(text);
    }

    protected Symbol scanToken(char c) {
        int i = punctuation.indexOf(c);
        if (i >= 0) {
            pos++;
            return token(punctuationSyms[i], null);
        }
        if (word(true)) {
            String word = text().toUpperCase();
            Integer keyword = (Integer)keywords.get(word);
            if (keyword != null)
                return token(keyword.intValue(), null);
            return token(content_sym.IDENTIFIER, word);
        }
        if (quoted('"'))
            return token(content_sym.QUOTED_IDENTIFIER, identifier());
        if (quoted('\''))
            return token(doubledQuote ? content_sym.DOUBLED_QUOTE_STRING_LITERAL
                                      : content_sym.STRING_LITERAL, null);
        switch (number()) {
            case INTEGER:
                return token(content_sym.INTEGER_LITERAL, null);
            case EXACT:
                return token(content_sym.DECIMAL_LITERAL, null);
            case APPROXIMATE:
                return token(content_sym.APPROXIMATE_LITERAL, null);
        }
        return error();
    }
}
