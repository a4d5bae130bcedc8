package its.SQL;

import java.util.Vector;

/**
  *         The rows of one table: a Vector of columns (Variables)
  *         and a Vector of rows (Object[] or String[], one item a column),
  *         read row by row as with a ResultSet: resetRowIndex, then next.
  *         Column names are case-insensitive.
  */
public class ContentsData
{
	private Vector	columns;
	private Vector	rows;
	private int		rowIndex = -1;		// before the first row

	public ContentsData (Vector columns, Vector rows) {
		this.columns = columns;
		this.rows = rows;
	}

	// createContentsDataFromBlob: one RAW column "data", one row holding the bytes
	public static ContentsData createContentsDataFromBlob(byte[] blob) {
		Vector columns = new Vector();
		columns.addElement(new Variable("data", Variable.RAW));
		Vector rows = new Vector();
		rows.addElement(new Object[] { blob });
		return new ContentsData(columns, rows);
	}

	public void resetRowIndex() {
		rowIndex = -1; }

	// next: moves to the next row; false after the last one
	public boolean next() {
		if (rowIndex + 1 >= rows.size())
			return false;
		rowIndex++;
		return true;
	}

	public Object getItem(int column) {
		return ((Object[])rows.elementAt(rowIndex))[column]; }

	public Object getItem(String name) {
		return getItem(columnIndex(name)); }

	public boolean hasColumn(String name) {
		return columnIndex(name) >= 0; }

	public int getNumberOfRows() {
		return rows.size(); }

	private int columnIndex(String name) {
		for (int i = 0; i < columns.size(); i++)
			if (((Variable)columns.elementAt(i)).getName().equalsIgnoreCase(name))
				return i;
		return -1;
	}

	// toString: a data frame "TABLE t COLUMN (a, b) v, v; ..." of all rows
	public String toString(String tableName) {
		StringBuffer sb = new StringBuffer();
		sb.append("TABLE ").append(Table.sqlName(tableName)).append("\nCOLUMN (");
		for (int i = 0; i < columns.size(); i++) {
			if (i > 0) sb.append(", ");
			sb.append(Table.sqlName(((Variable)columns.elementAt(i)).getName()));
		}
		sb.append(")\n");
		for (int r = 0; r < rows.size(); r++) {
			Object[] row = (Object[])rows.elementAt(r);
			for (int i = 0; i < row.length; i++) {
				if (i > 0) sb.append(", ");
				sb.append(toLiteral((Variable)columns.elementAt(i), row[i]));
			}
			sb.append(";\n");
		}
		return sb.toString();
	}

	// toLiteral: an item of the column as a data frame or SQL value.
	// CHAR values are quoted (as readTable gives them, without quotes),
	// null and the words NULL and DEFAULT are written bare.
	public static String toLiteral(Variable column, Object item) {
		if (item == null)
			return "NULL";
		String s = item.toString();
		if (column.getType() != Variable.CHAR || s.equalsIgnoreCase("NULL") || s.equalsIgnoreCase("DEFAULT"))
			return s;
		return "'" + s + "'";
	}
}
