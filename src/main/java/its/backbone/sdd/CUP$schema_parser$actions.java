/*
 * Builds an in-memory Schema from a table-definition grammar by running the semantic action for
 * each production the java_cup parser reduces. A table opens with a new Table added to the schema,
 * each column's Variable is named and attached, and column-level constraints act on the column
 * just added. Table-level UNIQUE, PRIMARY KEY and FOREIGN KEY lists are gathered into a shared
 * name vector and applied when the list closes. Names not yet defined are parked in a map that is
 * checked when the table ends. Foreign keys are only checked once every table exists.
 */
package its.backbone.sdd;

import its.SQL.ForeignData;
import its.SQL.Schema;
import its.SQL.Table;
import its.SQL.Variable;
import its.backbone.frame.ItsException;
import its.util.Assert;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import java_cup.runtime.Symbol;
import java_cup.runtime.lr_parser;

/**
 * Holds the parse state shared across reductions; the parser calls the action method once per
 * reduction, so each field carries data from earlier reductions to later ones, and the order in
 * which the grammar reduces productions decides when each field is valid.
 */
class CUP$schema_parser$actions  {
    
    /**
     * Lexer queried for its current line when building error messages; it must be set before
     * parsing, or the first error report throws a NullPointerException.
     */
    SchemaLex lex;
    /**
     * Receives every table as soon as its header is reduced, and is searched by name during the
     * final foreign-key pass; it must be set before parsing starts.
     */
    Schema        schema;
    /**
     * Table whose definition is being reduced; replaced at each table header, so column and
     * constraint actions always refer to the innermost open table.
     */
    Table         currentTable;
    /**
     * Column most recently added to the current table; column-level constraint actions (NOT NULL,
     * UNIQUE, PRIMARY KEY, DEFAULT) modify it, so they rely on the column definition action having
     * run first.
     */
    Variable      currentColumn;
    /**
     * Maps column names used in table-level constraints before their column is defined to a
     * pending constraint code, or to 0 when only existence must be checked; cleared at each table
     * header and resolved at the table's end.
     */
    Hashtable     unresolved          = new Hashtable();
    /**
     * Receives names from each column-name list; it is pointed at a fresh vector for UNIQUE and
     * PRIMARY KEY lists, and at the foreign key's own local or foreign column vector, so names
     * land directly in whichever list is open.
     */
    Vector        constraintVec;
    /**
     * Foreign key currently being built; it is already registered with the table when created, so
     * later actions fill it in place.
     */
    ForeignData   fd;
    /**
     * Set once a table gets a primary key by either the column or the table form, so a second one
     * of either form in the same table is rejected; reset at each table header.
     */
    boolean       hasPrimaryKey;
    /**
     * Supplies the Symbol returned for each reduction; the action method has no other way to build
     * its results, so it must be set before parsing.
     */
    RecyclableSymbolCache cache;
    
    /**
     * Checks every foreign key of one table against tables already in the schema, throwing
     * SchemaParserException at the first failure with the line recorded when the key's clause
     * began; later keys of the table are then not checked.
     */
    private void checkForeign(Table table) throws ItsException {
        Enumeration foreigns = table.getForeign().elements();
        while (foreigns.hasMoreElements()) {
            ForeignData fd = (ForeignData)foreigns.nextElement();
            // Referenced tables are looked up only now, after all tables are parsed, so a key may
            // name a table defined further down the input.
            if (!schema.hasTable(fd.foreignTable))
                throw new SchemaParserException(fd.line,               
                                                "Unknown foreign table " +
                                                fd.foreignTable);
            Table foreignTable = schema.getTable(fd.foreignTable);
            Vector foreignCols;
            // With no referenced column list, the referenced table's primary key names stand in
            // for it, in the order they were added.
            if (fd.foreignCols.isEmpty())
                foreignCols = foreignTable.getPrimaryKey();
            else
                foreignCols = fd.foreignCols;
            int nLocal = fd.localCols.size();
            int nForeign = foreignCols.size();
            // Counts must match pairwise; e.g. local (a, b) against a table whose primary key is
            // just (x) gives 2 versus 1 and the primary-key message, while explicit local (a)
            // against foreign (x, y) gives 1 < 2 and "Too few local columns defined".
            if (nLocal != nForeign) {
                if (fd.foreignCols.isEmpty())
                    throw new SchemaParserException(fd.line,
                        "Foreign table's primary key doesn't match local column list");
                else
                    throw new SchemaParserException(fd.line,
                        "Too few "+((nLocal<nForeign)?"local":"foreign")+" columns defined");
            }
            // Columns are paired by position: the i-th local name is matched with the i-th
            // referenced name.
            for (int i=0; i<nLocal; i++) {
                String localName = (String)fd.localCols.elementAt(i);
                // Local names were checked to exist when their table closed, either directly or
                // through the unresolved map, so a missing one here means that step was skipped.
                Assert.assertTrue(table.hasVariable(localName), "unexpected: unresolved local column name");
                Variable localCol = table.getVariable(localName);
                String foreignName = (String)foreignCols.elementAt(i);
                if (!foreignTable.hasVariable(foreignName))
                    throw new SchemaParserException(fd.line,
                        "Unknown foreign column " + foreignName);
                Variable foreignCol = foreignTable.getVariable(foreignName);
                // A referenced column qualifies only if it carries the primary-key or unique
                // constraint, whether set on the column itself or through a table-level list.
                if (!(foreignCol.isPrimaryKey() || foreignCol.isUnique()))
                    throw new SchemaParserException(fd.line,
                        "Foreign column " + foreignName + " is not PRIMARY_KEY or UNIQUE");
                // The pairing is judged by Variable.equals, and a false result is reported as a
                // data-type difference.
                if (!localCol.equals(foreignCol))
                    throw new SchemaParserException(fd.line,
                        "Foreign column " + foreignName + " and local column " +
                        localName + " have different data types");
            }
        }
    }
  
  /** Method with the actual generated action code.
    * @param CUP$act_num the internal index of the production for which we
    *        are running actions now. 
    * @param CUP$parser the parser object. 
    * @param CUP$stack the parser stack. 
    * @param CUP$top the top of the stack. 
    * @return the Symbol containing the synthesized value
    */
  public final Symbol CUP$schema_parser$do_action(
    int                        CUP$act_num,
    lr_parser CUP$parser,
	Stack        CUP$stack,
    int                        CUP$top)
    throws Exception
    {
    /* Symbol holding the result of the reduced production */
    Symbol CUP$actionL;
    /* select the action based on the action number */
    switch (CUP$act_num)
      {
        // Reduces the whole schema; by now every table is in the schema, so each table's foreign
        // keys are checked here in the order the schema's enumeration returns them.
        case 0:
            {
              Object RESULT =null;
		
                Enumeration tableIter = schema.tables();
                while (tableIter.hasMoreElements()) {
                    Table table = (Table)tableIter.nextElement();
                    checkForeign(table);
                }
              // The span runs from the leftmost right-hand symbol (two below the top counting the
              // top) to the right edge of the top one; most cases below follow this pattern with
              // the depth equal to the production length minus one.
              CUP$actionL = cache.alloc(1,    ((Symbol)CUP$stack.elementAt(CUP$top-1)).left, 
                                                                 ((Symbol)CUP$stack.elementAt(CUP$top-0)).right,                                      
                                                                 RESULT);
            }
          return CUP$actionL;

        // Accepting reduction: it passes up the start symbol's value, read one below the top
        // because the top holds the end-of-input symbol.
        case 1:
            {
              Object RESULT =null;
		int RESULTleft = ((Symbol)CUP$stack.elementAt(CUP$top-1)).left;
		int RESULTright = ((Symbol)CUP$stack.elementAt(CUP$top-1)).right;
		Object start_val = ((Symbol)CUP$stack.elementAt(CUP$top-1)).value;
		RESULT = start_val;
              CUP$actionL = cache.alloc(0,    ((Symbol)CUP$stack.elementAt(CUP$top-1)).left, 
                                                                 ((Symbol)CUP$stack.elementAt(CUP$top-0)).right,                                      
                                                                 RESULT);
            // Tells the java_cup parser to stop; without this call parsing would not end at the
            // accept reduction.
            CUP$parser.done_parsing();
            }
          return CUP$actionL;

        // Empty production: with no symbols to span, both edges take the right edge of whatever is
        // on top of the stack; every case that passes the same right edge twice follows this
        // convention.
        case 2:
            {
              Object RESULT =null;
		

            CUP$actionL = cache.alloc(48,((Symbol)CUP$stack.elementAt(CUP$top-0)).right,((Symbol)CUP$stack.elementAt(CUP$top-0)).right, RESULT);
            }
          return CUP$actionL;

        // Single-symbol production that carries no value, so the parent reduction sees a null
        // value.
        case 3:
            {
              Object RESULT =null;
            CUP$actionL = cache.alloc(48,((Symbol)CUP$stack.elementAt(CUP$top-0)).left,((Symbol)CUP$stack.elementAt(CUP$top-0)).right, RESULT);
            }
          return CUP$actionL;

        case 4:
            {
              Object RESULT =null;
              CUP$actionL = cache.alloc(5,    ((Symbol)CUP$stack.elementAt(CUP$top-0)).left,
                                                                 ((Symbol)CUP$stack.elementAt(CUP$top-0)).right,                                      
                                                                 RESULT);
            }
          return CUP$actionL;

        // Three-symbol production with no action; only the position span is carried.
        case 5:
            {
              Object RESULT =null;
              CUP$actionL = cache.alloc(6,    ((Symbol)CUP$stack.elementAt(CUP$top-2)).left, 
                                                                 ((Symbol)CUP$stack.elementAt(CUP$top-0)).right,                                      
                                                                 RESULT);
            }
          return CUP$actionL;

        // Empty alternative of a repeated list, letting the list match nothing.
        case 6:
            {
              Object RESULT =null;
              CUP$actionL = cache.alloc(7,        ((Symbol)CUP$stack.elementAt(CUP$top-0)).right, 
                                                                 ((Symbol)CUP$stack.elementAt(CUP$top-0)).right,                                      
                                                                 RESULT);
            }
          return CUP$actionL;

        // Recursive step of that list, spanning the existing list and one more item.
        case 7:
            {
              Object RESULT =null;
              CUP$actionL = cache.alloc(7,        ((Symbol)CUP$stack.elementAt(CUP$top-1)).left, 
                                                                 ((Symbol)CUP$stack.elementAt(CUP$top-0)).right,                                      
                                                                 RESULT);
            }
          return CUP$actionL;

        case 8:
            {
              Object RESULT =null;
              CUP$actionL = cache.alloc(8,        ((Symbol)CUP$stack.elementAt(CUP$top-0)).left, 
                                                                 ((Symbol)CUP$stack.elementAt(CUP$top-0)).right,                                      
                                                                 RESULT);
            }
          return CUP$actionL;

        // Runs as soon as the table name is read, before any column, so the table exists in the
        // schema and column actions have a current table to add to.
        case 9:
            {
              Object RESULT =null;
		int tableleft = ((Symbol)CUP$stack.elementAt(CUP$top-0)).left;
		int tableright = ((Symbol)CUP$stack.elementAt(CUP$top-0)).right;
		String table = (String)((Symbol)CUP$stack.elementAt(CUP$top-0)).value;

                // Reset for each table so a primary key in an earlier table does not block one
                // here.
                hasPrimaryKey = false;
                currentTable = new Table(table);
                schema.addTable(currentTable);
                // Pending names belong to the previous table, which has already been resolved, so
                // they are dropped.
                unresolved.clear();
              CUP$actionL = cache.alloc(49,((Symbol)CUP$stack.elementAt(CUP$top-0)).right,((Symbol)CUP$stack.elementAt(CUP$top-0)).right, RESULT);
            }
          return CUP$actionL;

        // Closes a table definition: every column is now known, so deferred names can be resolved.
        case 10:
            {
              Object RESULT =null;
	 // The result takes the value carried by the symbol one below the top when it has one;
	 // otherwise it stays null.
	 if ( ((Symbol)CUP$stack.elementAt(CUP$top-1)).value != null) RESULT = ((Symbol)CUP$stack.elementAt(CUP$top-1)).value; 
		int tableleft = ((Symbol)CUP$stack.elementAt(CUP$top-2)).left;
		int tableright = ((Symbol)CUP$stack.elementAt(CUP$top-2)).right;
		String table = (String)((Symbol)CUP$stack.elementAt(CUP$top-2)).value;

                // E.g. PRIMARY KEY (id) listed before column id is defined puts id with the
                // primary-key code; here id now exists and receives the constraint, while a name
                // still missing throws with the line the lexer has reached.
                Enumeration constraintIter = unresolved.keys();
                while (constraintIter.hasMoreElements()) {
                    String name = (String)constraintIter.nextElement();
                    if (!currentTable.hasVariable(name))
                        throw new SchemaParserException(lex.getCurLine(),
                                  "Unresolved column name "+name);
                    
                    // A code of 0 marks a name that only a foreign key referenced, which needs an
                    // existence check but no constraint.
                    int constraint = ((Integer)unresolved.get(name)).intValue();
                    if (constraint != 0)
                        currentTable.getVariable(name).addConstraint(constraint);
                }

              CUP$actionL = cache.alloc(9,    ((Symbol)CUP$stack.elementAt(CUP$top-4)).left, 
                                                                 ((Symbol)CUP$stack.elementAt(CUP$top-0)).right,                                      
                                                                 RESULT);
            }
          return CUP$actionL;

        // Passes a single token's string up unchanged; cases 12, 15, 16, 17 and 25 do the same for
        // other symbols.
        case 11:
            {
              String RESULT =null;
		int textleft = ((Symbol)CUP$stack.elementAt(CUP$top-0)).left;
		int textright = ((Symbol)CUP$stack.elementAt(CUP$top-0)).right;
		String text = (String)((Symbol)CUP$stack.elementAt(CUP$top-0)).value;
RESULT = text;
              CUP$actionL = cache.alloc(10,        ((Symbol)CUP$stack.elementAt(CUP$top-0)).left,     
                                                   ((Symbol)CUP$stack.elementAt(CUP$top-0)).right,RESULT);
            }
          return CUP$actionL;

        case 12:
            {
              String RESULT =null;
		int textleft = ((Symbol)CUP$stack.elementAt(CUP$top-0)).left;
		int textright = ((Symbol)CUP$stack.elementAt(CUP$top-0)).right;
		String text = (String)((Symbol)CUP$stack.elementAt(CUP$top-0)).value;
RESULT = text;
              CUP$actionL = cache.alloc(11,        ((Symbol)CUP$stack.elementAt(CUP$top-0)).left,     
                                                   ((Symbol)CUP$stack.elementAt(CUP$top-0)).right,RESULT);
            }
          return CUP$actionL;

        // Joins three name parts read at even depths, skipping the separator tokens between them;
        // e.g. parts db, owner, t give "db.owner.t".
        case 13:
            {
              String RESULT =null;
		int text_1left = ((Symbol)CUP$stack.elementAt(CUP$top-4)).left;
		int text_1right = ((Symbol)CUP$stack.elementAt(CUP$top-4)).right;
		String text_1 = (String)((Symbol)CUP$stack.elementAt(CUP$top-4)).value;
		int text_2left = ((Symbol)CUP$stack.elementAt(CUP$top-2)).left;
		int text_2right = ((Symbol)CUP$stack.elementAt(CUP$top-2)).right;
		String text_2 = (String)((Symbol)CUP$stack.elementAt(CUP$top-2)).value;
		int text_3left = ((Symbol)CUP$stack.elementAt(CUP$top-0)).left;
		int text_3right = ((Symbol)CUP$stack.elementAt(CUP$top-0)).right;
		String text_3 = (String)((Symbol)CUP$stack.elementAt(CUP$top-0)).value;
RESULT = text_1 + "." + text_2 + "." + text_3;
              CUP$actionL = cache.alloc(12,        ((Symbol)CUP$stack.elementAt(CUP$top-4)).left,     
                                                   ((Symbol)CUP$stack.elementAt(CUP$top-0)).right,RESULT);
            }
          return CUP$actionL;

        // Two-part form of the same joining; e.g. owner and t give "owner.t".
        case 14:
            {
              String RESULT =null;
		int text_1left = ((Symbol)CUP$stack.elementAt(CUP$top-2)).left;
		int text_1right = ((Symbol)CUP$stack.elementAt(CUP$top-2)).right;
		String text_1 = (String)((Symbol)CUP$stack.elementAt(CUP$top-2)).value;
		int text_2left = ((Symbol)CUP$stack.elementAt(CUP$top-0)).left;
		int text_2right = ((Symbol)CUP$stack.elementAt(CUP$top-0)).right;
		String text_2 = (String)((Symbol)CUP$stack.elementAt(CUP$top-0)).value;
RESULT = text_1 + "." + text_2;
              CUP$actionL = cache.alloc(12,        ((Symbol)CUP$stack.elementAt(CUP$top-2)).left,     
                                                   ((Symbol)CUP$stack.elementAt(CUP$top-0)).right,RESULT);
            }
          return CUP$actionL;

        case 15:
            {
              String RESULT =null;
		int textleft = ((Symbol)CUP$stack.elementAt(CUP$top-0)).left;
		int textright = ((Symbol)CUP$stack.elementAt(CUP$top-0)).right;
		String text = (String)((Symbol)CUP$stack.elementAt(CUP$top-0)).value;
RESULT = text;
              CUP$actionL = cache.alloc(12,        ((Symbol)CUP$stack.elementAt(CUP$top-0)).left,     
                                                   ((Symbol)CUP$stack.elementAt(CUP$top-0)).right,RESULT);
            }
          return CUP$actionL;

        case 16:
            {
              String RESULT =null;
		int textleft = ((Symbol)CUP$stack.elementAt(CUP$top-0)).left;
		int textright = ((Symbol)CUP$stack.elementAt(CUP$top-0)).right;
		String text = (String)((Symbol)CUP$stack.elementAt(CUP$top-0)).value;
RESULT = text;
              CUP$actionL = cache.alloc(13,        ((Symbol)CUP$stack.elementAt(CUP$top-0)).left,     
                                                   ((Symbol)CUP$stack.elementAt(CUP$top-0)).right,RESULT);
            }
          return CUP$actionL;

        case 17:
            {
              String RESULT =null;
		int textleft = ((Symbol)CUP$stack.elementAt(CUP$top-0)).left;
		int textright = ((Symbol)CUP$stack.elementAt(CUP$top-0)).right;
		String text = (String)((Symbol)CUP$stack.elementAt(CUP$top-0)).value;
RESULT = text;
              CUP$actionL = cache.alloc(13,        ((Symbol)CUP$stack.elementAt(CUP$top-0)).left,     
                                                   ((Symbol)CUP$stack.elementAt(CUP$top-0)).right,RESULT);
            }
          return CUP$actionL;

        // Four-symbol production with no action; only the span is kept.
        case 18:
            {
              Object RESULT =null;
              CUP$actionL = cache.alloc(14,    ((Symbol)CUP$stack.elementAt(CUP$top-3)).left, 
                                                                 ((Symbol)CUP$stack.elementAt(CUP$top-0)).right,                                      
                                                                 RESULT);
            }
          return CUP$actionL;

        case 19:
            {
              Object RESULT =null;
              // Empty alternative, spanned at the right edge of the current top.
              CUP$actionL = cache.alloc(15,((Symbol)CUP$stack.elementAt(CUP$top-0)).right, ((Symbol)CUP$stack.elementAt(CUP$top-0)).right, RESULT);
            }
          return CUP$actionL;

        case 20:
            {
              Object RESULT =null;
              CUP$actionL = cache.alloc(15,    ((Symbol)CUP$stack.elementAt(CUP$top-2)).left, 
                                                                 ((Symbol)CUP$stack.elementAt(CUP$top-0)).right,                                      
                                                                 RESULT);
            }
          return CUP$actionL;

        case 21:
            {
              Object RESULT =null;
              CUP$actionL = cache.alloc(16,    ((Symbol)CUP$stack.elementAt(CUP$top-0)).left, 
                                                                 ((Symbol)CUP$stack.elementAt(CUP$top-0)).right,                                      
                                                                 RESULT);
            }
          return CUP$actionL;

        case 22:
            {
              Object RESULT =null;
              CUP$actionL = cache.alloc(16,    ((Symbol)CUP$stack.elementAt(CUP$top-0)).left, 
                                                                 ((Symbol)CUP$stack.elementAt(CUP$top-0)).right,                                      
                                                                 RESULT);
            }
          return CUP$actionL;

        // Runs after the column's type is reduced: the type productions return an unnamed
        // Variable, and this step names it, makes it current and adds it to the table, so column
        // constraints that follow can modify it.
        case 23:
            {
              Object RESULT =null;
		int textleft = ((Symbol)CUP$stack.elementAt(CUP$top-1)).left;
		int textright = ((Symbol)CUP$stack.elementAt(CUP$top-1)).right;
		String text = (String)((Symbol)CUP$stack.elementAt(CUP$top-1)).value;
		int columnleft = ((Symbol)CUP$stack.elementAt(CUP$top-0)).left;
		int columnright = ((Symbol)CUP$stack.elementAt(CUP$top-0)).right;
		Variable column = (Variable)((Symbol)CUP$stack.elementAt(CUP$top-0)).value;

                column.setName(text);
                currentColumn = column;
                // Adding before constraints are parsed is what lets a later table-level list find
                // this column directly instead of deferring it.
                currentTable.addVariable(currentColumn);
              CUP$actionL = cache.alloc(50,((Symbol)CUP$stack.elementAt(CUP$top-0)).right,((Symbol)CUP$stack.elementAt(CUP$top-0)).right, RESULT);
            }
          return CUP$actionL;

        // Completes a column definition; the result takes the value carried by the symbol two
        // below the top when that value is non-null.
        case 24:
            {
              Object RESULT =null;
	 if ( ((Symbol)CUP$stack.elementAt(CUP$top-2)).value != null) RESULT = ((Symbol)CUP$stack.elementAt(CUP$top-2)).value; 
		int text_colleft = ((Symbol)CUP$stack.elementAt(CUP$top-4)).left;
		int text_colright = ((Symbol)CUP$stack.elementAt(CUP$top-4)).right;
		String text_col = (String)((Symbol)CUP$stack.elementAt(CUP$top-4)).value;
		int def_colleft = ((Symbol)CUP$stack.elementAt(CUP$top-3)).left;
		int def_colright = ((Symbol)CUP$stack.elementAt(CUP$top-3)).right;
		Variable def_col = (Variable)((Symbol)CUP$stack.elementAt(CUP$top-3)).value;

              CUP$actionL = cache.alloc(17,    ((Symbol)CUP$stack.elementAt(CUP$top-4)).left, 
                                                                 ((Symbol)CUP$stack.elementAt(CUP$top-0)).right,                                      
                                                                 RESULT);
            }
          return CUP$actionL;

        case 25:
            {
              String RESULT =null;
		int textleft = ((Symbol)CUP$stack.elementAt(CUP$top-0)).left;
		int textright = ((Symbol)CUP$stack.elementAt(CUP$top-0)).right;
		String text = (String)((Symbol)CUP$stack.elementAt(CUP$top-0)).value;
RESULT = text;
              CUP$actionL = cache.alloc(18,        ((Symbol)CUP$stack.elementAt(CUP$top-0)).left,     
                                                   ((Symbol)CUP$stack.elementAt(CUP$top-0)).right,RESULT);
            }
          return CUP$actionL;

        case 26:
            {
              // Passes a type's Variable up unchanged; cases 26 to 28, 36, 37, 39 and 40 do the
              // same for different type symbols.
              Variable RESULT =null;
		int variableleft = ((Symbol)CUP$stack.elementAt(CUP$top-0)).left;
		int variableright = ((Symbol)CUP$stack.elementAt(CUP$top-0)).right;
		Variable variable = (Variable)((Symbol)CUP$stack.elementAt(CUP$top-0)).value;
RESULT = variable;
              CUP$actionL = cache.alloc(19,        ((Symbol)CUP$stack.elementAt(CUP$top-0)).left,     
                                                   ((Symbol)CUP$stack.elementAt(CUP$top-0)).right,RESULT);
            }
          return CUP$actionL;

        case 27:
            {
              Variable RESULT =null;
		int variableleft = ((Symbol)CUP$stack.elementAt(CUP$top-0)).left;
		int variableright = ((Symbol)CUP$stack.elementAt(CUP$top-0)).right;
		Variable variable = (Variable)((Symbol)CUP$stack.elementAt(CUP$top-0)).value;
RESULT = variable;
              CUP$actionL = cache.alloc(19,        ((Symbol)CUP$stack.elementAt(CUP$top-0)).left,     
                                                   ((Symbol)CUP$stack.elementAt(CUP$top-0)).right,RESULT);
            }
          return CUP$actionL;

        case 28:
            {
              Variable RESULT =null;
		int variableleft = ((Symbol)CUP$stack.elementAt(CUP$top-0)).left;
		int variableright = ((Symbol)CUP$stack.elementAt(CUP$top-0)).right;
		Variable variable = (Variable)((Symbol)CUP$stack.elementAt(CUP$top-0)).value;
RESULT = variable;
              CUP$actionL = cache.alloc(19,        ((Symbol)CUP$stack.elementAt(CUP$top-0)).left,     
                                                   ((Symbol)CUP$stack.elementAt(CUP$top-0)).right,RESULT);
            }
          return CUP$actionL;

        // Bare character type with no length, built with the one-argument constructor.
        case 29:
            {
              Variable RESULT =null;

                    RESULT = new Variable(Variable.CHAR);
                
              CUP$actionL = cache.alloc(20,        ((Symbol)CUP$stack.elementAt(CUP$top-0)).left,     
                                                   ((Symbol)CUP$stack.elementAt(CUP$top-0)).right,RESULT);
            }
          return CUP$actionL;

        case 30:
            {
              Variable RESULT =null;

                    RESULT = new Variable(Variable.CHAR);
                
              CUP$actionL = cache.alloc(20,        ((Symbol)CUP$stack.elementAt(CUP$top-0)).left,     
                                                   ((Symbol)CUP$stack.elementAt(CUP$top-0)).right,RESULT);
            }
          return CUP$actionL;

        // Length form: the number sits one below the top, between the surrounding tokens; e.g. a
        // length of 10 builds a CHAR Variable with 10, spanning four symbols.
        case 31:
            {
              Variable RESULT =null;
		int numberleft = ((Symbol)CUP$stack.elementAt(CUP$top-1)).left;
		int numberright = ((Symbol)CUP$stack.elementAt(CUP$top-1)).right;
		Integer number = (Integer)((Symbol)CUP$stack.elementAt(CUP$top-1)).value;
 
                    RESULT = new Variable(Variable.CHAR,number.intValue());
                
              CUP$actionL = cache.alloc(20,    ((Symbol)CUP$stack.elementAt(CUP$top-3)).left, 
                                                                 ((Symbol)CUP$stack.elementAt(CUP$top-0)).right,                                      
                                                                 RESULT);
            }
          return CUP$actionL;

        case 32:
            {
              Variable RESULT =null;
		int numberleft = ((Symbol)CUP$stack.elementAt(CUP$top-1)).left;
		int numberright = ((Symbol)CUP$stack.elementAt(CUP$top-1)).right;
		Integer number = (Integer)((Symbol)CUP$stack.elementAt(CUP$top-1)).value;
 
                    RESULT = new Variable(Variable.CHAR,number.intValue());
                
              CUP$actionL = cache.alloc(20,    ((Symbol)CUP$stack.elementAt(CUP$top-3)).left, 
                                                                 ((Symbol)CUP$stack.elementAt(CUP$top-0)).right,                                      
                                                                 RESULT);
            }
          return CUP$actionL;

        case 33:
            {
              Integer RESULT =null;
		int numberleft = ((Symbol)CUP$stack.elementAt(CUP$top-0)).left;
		int numberright = ((Symbol)CUP$stack.elementAt(CUP$top-0)).right;
		Integer number = (Integer)((Symbol)CUP$stack.elementAt(CUP$top-0)).value;
RESULT = number;
              CUP$actionL = cache.alloc(21,        ((Symbol)CUP$stack.elementAt(CUP$top-0)).left,     
                                                   ((Symbol)CUP$stack.elementAt(CUP$top-0)).right,RESULT);
            }
          return CUP$actionL;

        // Bare BIT type; case 35 below adds a length read the same way as for CHAR.
        case 34:
            {
              Variable RESULT =null;

                    RESULT = new Variable(Variable.BIT);
                
              CUP$actionL = cache.alloc(22,        ((Symbol)CUP$stack.elementAt(CUP$top-0)).left,     
                                                   ((Symbol)CUP$stack.elementAt(CUP$top-0)).right,RESULT);
            }
          return CUP$actionL;

        case 35:
            {
              Variable RESULT =null;
		int numberleft = ((Symbol)CUP$stack.elementAt(CUP$top-1)).left;
		int numberright = ((Symbol)CUP$stack.elementAt(CUP$top-1)).right;
		Integer number = (Integer)((Symbol)CUP$stack.elementAt(CUP$top-1)).value;
 
                    RESULT = new Variable(Variable.BIT,number.intValue());
                
              CUP$actionL = cache.alloc(22,    ((Symbol)CUP$stack.elementAt(CUP$top-3)).left, 
                                                                 ((Symbol)CUP$stack.elementAt(CUP$top-0)).right,                                      
                                                                 RESULT);
            }
          return CUP$actionL;

        case 36:
            {
              Variable RESULT =null;
		int variableleft = ((Symbol)CUP$stack.elementAt(CUP$top-0)).left;
		int variableright = ((Symbol)CUP$stack.elementAt(CUP$top-0)).right;
		Variable variable = (Variable)((Symbol)CUP$stack.elementAt(CUP$top-0)).value;
RESULT = variable;
              CUP$actionL = cache.alloc(23,        ((Symbol)CUP$stack.elementAt(CUP$top-0)).left,     
                                                   ((Symbol)CUP$stack.elementAt(CUP$top-0)).right,RESULT);
            }
          return CUP$actionL;

        case 37:
            {
              Variable RESULT =null;
		int variableleft = ((Symbol)CUP$stack.elementAt(CUP$top-0)).left;
		int variableright = ((Symbol)CUP$stack.elementAt(CUP$top-0)).right;
		Variable variable = (Variable)((Symbol)CUP$stack.elementAt(CUP$top-0)).value;
RESULT = variable;
              CUP$actionL = cache.alloc(23,        ((Symbol)CUP$stack.elementAt(CUP$top-0)).left,     
                                                   ((Symbol)CUP$stack.elementAt(CUP$top-0)).right,RESULT);
            }
          return CUP$actionL;

        // Rebuilds the decimal Variable from the symbol on top as a NUMERIC one, keeping its
        // precision and scale; e.g. precision 8 and scale 2 give NUMERIC with 8 and 2.
        case 38:
            {
              Variable RESULT =null;
		int variableleft = ((Symbol)CUP$stack.elementAt(CUP$top-0)).left;
		int variableright = ((Symbol)CUP$stack.elementAt(CUP$top-0)).right;
		Variable variable = (Variable)((Symbol)CUP$stack.elementAt(CUP$top-0)).value;
 RESULT = new Variable(Variable.NUMERIC,variable.getPrecision(),variable.getScale()); 
              CUP$actionL = cache.alloc(24,((Symbol)CUP$stack.elementAt(CUP$top-1)).left, 
                                                                 ((Symbol)CUP$stack.elementAt(CUP$top-0)).right,                                      
                                                                 RESULT);
            }
          return CUP$actionL;

        case 39:
            {
              Variable RESULT =null;
		int variableleft = ((Symbol)CUP$stack.elementAt(CUP$top-0)).left;
		int variableright = ((Symbol)CUP$stack.elementAt(CUP$top-0)).right;
		Variable variable = (Variable)((Symbol)CUP$stack.elementAt(CUP$top-0)).value;
 RESULT = variable; 
              CUP$actionL = cache.alloc(24,((Symbol)CUP$stack.elementAt(CUP$top-1)).left, 
                                                                 ((Symbol)CUP$stack.elementAt(CUP$top-0)).right,                                      
                                                                 RESULT);
            }
          return CUP$actionL;

        case 40:
            {
              Variable RESULT =null;
		int variableleft = ((Symbol)CUP$stack.elementAt(CUP$top-0)).left;
		int variableright = ((Symbol)CUP$stack.elementAt(CUP$top-0)).right;
		Variable variable = (Variable)((Symbol)CUP$stack.elementAt(CUP$top-0)).value;
 RESULT = variable; 
              CUP$actionL = cache.alloc(24,((Symbol)CUP$stack.elementAt(CUP$top-1)).left, 
                                                                 ((Symbol)CUP$stack.elementAt(CUP$top-0)).right,                                      
                                                                 RESULT);
            }
          return CUP$actionL;

        // Integer keyword forms; cases 41 and 42 both give INTEGER and case 43 gives SMALLINT,
        // each spanning one symbol.
        case 41:
            {
              Variable RESULT =null;

                    RESULT = new Variable(Variable.INTEGER);
                
              CUP$actionL = cache.alloc(24,((Symbol)CUP$stack.elementAt(CUP$top-0)).left, 
                                                                 ((Symbol)CUP$stack.elementAt(CUP$top-0)).right,                                      
                                                                 RESULT);
            }
          return CUP$actionL;

        case 42:
            {
              Variable RESULT =null;

                    RESULT = new Variable(Variable.INTEGER);
                
              CUP$actionL = cache.alloc(24,((Symbol)CUP$stack.elementAt(CUP$top-0)).left, 
                                                                 ((Symbol)CUP$stack.elementAt(CUP$top-0)).right,                                      
                                                                 RESULT);
            }
          return CUP$actionL;

        case 43:
            {
              Variable RESULT =null;

                    RESULT = new Variable(Variable.SMALLINT);
                
              CUP$actionL = cache.alloc(24,((Symbol)CUP$stack.elementAt(CUP$top-0)).left, 
                                                                 ((Symbol)CUP$stack.elementAt(CUP$top-0)).right,                                      
                                                                 RESULT);
            }
          return CUP$actionL;

        // Empty precision part: a DEC Variable with no precision or scale, spanned at the right
        // edge of the top.
        case 44:
            {
              Variable RESULT =null;

                    RESULT = new Variable(Variable.DEC);
                
              CUP$actionL = cache.alloc(25,((Symbol)CUP$stack.elementAt(CUP$top-0)).right, ((Symbol)CUP$stack.elementAt(CUP$top-0)).right, RESULT);
            }
          return CUP$actionL;

        // Precision only, so scale is fixed at 0; e.g. a precision of 7 gives DEC with 7 and 0.
        case 45:
            {
              Variable RESULT =null;
		int precisionleft = ((Symbol)CUP$stack.elementAt(CUP$top-1)).left;
		int precisionright = ((Symbol)CUP$stack.elementAt(CUP$top-1)).right;
		Integer precision = (Integer)((Symbol)CUP$stack.elementAt(CUP$top-1)).value;
 
                    RESULT = new Variable(Variable.DEC,precision.intValue(),0);
                
              CUP$actionL = cache.alloc(25,    ((Symbol)CUP$stack.elementAt(CUP$top-2)).left, 
                                                                 ((Symbol)CUP$stack.elementAt(CUP$top-0)).right,                                      
                                                                 RESULT);
            }
          return CUP$actionL;

        // Precision and scale are read three and one below the top, skipping the separator between
        // them.
        case 46:
            {
              Variable RESULT =null;
		int precisionleft = ((Symbol)CUP$stack.elementAt(CUP$top-3)).left;
		int precisionright = ((Symbol)CUP$stack.elementAt(CUP$top-3)).right;
		Integer precision = (Integer)((Symbol)CUP$stack.elementAt(CUP$top-3)).value;
		int scaleleft = ((Symbol)CUP$stack.elementAt(CUP$top-1)).left;
		int scaleright = ((Symbol)CUP$stack.elementAt(CUP$top-1)).right;
		Integer scale = (Integer)((Symbol)CUP$stack.elementAt(CUP$top-1)).value;

                    // Scale may equal precision but not exceed it; e.g. precision 5 with scale 2
                    // passes, precision 5 with scale 7 throws with the lexer's current line.
                    if (scale.intValue()>precision.intValue())
                        throw new SchemaParserException(lex.getCurLine(),
                            "Scale cannot be larger than precision");
                    RESULT = new Variable(Variable.DEC,precision.intValue(),scale.intValue());
                
              CUP$actionL = cache.alloc(25,    ((Symbol)CUP$stack.elementAt(CUP$top-4)).left, 
                                                                 ((Symbol)CUP$stack.elementAt(CUP$top-0)).right,                                      
                                                                 RESULT);
            }
          return CUP$actionL;

        case 47:
            {
              Integer RESULT =null;
		int numberleft = ((Symbol)CUP$stack.elementAt(CUP$top-0)).left;
		int numberright = ((Symbol)CUP$stack.elementAt(CUP$top-0)).right;
		Integer number = (Integer)((Symbol)CUP$stack.elementAt(CUP$top-0)).value;
RESULT = number;
              CUP$actionL = cache.alloc(26,        ((Symbol)CUP$stack.elementAt(CUP$top-0)).left,     
                                                   ((Symbol)CUP$stack.elementAt(CUP$top-0)).right,RESULT);
            }
          return CUP$actionL;

        case 48:
            {
              Integer RESULT =null;
		int numberleft = ((Symbol)CUP$stack.elementAt(CUP$top-0)).left;
		int numberright = ((Symbol)CUP$stack.elementAt(CUP$top-0)).right;
		Integer number = (Integer)((Symbol)CUP$stack.elementAt(CUP$top-0)).value;
RESULT = number;
              CUP$actionL = cache.alloc(27,        ((Symbol)CUP$stack.elementAt(CUP$top-0)).left,     
                                                   ((Symbol)CUP$stack.elementAt(CUP$top-0)).right,RESULT);
            }
          return CUP$actionL;

        // Floating types: plain FLOAT, FLOAT with a precision and scale 0, REAL, and a two-symbol
        // DOUBLE form.
        case 49:
            {
              Variable RESULT =null;

                    RESULT = new Variable(Variable.FLOAT);
                
              CUP$actionL = cache.alloc(28,((Symbol)CUP$stack.elementAt(CUP$top-0)).left, ((Symbol)CUP$stack.elementAt(CUP$top-0)).right, RESULT);
            }
          return CUP$actionL;

        case 50:
            {
              Variable RESULT =null;
		int precisionleft = ((Symbol)CUP$stack.elementAt(CUP$top-1)).left;
		int precisionright = ((Symbol)CUP$stack.elementAt(CUP$top-1)).right;
		Integer precision = (Integer)((Symbol)CUP$stack.elementAt(CUP$top-1)).value;
 
                    RESULT = new Variable(Variable.FLOAT,precision.intValue(),0);
                
              CUP$actionL = cache.alloc(28,    ((Symbol)CUP$stack.elementAt(CUP$top-3)).left, 
                                                                 ((Symbol)CUP$stack.elementAt(CUP$top-0)).right,                                      
                                                                 RESULT);
            }
          return CUP$actionL;

        case 51:
            {
              Variable RESULT =null;

                    RESULT = new Variable(Variable.REAL);
                
              CUP$actionL = cache.alloc(28,((Symbol)CUP$stack.elementAt(CUP$top-0)).left, ((Symbol)CUP$stack.elementAt(CUP$top-0)).right, RESULT);
            }
          return CUP$actionL;

        case 52:
            {
              Variable RESULT =null;

                    RESULT = new Variable(Variable.DOUBLE);
                
              CUP$actionL = cache.alloc(28,    ((Symbol)CUP$stack.elementAt(CUP$top-1)).left, 
                                                                 ((Symbol)CUP$stack.elementAt(CUP$top-0)).right,                                      
                                                                 RESULT);
            }
          return CUP$actionL;

        // Empty alternative for an absent default clause; nothing is added to the column.
        case 53:
            {
              Object RESULT =null;
                
              CUP$actionL = cache.alloc(29,((Symbol)CUP$stack.elementAt(CUP$top-0)).right, ((Symbol)CUP$stack.elementAt(CUP$top-0)).right, RESULT);
            }
          return CUP$actionL;

        // Marks the current column with the DEFAULT constraint; the default value's own symbol is
        // not read.
        case 54:
            {
              Object RESULT =null;

                    currentColumn.addConstraint(Variable.DEFAULT);
                
              CUP$actionL = cache.alloc(29,    ((Symbol)CUP$stack.elementAt(CUP$top-1)).left, 
                                                                 ((Symbol)CUP$stack.elementAt(CUP$top-0)).right,                                      
                                                                 RESULT);
            }
          return CUP$actionL;

        case 55:
            {
              Object RESULT =null;
              CUP$actionL = cache.alloc(30,((Symbol)CUP$stack.elementAt(CUP$top-0)).left, ((Symbol)CUP$stack.elementAt(CUP$top-0)).right, RESULT);
            }
          return CUP$actionL;

        case 56:
            {
              Object RESULT =null;
              CUP$actionL = cache.alloc(31,((Symbol)CUP$stack.elementAt(CUP$top-0)).right, ((Symbol)CUP$stack.elementAt(CUP$top-0)).right, RESULT);
            }
          return CUP$actionL;

        case 57:
            {
              Object RESULT =null;
              CUP$actionL = cache.alloc(31,((Symbol)CUP$stack.elementAt(CUP$top-1)).left, ((Symbol)CUP$stack.elementAt(CUP$top-0)).right, RESULT);
            }
          return CUP$actionL;

        // Column-level NOT NULL, spanning two tokens, applied to the column added just before.
        case 58:
            {
              Object RESULT =null;

                currentColumn.addConstraint(Variable.NOT_NULL);
              CUP$actionL = cache.alloc(32, ((Symbol)CUP$stack.elementAt(CUP$top-1)).left,((Symbol)CUP$stack.elementAt(CUP$top-0)).right, RESULT);
            }
          return CUP$actionL;

        // Column-level UNIQUE, a single token.
        case 59:
            {
              Object RESULT =null;

                currentColumn.addConstraint(Variable.UNIQUE);
              CUP$actionL = cache.alloc(32,((Symbol)CUP$stack.elementAt(CUP$top-0)).left, ((Symbol)CUP$stack.elementAt(CUP$top-0)).right, RESULT);
            }
          return CUP$actionL;

        // Column-level primary key; it shares the per-table flag with the table-level form, so a
        // table with both forms, or with two column-level keys, is rejected.
        case 60:
            {
              Object RESULT =null;

                if (hasPrimaryKey)
                    throw new SchemaParserException(lex.getCurLine(),
                      "Only one primary key constraint may exist for a given table.");
                hasPrimaryKey = true;
                // The column's name is also appended to the table's primary-key list, which the
                // foreign-key check uses when a reference gives no column list.
                currentTable.getPrimaryKey().addElement(currentColumn.getName());
                currentColumn.addConstraint(Variable.PRIMARY_KEY);
              CUP$actionL = cache.alloc(32, ((Symbol)CUP$stack.elementAt(CUP$top-1)).left,((Symbol)CUP$stack.elementAt(CUP$top-0)).right, RESULT);
            }
          return CUP$actionL;

        case 61:
            {
              Object RESULT =null;
              CUP$actionL = cache.alloc(33,((Symbol)CUP$stack.elementAt(CUP$top-0)).left, ((Symbol)CUP$stack.elementAt(CUP$top-0)).right, RESULT);
            }
          return CUP$actionL;

        case 62:
            {
              Object RESULT =null;
              CUP$actionL = cache.alloc(34,((Symbol)CUP$stack.elementAt(CUP$top-0)).left, ((Symbol)CUP$stack.elementAt(CUP$top-0)).right, RESULT);
            }
          return CUP$actionL;

        case 63:
            {
              Object RESULT =null;
              CUP$actionL = cache.alloc(34,((Symbol)CUP$stack.elementAt(CUP$top-0)).left, ((Symbol)CUP$stack.elementAt(CUP$top-0)).right, RESULT);
            }
          return CUP$actionL;

        // Runs before a table-level UNIQUE list; a fresh vector keeps names from any earlier list
        // out of this one.
        case 64:
            {
              Object RESULT =null;

                    constraintVec = new Vector(); //used to temporarily store original column names
                
              CUP$actionL = cache.alloc(51,((Symbol)CUP$stack.elementAt(CUP$top-0)).right,((Symbol)CUP$stack.elementAt(CUP$top-0)).right, RESULT);
            }
          return CUP$actionL;

        // Applies a closed UNIQUE list: each named column gets UNIQUE now if defined, otherwise
        // the name is deferred.
        case 65:
            {
              Object RESULT =null;
	 // The result takes the value carried by the symbol three below the top when it has one.
	 if ( ((Symbol)CUP$stack.elementAt(CUP$top-3)).value != null) RESULT = ((Symbol)CUP$stack.elementAt(CUP$top-3)).value; 

                    Enumeration columnNames = constraintVec.elements();
                    while (columnNames.hasMoreElements()) {
                        String name = (String)columnNames.nextElement();
                        if (currentTable.hasVariable(name)) {
                            currentTable.getVariable(name).addConstraint(Variable.UNIQUE);
                        } else {
                            // A later deferral of the same name replaces an earlier one, so only
                            // one pending constraint per name reaches the table-end check.
                            unresolved.put(name,new Integer(Variable.UNIQUE));
                        }
                    }
                
              CUP$actionL = cache.alloc(35,    ((Symbol)CUP$stack.elementAt(CUP$top-4)).left, 
                                                                 ((Symbol)CUP$stack.elementAt(CUP$top-0)).right,                                      
                                                                 RESULT);
            }
          return CUP$actionL;

        // Runs before a table-level PRIMARY KEY list; the duplicate-key check happens here, before
        // any names are read, so the error points near the keyword.
        case 66:
            {
              Object RESULT =null;

                    if (hasPrimaryKey)
                        throw new SchemaParserException(lex.getCurLine(),
                            "Only one primary key constraint may exist for a given table.");
                    hasPrimaryKey = true;
                
                    constraintVec = new Vector(); //used to temporarily store original column names
                
              CUP$actionL = cache.alloc(52,((Symbol)CUP$stack.elementAt(CUP$top-0)).right,((Symbol)CUP$stack.elementAt(CUP$top-0)).right, RESULT);
            }
          return CUP$actionL;

        // Applies a closed PRIMARY KEY list over a six-symbol production.
        case 67:
            {
              Object RESULT =null;
	 if ( ((Symbol)CUP$stack.elementAt(CUP$top-3)).value != null) RESULT = ((Symbol)CUP$stack.elementAt(CUP$top-3)).value; 

                    Enumeration columnNames = constraintVec.elements();
                    while (columnNames.hasMoreElements()) {
                        String name = (String)columnNames.nextElement();
                        // Names go into the table's primary-key list whether or not the column
                        // exists yet, keeping the listed order for positional foreign-key
                        // matching.
                        currentTable.getPrimaryKey().addElement(name);
                        if (currentTable.hasVariable(name)) {
                            currentTable.getVariable(name).addConstraint(Variable.PRIMARY_KEY);
                        } else {
                            unresolved.put(name,new Integer(Variable.PRIMARY_KEY));
                        }
                    }
                
              CUP$actionL = cache.alloc(35,    ((Symbol)CUP$stack.elementAt(CUP$top-5)).left, 
                                                                 ((Symbol)CUP$stack.elementAt(CUP$top-0)).right,                                      
                                                                 RESULT);
            }
          return CUP$actionL;

        case 68:
            {
              Object RESULT =null;
              CUP$actionL = cache.alloc(36,((Symbol)CUP$stack.elementAt(CUP$top-0)).left, ((Symbol)CUP$stack.elementAt(CUP$top-0)).right, RESULT);
            }
          return CUP$actionL;

        case 69:
            {
              Object RESULT =null;
              CUP$actionL = cache.alloc(37,((Symbol)CUP$stack.elementAt(CUP$top-1)).left, ((Symbol)CUP$stack.elementAt(CUP$top-0)).right, RESULT);
            }
          return CUP$actionL;

        // Empty and recursive alternatives of a list, with the same spanning conventions as the
        // earlier lists.
        case 70:
            {
              Object RESULT =null;
              CUP$actionL = cache.alloc(39,((Symbol)CUP$stack.elementAt(CUP$top-0)).right,((Symbol)CUP$stack.elementAt(CUP$top-0)).right, RESULT);
            }
          return CUP$actionL;

        case 71:
            {
              Object RESULT =null;
              CUP$actionL = cache.alloc(39,((Symbol)CUP$stack.elementAt(CUP$top-2)).left, ((Symbol)CUP$stack.elementAt(CUP$top-0)).right, RESULT);
            }
          return CUP$actionL;

        case 72:
            {
              Object RESULT =null;
              CUP$actionL = cache.alloc(38,((Symbol)CUP$stack.elementAt(CUP$top-1)).left, ((Symbol)CUP$stack.elementAt(CUP$top-0)).right, RESULT);
            }
          return CUP$actionL;

        case 73:
            {
              Object RESULT =null;
              CUP$actionL = cache.alloc(40,((Symbol)CUP$stack.elementAt(CUP$top-0)).right,((Symbol)CUP$stack.elementAt(CUP$top-0)).right, RESULT);
            }
          return CUP$actionL;

        case 74:
            {
              Object RESULT =null;
              CUP$actionL = cache.alloc(40,((Symbol)CUP$stack.elementAt(CUP$top-2)).left, ((Symbol)CUP$stack.elementAt(CUP$top-0)).right, RESULT);
            }
          return CUP$actionL;

        // Each column name in any list is appended to whichever vector is currently open: a UNIQUE
        // or PRIMARY KEY list, or a foreign key's local or foreign columns.
        case 75:
            {
              Object RESULT =null;
		int textleft = ((Symbol)CUP$stack.elementAt(CUP$top-0)).left;
		int textright = ((Symbol)CUP$stack.elementAt(CUP$top-0)).right;
		String text = (String)((Symbol)CUP$stack.elementAt(CUP$top-0)).value;
constraintVec.addElement(text);
              CUP$actionL = cache.alloc(41,        ((Symbol)CUP$stack.elementAt(CUP$top-0)).left,     
                                                   ((Symbol)CUP$stack.elementAt(CUP$top-0)).right,RESULT);
            }
          return CUP$actionL;

        // Stores the referenced table's name on the foreign key being built; it is not looked up
        // until the whole schema is reduced.
        case 76:
            {
              Object RESULT =null;
		int textleft = ((Symbol)CUP$stack.elementAt(CUP$top-0)).left;
		int textright = ((Symbol)CUP$stack.elementAt(CUP$top-0)).right;
		String text = (String)((Symbol)CUP$stack.elementAt(CUP$top-0)).value;

                    fd.foreignTable = text;
                
              CUP$actionL = cache.alloc(42,        ((Symbol)CUP$stack.elementAt(CUP$top-0)).left,     
                                                   ((Symbol)CUP$stack.elementAt(CUP$top-0)).right,RESULT);
            }
          return CUP$actionL;

        // Starts a foreign key: the new ForeignData is registered with the table at once, and the
        // name vector is pointed at its local column list.
        case 77:
            {
              Object RESULT =null;

                    fd = new ForeignData();
                    // The line is captured here because checkForeign runs only at the end, when
                    // the lexer is at the end of the input.
                    fd.line = lex.getCurLine();
                    currentTable.getForeign().addElement(fd);
                    constraintVec = fd.localCols;
                
              CUP$actionL = cache.alloc(53,((Symbol)CUP$stack.elementAt(CUP$top-0)).right,((Symbol)CUP$stack.elementAt(CUP$top-0)).right, RESULT);
            }
          return CUP$actionL;

        // Runs after the local column list closes; names not yet defined are deferred with code 0,
        // so the table-end check confirms they exist without adding a constraint.
        case 78:
            {
              Object RESULT =null;

                    Enumeration columnNames = constraintVec.elements();
                    while (columnNames.hasMoreElements()) {
                        String name = (String)columnNames.nextElement();
                        // An existing entry is kept, so a pending UNIQUE or PRIMARY KEY for the
                        // same name is not overwritten by 0.
                        if (!currentTable.hasVariable(name) && !unresolved.containsKey(name)) {
                            unresolved.put(name,new Integer(0));
                        }
                    }
                
              CUP$actionL = cache.alloc(54,((Symbol)CUP$stack.elementAt(CUP$top-0)).right,((Symbol)CUP$stack.elementAt(CUP$top-0)).right, RESULT);
            }
          return CUP$actionL;

        // Completes a foreign-key clause of eight symbols; the result takes the value five below
        // the top, and the value two below the top replaces it when that is non-null.
        case 79:
            {
              Object RESULT =null;
	 if ( ((Symbol)CUP$stack.elementAt(CUP$top-5)).value != null) RESULT = ((Symbol)CUP$stack.elementAt(CUP$top-5)).value; 
	 if ( ((Symbol)CUP$stack.elementAt(CUP$top-2)).value != null) RESULT = ((Symbol)CUP$stack.elementAt(CUP$top-2)).value; 
              CUP$actionL = cache.alloc(43,    ((Symbol)CUP$stack.elementAt(CUP$top-7)).left, 
                                                                 ((Symbol)CUP$stack.elementAt(CUP$top-0)).right,                                      
                                                                 RESULT);
            }
          return CUP$actionL;

        case 80:
            {
              Object RESULT =null;
              CUP$actionL = cache.alloc(44,    ((Symbol)CUP$stack.elementAt(CUP$top-0)).left, 
                                                                 ((Symbol)CUP$stack.elementAt(CUP$top-0)).right,                                      
                                                                 RESULT);
            }
          return CUP$actionL;

        case 81:
            {
              Object RESULT =null;
              CUP$actionL = cache.alloc(45,        ((Symbol)CUP$stack.elementAt(CUP$top-0)).left,     
                                                   ((Symbol)CUP$stack.elementAt(CUP$top-0)).right,
RESULT);
            }
          return CUP$actionL;

        case 82:
            {
              Object RESULT =null;
              CUP$actionL = cache.alloc(46, ((Symbol)CUP$stack.elementAt(CUP$top-1)).left,((Symbol)CUP$stack.elementAt(CUP$top-0)).right, RESULT);
            }
          return CUP$actionL;

        case 83:
            {
              Object RESULT =null;
              CUP$actionL = cache.alloc(47,        ((Symbol)CUP$stack.elementAt(CUP$top-0)).left,     
                                                   ((Symbol)CUP$stack.elementAt(CUP$top-0)).right,
RESULT);
            }
          return CUP$actionL;

        // Runs before the referenced column list, redirecting names into the foreign key's foreign
        // columns; if no list follows, that vector stays empty and the referenced table's primary
        // key is used.
        case 84:
            {
              Object RESULT =null;

                    constraintVec = fd.foreignCols;
                
              CUP$actionL = cache.alloc(55,((Symbol)CUP$stack.elementAt(CUP$top-0)).right,((Symbol)CUP$stack.elementAt(CUP$top-0)).right, RESULT);
            }
          return CUP$actionL;

        // Closes the referenced column list; the result takes the value carried two below the top
        // when non-null.
        case 85:
            {
              Object RESULT =null;
	 if ( ((Symbol)CUP$stack.elementAt(CUP$top-2)).value != null) RESULT = ((Symbol)CUP$stack.elementAt(CUP$top-2)).value; 
              CUP$actionL = cache.alloc(47,    ((Symbol)CUP$stack.elementAt(CUP$top-4)).left, 
                                                                 ((Symbol)CUP$stack.elementAt(CUP$top-0)).right,                                      
                                                                 RESULT);
            }
          return CUP$actionL;

        // Any action number outside the cases above means the parse tables and these actions
        // disagree, so parsing stops with an exception.
        default:
          throw new Exception(
           "Invalid action number found in internal parse table");

      }
    }
}
