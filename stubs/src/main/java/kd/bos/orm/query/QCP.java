/* Stand-in for the platform's QCP: the compare operators of a QFilter. */
package kd.bos.orm.query;

public class QCP {
	public static final String equals = "=";
	public static final String large_equals = ">=";
	public static final String less_equals = "<=";
	public static final String in = "in";
	public static final String is_notnull = "is not null";
}
