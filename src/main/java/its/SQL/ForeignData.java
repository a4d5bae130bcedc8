package its.SQL;

import java.util.Vector;

/**
  *         A FOREIGN KEY constraint of a table: the local columns,
  *         the table they refer to and, if given, its columns
  *         (empty: the foreign table's primary key).
  */
public class ForeignData
{
	public String	foreignTable;
	public Vector	localCols = new Vector();	// names of the local columns
	public Vector	foreignCols = new Vector();	// names of the referenced columns
	public int		line;				// schema line of the constraint

	void toSql(StringBuffer sb) {
		sb.append("FOREIGN KEY ");
		Table.appendNames(sb, localCols);
		sb.append(" REFERENCES ").append(Table.sqlName(foreignTable.toUpperCase()));
		if (!foreignCols.isEmpty()) {
			sb.append(" ");
			Table.appendNames(sb, foreignCols);
		}
	}
}
