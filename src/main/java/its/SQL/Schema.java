package its.SQL;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
  *         An SDD schema: its tables in the order they were defined.
  *         Table names are case-insensitive.
  */
public class Schema
{
	private Vector		tableVec = new Vector();
	private Hashtable	tableHash = new Hashtable();	// upper-cased name -> Table

	public void addTable(Table table) {
		tableVec.addElement(table);
		tableHash.put(table.getName(), table);
	}

	public boolean hasTable(String name) {
		return tableHash.containsKey(name.toUpperCase()); }

	public Table getTable(String name) {
		return (Table)tableHash.get(name.toUpperCase()); }

	// tables: Enumeration of Table
	public Enumeration tables() {
		return tableVec.elements(); }

	// toSql: CREATE SCHEMA text that parses back to these tables
	public String toSql() {
		StringBuffer sb = new StringBuffer("CREATE SCHEMA");
		Enumeration e = tableVec.elements();
		while (e.hasMoreElements()) {
			sb.append("\n");
			((Table)e.nextElement()).toSql(sb);
		}
		return sb.append(";\n").toString();
	}
}
