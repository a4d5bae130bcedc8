package its.SQL;

import its.backbone.sdd.SchemaLex;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
  *         A table of a schema: its columns (Variables) in order,
  *         its primary key and its foreign key constraints.
  *         Table and column names are case-insensitive.
  */
public class Table
{
	private String		name;
	private Vector		variables = new Vector();
	private Hashtable	variableHash = new Hashtable();	// upper-cased name -> Variable
	private Vector		primaryKey = new Vector();	// column names
	private Vector		foreign = new Vector();		// ForeignData

	public Table (String name) {
		this.name = name.toUpperCase();
	}

	public String getName() {
		return name; }

	// addVariable: adds a column at the end and makes this its table
	public void addVariable(Variable variable) {
		variable.table = this;
		variables.addElement(variable);
		variableHash.put(variable.getName().toUpperCase(), variable);
	}

	public boolean hasVariable(String name) {
		return variableHash.containsKey(name.toUpperCase()); }

	public Variable getVariable(String name) {
		return (Variable)variableHash.get(name.toUpperCase()); }

	public Vector getVariableVector() {
		return variables; }

	public Vector getPrimaryKey() {
		return primaryKey; }

	public Vector getForeign() {
		return foreign; }

	// toSql: CREATE TABLE statement with the columns and the
	// PRIMARY KEY, UNIQUE and FOREIGN KEY constraints
	void toSql(StringBuffer sb) {
		sb.append("CREATE TABLE ").append(sqlName(name)).append(" (");
		for (int i = 0; i < variables.size(); i++) {
			Variable v = (Variable)variables.elementAt(i);
			if (i > 0) sb.append(", ");
			// name and type by Variable.toSql, then the constraints in the
			// grammar's order: a default clause (which needs a value) first
			int size = (v.getType() == Variable.NUMERIC || v.getType() == Variable.DEC) ?
						v.getPrecision() : v.getSize();
			Variable column = new Variable(v.getType(), size, v.getScale());
			column.setName(sqlName(v.getName()));
			column.toSql(sb);
			if (v.isDefault()) sb.append(" DEFAULT NULL");
			if (v.isNotNull()) sb.append(" NOT NULL");
			if (v.isUnique()) sb.append(" UNIQUE");
		}
		if (!primaryKey.isEmpty()) {
			sb.append(", PRIMARY KEY ");
			appendNames(sb, primaryKey);
		}
		Enumeration e = foreign.elements();
		while (e.hasMoreElements()) {
			sb.append(", ");
			((ForeignData)e.nextElement()).toSql(sb);
		}
		sb.append(")");
	}

	// appendNames: "(a, b, c)"
	static void appendNames(StringBuffer sb, Vector names) {
		sb.append("(");
		for (int i = 0; i < names.size(); i++) {
			if (i > 0) sb.append(", ");
			sb.append(sqlName((String)names.elementAt(i)));
		}
		sb.append(")");
	}

	// sqlName: the name as the schema language reads it back: bare in upper
	// case if it is a plain identifier, else in double quotes
	public static String sqlName(String name) {
		return SchemaLex.isPlain(name) ? name.toUpperCase() : "\"" + name.replace("\"", "\"\"") + "\"";
	}
}
