package its.SQL;

import its.util.Assert;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
  *         Variable data class.
  *         The type of this class can be one of the 
  *         following :
  *             1. char      (1) or STRING
  *             2. bit       (2) or BOOL
  *             3. integer   (3) or INT
  *             4. smallint  (4)
  *             5. numeric   (5)
  *             6. dec       (6)
  *             7. float     (7)
  *             8. real      (8)
  *             9. dobule precisio(9)
  *             10. raw      (10)
  */
public class Variable implements Serializable, Cloneable
{
	public static final int CHAR			= 1;	// char(n) - 'n' characters are stored
	public static final int BIT			= 2;	// true or false
	public static final int INTEGER		= 3;	// signed                              -2,147,483,648 - 2,147,483,647
	public static final int SMALLINT		= 4;	// signed                              -32,768 - 32,767
	public static final int NUMERIC		= 5;	// signed, exact
	public static final int DEC			= 6;	// signed, exact
	public static final int FLOAT			= 7;	// approximate numeric data type
	public static final int REAL			= 8;	// 1.17549435E-38 - 3.402823466E+38   (value size can be vary)
	public static final int DOUBLE			= 9;	// 2.2250738585072014E-308 - 1.7976931348623157E+308 (value size can be vary)
	public static final int RAW			= 10;	// n Bytes(Binary Digit raw data)
	// constraints
	public static final int NOT_NULL			= 1;
	public static final int DEFAULT			= 2;
	public static final int PRIMARY_KEY		= 4;
	public static final int UNIQUE			= 8;
	//
	static String [] typeNames 			= { "",  "CHAR", "BIT", "INT", "SMALLINT", "NUMERIC", "DEC",
							"FLOAT", "REAL", "DOUBLE PRECISION", "LONG RAW" };

	/**
	 * Type codes index typeNames directly, so codes 1 to 10 give a name, 0 gives the empty string,
	 * and any other code throws ArrayIndexOutOfBoundsException.
	 */
	public String getTypeName () {
		return (typeNames[getType()]); }
	// variable data
	private String 	name;
	/**
	 * Holds one of the codes CHAR to RAW above; nothing here checks the range.
	 */
	private int 	type;		// variable 타입
	/**
	 * Stays 1 for NUMERIC and DEC, whose sizes go to precision and scale, so toSql takes the
	 * precision branch for them.
	 */
	private int 	size = 1;	// size of this variable
	private int		precision = 0;	// numeric, dec 타입
	private int 	scale = 0;	// numeric, dec 타입
	/**
	 * Bit set of NOT_NULL, DEFAULT, PRIMARY_KEY and UNIQUE; each is a distinct bit (1, 2, 4, 8),
	 * so they combine with OR.
	 */
	private int	constraints = 0;
	transient Table table;
	
	/**
	 * Constructors that take a name store it upper-cased; setName does not.
	 */
	public Variable (String name, int type) {
		this.name = name.toUpperCase();
		this.type = type;		
	}
	
	public Variable (String name, int type, int constraints) {
		this.name = name.toUpperCase();
		this.type = type;
		this.constraints = constraints;		
	}
	
	// char type
	public Variable (String name, int type, int size, int constraints) {
		this.name = name.toUpperCase();
		this.type = type;
		this.size = size;
		this.constraints = constraints;
	}

	// numeric, dec 타입
	public Variable (String name, int type, int size, int decimal_digits, int constraints) {
		this.name = name.toUpperCase();
		this.type = type;
		this.constraints = constraints;
		if( type == NUMERIC  || type == DEC)	{
			precision = size;
			scale = decimal_digits;
		}
		else
			this.size = size; 
	}
	
	/**
	 * Constructors without a name leave it null, which toSql would print as "null".
	 */
	public Variable (int type, int size, int decimal_digits) {
		this.type = type;
		if( type == NUMERIC  || type == DEC)	{
			precision = size;
			scale = decimal_digits;
		}
		else
			this.size = size; 
	}	
	
	public Variable (int type, int size) {
		this.type = type;
		this.size = size;
	}

	public Variable (int type) {
		this.type = type;
	}
	
	public Object clone() throws CloneNotSupportedException
	{
		return (super.clone());
	}
	
	/**
	 * VARCHAR also maps to CHAR, and only LONGVARBINARY maps to RAW; any other JDBC type throws.
	 */
	public static int JDBC2Variable(int jdbcType)
	{
		switch(jdbcType)
		{
			case java.sql.Types.CHAR:
			case java.sql.Types.VARCHAR:
				return CHAR;
			case java.sql.Types.BIT:
				return BIT;
			case java.sql.Types.INTEGER:
				return INTEGER;
			case java.sql.Types.SMALLINT:
				return SMALLINT;
			case java.sql.Types.NUMERIC:
				return NUMERIC;
			case java.sql.Types.DECIMAL:
				return DEC;
			case java.sql.Types.FLOAT:
				return FLOAT;
			case java.sql.Types.REAL:
				return REAL;
			case java.sql.Types.DOUBLE:
				return DOUBLE;
			case java.sql.Types.LONGVARBINARY:
				return RAW;
		}
		throw new IllegalArgumentException("Unknown JDBC Type " + jdbcType); 
	}

	// addConstraint: adds the argument constraint into the existing constraints set
	// params: constraint - the constraint to add
	// pre: constraint is one of NOT_NULL, DEFAULT, PRIMARY_KEY, or UNIQUE
	// post: the constraint is added to this variable's constraint set
	public void addConstraint(int constraint)
	{
		Assert.assertTrue(
			constraint == NOT_NULL || constraint == UNIQUE || constraint == PRIMARY_KEY ||
				constraint == DEFAULT, "invalid constraint constant");
		// Adding a flag that is already set leaves the set unchanged.
		constraints |= constraint;
	}

	// removeConstraint: removes the argument constraint from the existing constraints set
	// params: constraint - the constraint to remove
	// pre: constraint is one of NOT_NULL, DEFAULT, PRIMARY_KEY, or UNIQUE
	// post: the constraint is removed from this variable's constraint set
	public void removeConstraint(int constraint)
	{
		Assert.assertTrue(
			constraint == NOT_NULL || constraint == UNIQUE || constraint == PRIMARY_KEY ||
				constraint == DEFAULT, "invalid constraint constant");
		// Clears only this bit; removing an absent flag is a no-op.
		constraints &= ~constraint;		// ~는 비트반전
	}

	public String getName() {
		return name; }

	public void setName(String s) {
		name = s; }

	public int getType() {
		return type; }

	public int getSize() {
		return size; }

	public int getPrecision() {
		return precision; }

	public int getScale() {
		return scale; }
	
	public boolean isNotNull() {
		return((constraints & NOT_NULL) != 0); }

	public boolean isDefault() {
		return((constraints & DEFAULT) != 0); }

	public boolean isUnique() {
		return((constraints & UNIQUE) != 0); }

	public boolean isPrimaryKey() {
		return((constraints & PRIMARY_KEY) != 0); }
	
	static public Object getResultSetData(Variable variable, ResultSet rs) 
																		throws SQLException {
		// Checked first because getInt, getDouble and getBoolean return 0 or false for SQL NULL,
		// which would hide the null.
		if (rs.getObject( variable.getName() ) == null)
			return null;	// SQL NULL
		switch (variable.getType())
		{
			case CHAR :
				// CHAR(n) columns come back padded with spaces to n characters.
				return rs.getString( variable.getName() ).trim();	// 양쪽 모두 공백 제거

			case SMALLINT :
			case INTEGER :
				return String.valueOf( rs.getInt( variable.getName() ) );

			case BIT :
				return String.valueOf( rs.getBoolean( variable.getName() ) );

			case NUMERIC :
			case DEC :
				// Whole values print without a fraction: 12.0 gives "12", while 12.5 gives "12.5".
				if( rs.getInt( variable.getName() ) == rs.getDouble( variable.getName() ) )
					return String.valueOf( rs.getInt( variable.getName() ) );
				else
					return String.valueOf( rs.getDouble( variable.getName() ) );

			case FLOAT:
			case REAL :
				return String.valueOf( rs.getFloat( variable.getName() ) );

			case DOUBLE :
				return String.valueOf( rs.getDouble( variable.getName() ) );

			case RAW :
				// RAW is the one case that returns a byte array; every other type returns a
				// String.
				return rs.getBytes( variable.getName() );
		}

		// Reached only for a type code outside CHAR to RAW.
		Assert.assertTrue(false, "Variable.getResultSetData: unknown variable type");
		return null;
	}

	/**
	 * Name and constraints are ignored. The parameter type is Variable, so this overloads
	 * Object.equals rather than overriding it.
	 */
	public boolean equals(Variable v) {
		return v.type == type && v.size == size && v.precision == precision && v.scale == scale; }

	public String toSql() {
		StringBuffer sb = new StringBuffer();
		toSql(sb);
		return(sb.toString());
	}

	void toSql(StringBuffer sb) {
		sb.append(name).append(" ").append(typeNames[type]);
		// A size of 1 prints no length, so CHAR(1) comes out as plain "CHAR". NUMERIC with
		// precision 10 and scale 2 gives "NUMERIC(10,2)". A scale of 0 gives "NUMERIC(10)".
		if (size > 1) sb.append("(").append(size).append(")");
		else if (precision > 0) {
			sb.append("(").append(precision);
			if (scale > 0) sb.append(",").append(scale);
			sb.append(")");
		}
		if ((constraints & DEFAULT) != 0) sb.append(" DEFAULT NULL");
		if ((constraints & NOT_NULL) != 0) sb.append(" NOT NULL");
		if ((constraints & UNIQUE) != 0) sb.append(" UNIQUE");
		if ((constraints & PRIMARY_KEY) != 0) sb.append(" PRIMARY KEY");
	}
}
