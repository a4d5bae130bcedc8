/*
 * Semantic actions for an LR parser that reads table data and checks it against a schema. The
 * parser calls the do-action method once per reduction with an action number. Each case runs its
 * checks and builds the result Symbol through cache.alloc, passing a nonterminal number and a
 * source span taken from the stack. State is shared across calls: a table name resolves the
 * current table, the listed column names fill columnHash and columnVec, and each data value is
 * checked against the column selected by nColumnValues. A failed check throws
 * ContentsParserException with the lexer's current line.
 */
package its.backbone.sdd;

import its.SQL.Contents;
import its.SQL.Schema;
import its.SQL.Table;
import its.SQL.Variable;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import java_cup.runtime.Symbol;
import java_cup.runtime.lr_parser;

class CUP$content_parser$actions {
	/**
	 * Supplies the line for error messages and, in case 26, the raw character buffer, which is
	 * indexed with a string token's left and right positions.
	 */
	ContentLex lex;
	Contents contents;
	Schema schema;
	RecyclableSymbolCache cache;

	/**
	 * Per-table parse state. table is set when a table name is resolved. columnHash and columnVec
	 * hold the named columns: the hash for duplicate checks, the vector for their order. column is
	 * the one the next data value is checked against, and nColumnValues is its index in columnVec.
	 */
	Table table;
	Hashtable columnHash;
	Vector columnVec;
	Variable column;
	int nColumnValues = 0;

	/**
	 * Runs the action for one reduction. The stack holds the right-hand-side symbols with the last
	 * one at top, so elementAt(top - k) is the symbol k places before it. Unknown action numbers
	 * fall to the default and throw.
	 */
	public final Symbol CUP$content_parser$do_action(
		int actNum,
		lr_parser parser,
		Stack stack,
		int top)
		throws Exception {
		Symbol resultSymbol;
		switch (actNum) {
			case 0 : 
			{
				Object RESULT = null;
		resultSymbol = cache.alloc(
					1,
					((Symbol) stack.elementAt(top - 0)).left,
					((Symbol) stack.elementAt(top - 0)).right,
					RESULT);
				}
				return resultSymbol;

			case 1 : 
			{
				Object RESULT = null;
				int start_valleft = ((Symbol) stack.elementAt(top - 1)).left;
				int start_valright = ((Symbol) stack.elementAt(top - 1)).right;
				Object start_val = ((Symbol) stack.elementAt(top - 1)).value;
		RESULT = start_val;
		resultSymbol = cache.alloc(
					0,
					((Symbol) stack.elementAt(top - 1)).left,
					((Symbol) stack.elementAt(top - 0)).right,
					RESULT);
				}
				// MARK - Accept is here!
				parser.done_parsing();
				return resultSymbol;

			case 3 : 
			{
				Object RESULT = null;
		resultSymbol = cache.alloc(
					2,
					((Symbol) stack.elementAt(top - 1)).left,
					((Symbol) stack.elementAt(top - 0)).right,
					RESULT);
				}
				return resultSymbol;

			case 2 : 
			{
				Object RESULT = null;
		// Zero-width symbol: both ends take the right position of the symbol at top, as every
		// empty reduction in this switch does.
		resultSymbol = cache.alloc(
					2,
					((Symbol) stack.elementAt(top - 0)).right,
					((Symbol) stack.elementAt(top - 0)).right,
					RESULT);
				}
				return resultSymbol;

			case 4 : 
			{
				Object RESULT = null;
				int strleft = ((Symbol) stack.elementAt(top - 0)).left;
				int strright = ((Symbol) stack.elementAt(top - 0)).right;
				String str = (String) ((Symbol) stack.elementAt(top - 0)).value;

		// The table must exist in the schema; otherwise table is cleared before the throw.
		if (schema.hasTable(str) == true) {
			table = schema.getTable(str);
		} else {
			table = null;
			throw new ContentsParserException(lex.getCurLine(), "table " + str + " not defined in schema");
		}

		resultSymbol = cache.alloc(
					12,
					((Symbol) stack.elementAt(top - 0)).right,
					((Symbol) stack.elementAt(top - 0)).right,
					RESULT);
				}
				return resultSymbol;

			case 5 : 
			{
				Object RESULT = null;
		// Passes on the inner symbol's value when it has one; cases 7, 16 and 19 do the same.
		if ( ((Symbol) stack.elementAt(top - 2)).value != null )
			RESULT = ((Symbol) stack.elementAt(top - 2)).value;
				int strleft = ((Symbol) stack.elementAt(top - 3)).left;
				int strright = ((Symbol) stack.elementAt(top - 3)).right;
				String str = (String) ((Symbol) stack.elementAt(top - 3)).value;
				int dataleft = ((Symbol) stack.elementAt(top - 0)).left;
				int dataright = ((Symbol) stack.elementAt(top - 0)).right;
				Object data = ((Symbol) stack.elementAt(top - 0)).value;

		// Registers the resolved table with its column list and the span of the data part, taken
		// from the rule's last symbol.
		contents.addTable(table.getName(), columnVec, dataleft, dataright);

		resultSymbol = cache.alloc(
					3,
					((Symbol) stack.elementAt(top - 4)).left,
					((Symbol) stack.elementAt(top - 0)).right,
					RESULT);
				}
				return resultSymbol;

			case 6 : 
			{
				Object RESULT = null;
		// Emptied at the start of each column list, so names from the previous table neither count
		// as duplicates nor shift the value order.
		columnHash.clear();
		columnVec.removeAllElements();

		resultSymbol = cache.alloc(
					13,
					((Symbol) stack.elementAt(top - 0)).right,
					((Symbol) stack.elementAt(top - 0)).right,
					RESULT);
				}
				return resultSymbol;

			case 7 : 
			{
				Object RESULT = null;
		if ( ((Symbol) stack.elementAt(top - 3)).value != null )
			RESULT = ((Symbol) stack.elementAt(top - 3)).value;
		resultSymbol = cache.alloc(
					4,
					((Symbol) stack.elementAt(top - 5)).left,
					((Symbol) stack.elementAt(top - 0)).right,
					RESULT);
				}
				return resultSymbol;

			case 8 : 
			{
				String RESULT = null;
				int strleft = ((Symbol) stack.elementAt(top - 0)).left;
				int strright = ((Symbol) stack.elementAt(top - 0)).right;
				String str = (String) ((Symbol) stack.elementAt(top - 0)).value;
		RESULT = str;
		resultSymbol = cache.alloc(
					5,
					((Symbol) stack.elementAt(top - 0)).left,
					((Symbol) stack.elementAt(top - 0)).right,
					RESULT);
				}
				return resultSymbol;

			case 9 : 
			{
				String RESULT = null;
				int strleft = ((Symbol) stack.elementAt(top - 0)).left;
				int strright = ((Symbol) stack.elementAt(top - 0)).right;
				String str = (String) ((Symbol) stack.elementAt(top - 0)).value;

		// Each name must be a column of the current table and may appear only once: for (a, b, a)
		// the third name throws duplicate column name. The vector order then decides which column
		// each data value is matched against.
		if (table.hasVariable(str) == false)
			throw new ContentsParserException(lex.getCurLine(), "column " + str + " not defined in schema");

		if (columnHash.get(str) != null)
			throw new ContentsParserException(lex.getCurLine(), "duplicate column name " + str);

		columnHash.put(str, table.getVariable(str));
		columnVec.addElement(table.getVariable(str));

		RESULT = str;
		resultSymbol = cache.alloc(
					6,
					((Symbol) stack.elementAt(top - 0)).left,
					((Symbol) stack.elementAt(top - 0)).right,
					RESULT);
				}
				return resultSymbol;

			case 10 : 
			{
				String RESULT = null;
				int strleft = ((Symbol) stack.elementAt(top - 0)).left;
				int strright = ((Symbol) stack.elementAt(top - 0)).right;
				String str = (String) ((Symbol) stack.elementAt(top - 0)).value;
		RESULT = str;
		resultSymbol = cache.alloc(
					7,
					((Symbol) stack.elementAt(top - 0)).left,
					((Symbol) stack.elementAt(top - 0)).right,
					RESULT);
				}
				return resultSymbol;

			case 11 : 
			{
				String RESULT = null;
				int strleft = ((Symbol) stack.elementAt(top - 0)).left;
				int strright = ((Symbol) stack.elementAt(top - 0)).right;
				String str = (String) ((Symbol) stack.elementAt(top - 0)).value;
		RESULT = str;
		resultSymbol = cache.alloc(
					7,
					((Symbol) stack.elementAt(top - 0)).left,
					((Symbol) stack.elementAt(top - 0)).right,
					RESULT);
				}
				return resultSymbol;

			case 12 : 
			{
				Object RESULT = null;
		resultSymbol = cache.alloc(
					8,
					((Symbol) stack.elementAt(top - 0)).right,
					((Symbol) stack.elementAt(top - 0)).right,
					RESULT);
				}
				return resultSymbol;

			case 13 : 
			{
				Object RESULT = null;
		resultSymbol = cache.alloc(
					8,
					((Symbol) stack.elementAt(top - 2)).left,
					((Symbol) stack.elementAt(top - 0)).right,
					RESULT);
				}
				return resultSymbol;

			case 14 : 
			{
				Object RESULT = null;
		resultSymbol = cache.alloc(
					9,
					((Symbol) stack.elementAt(top - 0)).right,
					((Symbol) stack.elementAt(top - 0)).right,
					RESULT);
				}
				return resultSymbol;

			case 15 : 
			{
				Object RESULT = null;
		// Starts a data row at the first listed column, which needs at least one entry in
		// columnVec.
		nColumnValues = 0;
		column = (Variable) columnVec.elementAt(nColumnValues);

		resultSymbol = cache.alloc(
					14,
					((Symbol) stack.elementAt(top - 0)).right,
					((Symbol) stack.elementAt(top - 0)).right,
					RESULT);
				}
				return resultSymbol;

			case 16 : 
			{
				Object RESULT = null;
		if ( ((Symbol) stack.elementAt(top - 1)).value != null )
			RESULT = ((Symbol) stack.elementAt(top - 1)).value;

		// A row is complete only when the count equals the number of listed columns; the
		// increments in cases 17 and 18 build that count.
		if (nColumnValues != columnVec.size())
			throw new ContentsParserException(lex.getCurLine(), "too few data values");

		resultSymbol = cache.alloc(
					9,
					((Symbol) stack.elementAt(top - 2)).left,
					((Symbol) stack.elementAt(top - 0)).right,
					RESULT);
				}
				return resultSymbol;

			case 18 : 
			{
				Object RESULT = null;
		// Moves to the next column before a further value. With three columns the index goes 0, 1,
		// 2; a fourth value makes it 3, which is not below 3, and throws.
		++ nColumnValues;

		if (nColumnValues >= columnVec.size())
			throw new ContentsParserException(lex.getCurLine(), "too many data values");

		column = (Variable) columnVec.elementAt(nColumnValues);

		resultSymbol = cache.alloc(
					15,
					((Symbol) stack.elementAt(top - 0)).right,
					((Symbol) stack.elementAt(top - 0)).right,
					RESULT);
				}
				return resultSymbol;

			case 17 : 
			{
				Object RESULT = null;
		// Adds one to nColumnValues; case 16 compares the running total against the column count.
		++ nColumnValues;
		resultSymbol = cache.alloc(
					10,
					((Symbol) stack.elementAt(top - 1)).left,
					((Symbol) stack.elementAt(top - 0)).right,
					RESULT);
				}
				return resultSymbol;

			case 19 : 
			{
				Object RESULT = null;
		if ( ((Symbol) stack.elementAt(top - 1)).value != null )
			RESULT = ((Symbol) stack.elementAt(top - 1)).value;
		resultSymbol = cache.alloc(
					10,
					((Symbol) stack.elementAt(top - 3)).left,
					((Symbol) stack.elementAt(top - 0)).right,
					RESULT);
				}
				return resultSymbol;

			case 20 : 
			{
				Object RESULT = null;

		// NULL is refused for NOT NULL and PRIMARY KEY columns.
		if (column.isNotNull() == true)
			throw new ContentsParserException(lex.getCurLine(), "NULL value in column " + column.getName() + " defined NOT NULL");
		if (column.isPrimaryKey() == true)
			throw new ContentsParserException(lex.getCurLine(), "NULL value in column " + column.getName() + " defined PRIMARY KEY");

		resultSymbol = cache.alloc(
					11,
					((Symbol) stack.elementAt(top - 0)).left,
					((Symbol) stack.elementAt(top - 0)).right,
					RESULT);
				}
				return resultSymbol;

			case 21 : 
			{
				Object RESULT = null;

		// This value form is accepted only when the column reports isDefault().
		if (column.isDefault() == false)
			throw new ContentsParserException(lex.getCurLine(), "column " + column.getName() + " has no DEFAULT value");

		resultSymbol = cache.alloc(
					11,
					((Symbol) stack.elementAt(top - 0)).left,
					((Symbol) stack.elementAt(top - 0)).right,
					RESULT);
				}
				return resultSymbol;

			case 22 : 
			{
				Object RESULT = null;
				int ileft = ((Symbol) stack.elementAt(top - 0)).left;
				int iright = ((Symbol) stack.elementAt(top - 0)).right;
				Object i = ((Symbol) stack.elementAt(top - 0)).value;

		// Relies on the Variable type codes being ordered so that numeric types sit at or above
		// INTEGER; anything below is non-numeric.
		if (column.getType()  < Variable.INTEGER)
			throw new ContentsParserException(lex.getCurLine(), "column " + column.getName() + " does not accept numeric data");

		resultSymbol = cache.alloc(
					11,
					((Symbol) stack.elementAt(top - 0)).left,
					((Symbol) stack.elementAt(top - 0)).right,
					RESULT);
				}
				return resultSymbol;

			case 23 : 
			{
				Object RESULT = null;
				int dleft = ((Symbol) stack.elementAt(top - 0)).left;
				int dright = ((Symbol) stack.elementAt(top - 0)).right;
				Object d = ((Symbol) stack.elementAt(top - 0)).value;

		// Accepted for types at or above NUMERIC. A type from INTEGER up to just below NUMERIC
		// gets the integer-only message, and lower types get the non-numeric one.
		if (column.getType()  >= Variable.NUMERIC)
			resultSymbol = cache.alloc(
					11,
					((Symbol) stack.elementAt(top - 0)).left,
					((Symbol) stack.elementAt(top - 0)).right,
					RESULT);
		else if (column.getType()  >= Variable.INTEGER)
			throw new ContentsParserException(lex.getCurLine(), "column " + column.getName() + " requires integer data");
		else
			throw new ContentsParserException(lex.getCurLine(), "column " + column.getName() + " does not accept numeric data");
				}
				return resultSymbol;

			case 24 : 
			{
				Object RESULT = null;
				int dleft = ((Symbol) stack.elementAt(top - 0)).left;
				int dright = ((Symbol) stack.elementAt(top - 0)).right;
				Object d = ((Symbol) stack.elementAt(top - 0)).value;

		// Accepted for types at or above FLOAT. A type from INTEGER up to just below FLOAT gets
		// the exact-numeric message, and lower types get the non-numeric one.
		if (column.getType()  >= Variable.FLOAT)
			resultSymbol = cache.alloc(
					11,
					((Symbol) stack.elementAt(top - 0)).left,
					((Symbol) stack.elementAt(top - 0)).right,
					RESULT);
		else if (column.getType()  >= Variable.INTEGER)
			throw new ContentsParserException(lex.getCurLine(), "column " + column.getName() + " requires exact numeric data");
		else
			throw new ContentsParserException(lex.getCurLine(), "column " + column.getName() + " does not accept numeric data");
				}
				return resultSymbol;

			case 25 : 
			{
				Object RESULT = null;
				int sleft = ((Symbol) stack.elementAt(top - 0)).left;
				int sright = ((Symbol) stack.elementAt(top - 0)).right;
				Object s = ((Symbol) stack.elementAt(top - 0)).value;

		// Only CHAR columns take strings, and a declared size of 0 is treated as 1.
		if (column.getType()  != Variable.CHAR)
			throw new ContentsParserException(lex.getCurLine(), "column " + column.getName() + " does not accept string data");

		int cLen = column.getSize();
		if (cLen == 0)
			cLen = 1;

		// The content length is the token span minus its two quotes: a token 'abc' spanning 5
		// positions gives 3.
		if ( (sright-sleft-2) > cLen)
			throw new ContentsParserException(lex.getCurLine(), "string data too long in column " + column.getName());

		resultSymbol = cache.alloc(
					11,
					((Symbol) stack.elementAt(top - 0)).left,
					((Symbol) stack.elementAt(top - 0)).right,
					RESULT);
				}
				return resultSymbol;

			case 26 : 
			{
				Object RESULT = null;
				int sleft = ((Symbol) stack.elementAt(top - 0)).left;
				int sright = ((Symbol) stack.elementAt(top - 0)).right;
				Object s = ((Symbol) stack.elementAt(top - 0)).value;

		if (column.getType()  != Variable.CHAR)
			throw new ContentsParserException(lex.getCurLine(), "column " + column.getName() + " does not accept string data");

		int cLen = column.getSize();
		if (cLen == 0)
			cLen = 1;
		// Counts the characters between the quotes in the raw buffer, counting a doubled quote
		// once: 'it''s' holds it''s and counts 4.
		char [] buf = lex.getBuffer();

		int sLen = 0;
		for(int i=sleft+1; i < (sright-1); i++) {
			if (buf[i] == '\'')
				i++;	// skip doubled '
			sLen++;
		}

		if ( sLen > cLen)
			throw new ContentsParserException(lex.getCurLine(), "string data too long in column " + column.getName());

		resultSymbol = cache.alloc(
					11,
					((Symbol) stack.elementAt(top - 0)).left,
					((Symbol) stack.elementAt(top - 0)).right,
					RESULT);
				}
				return resultSymbol;

			default :
				throw new Exception(
					"Invalid action number found in internal parse table");

		}
	}
}
