/* Stand-in for the platform's Row: one row of a DataSet, read by column name. */
package kd.bos.algo;

import java.util.Date;

public interface Row {
	Object get(Object name);

	default String getString(String name) {
		Object value = get(name);
		return value == null ? null : value.toString();
	}

	default Long getLong(String name) {
		Object value = get(name);
		return value == null ? null : ((Number) value).longValue();
	}

	default int getInt(String name) {
		Object value = get(name);
		return value == null ? 0 : ((Number) value).intValue();
	}

	default Date getDate(String name) {
		return (Date) get(name);
	}

	default Boolean getBoolean(String name) {
		return (Boolean) get(name);
	}
}
