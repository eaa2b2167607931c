/* Stand-in for the platform's QFilter: conditions on property paths, tested on rows of the in-memory store. */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
	private final List<Object[]> conditions = new ArrayList<>();

	public QFilter(String property, String cp, Object value) {
		conditions.add(new Object[]{property, cp, value});
	}

	public QFilter and(QFilter filter) {
		conditions.addAll(filter.conditions);
		return this;
	}

	public QFilter and(String property, String cp, Object value) {
		return and(new QFilter(property, cp, value));
	}

	public Stream<String> paths() {
		return conditions.stream().map(condition -> (String) condition[0]);
	}

	public boolean test(DynamicObject row) {
		return conditions.stream().allMatch(condition -> compare(row.get(condition[0]), (String) condition[1], condition[2]));
	}

	private static boolean compare(Object value, String cp, Object expected) {
		if (QCP.in.equals(cp)) {
			return ((Collection<?>) expected).stream().anyMatch(item -> compare(value, QCP.equals, item));
		}
		if (QCP.is_notnull.equals(cp)) {
			return value != null;
		}
		Object left = normalize(value);
		Object right = normalize(expected);
		Integer order = left != null && right != null && left.getClass() == right.getClass()
				? ((Comparable<Object>) left).compareTo(right) : null;
		// Only the in, is not null, =, !=, >= and <= operators are handled here, and any other
		// operator, such as like or not in, throws, unlike the platform's QFilter, which supports
		// them.
		switch (cp) {
			case "=":
				return order != null && order == 0;
			case "!=":
				return order == null || order != 0;
			case ">=":
				return order != null && order >= 0;
			case "<=":
				return order != null && order <= 0;
			default:
				throw new IllegalArgumentException(cp);
		}
	}

	/** A reference compares by its id, a number by its value. */
	private static Object normalize(Object value) {
		if (value instanceof DynamicObject) {
			value = ((DynamicObject) value).get("id");
		}
		return value instanceof Number ? new BigDecimal(value.toString()) : value;
	}
}
