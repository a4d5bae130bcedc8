package its.SQL;

import its.backbone.sdd.Parser;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
  *         A parsed SDD contents (or data) text: for each table
  *         the columns named in its COLUMN clause and the text of
  *         its rows, read on demand by readTable.
  *         Table names are case-insensitive.
  */
public class Contents
{
	private String		text;
	private Vector		tableNames = new Vector();
	private Hashtable	columnHash = new Hashtable();	// upper-cased name -> Vector of Variable
	private Hashtable	rowsetHash = new Hashtable();	// upper-cased name -> text of the rows

	public Contents (String text) {
		this.text = text;
	}

	// addTable: keeps a copy of the columns and the rows between the
	// character offsets left (inclusive) and right (exclusive) of the text
	public void addTable(String name, Vector columns, int left, int right) {
		String key = name.toUpperCase();
		if (!columnHash.containsKey(key))
			tableNames.addElement(name);
		columnHash.put(key, columns.clone());
		rowsetHash.put(key, text.substring(left, right));
	}

	// tables: Enumeration of the table names
	public Enumeration tables() {
		return tableNames.elements(); }

	public ContentsData readTable(String name) {
		return readTable(name, false); }

	// readTable: the rows of the table, null if the contents has no such table;
	// strings keep their quotes if includeQuotes is set
	public ContentsData readTable(String name, boolean includeQuotes) {
		String key = name.toUpperCase();
		if (!columnHash.containsKey(key))
			return null;
		return new Parser().parseContentsData((Vector)columnHash.get(key),
				(String)rowsetHash.get(key), includeQuotes);
	}

	public String getString() {
		return text; }
}
