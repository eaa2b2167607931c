/* Stand-in for the platform's DynamicObject: one row of the in-memory store, whose values are
 * references (DynamicObject), entry collections (DynamicObjectCollection), dates and plain values. */
package kd.bos.dataentity.entity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import kd.bos.algo.Row;

public class DynamicObject extends LinkedHashMap<String, Object> implements Row {
	private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?");

	public DynamicObject() {
	}

	/** Copies a parsed JSON object, turning objects, arrays of objects and date strings into their row types. */
	public DynamicObject(Map<String, ?> values) {
		values.forEach((key, value) -> put(key, convert(value)));
	}

	private static Object convert(Object value) {
		if (value instanceof Map) {
			return new DynamicObject((Map<String, ?>) value);
		}
		if (value instanceof List && ((List<?>) value).stream().allMatch(Map.class::isInstance)) {
			DynamicObjectCollection collection = new DynamicObjectCollection();
			((List<?>) value).forEach(item -> collection.add((DynamicObject) convert(item)));
			return collection;
		}
		if (value instanceof String && DATE.matcher((String) value).matches()) {
			try {
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss".substring(0, ((String) value).length())).parse((String) value);
			} catch (ParseException e) {
				throw new IllegalArgumentException(e);
			}
		}
		return value;
	}

	/** Walks a property path such as "attfile.boid" through references. */
	@Override
	public Object get(Object path) {
		String name = (String) path;
		int dot = name.indexOf('.');
		if (dot < 0) {
			return super.get(name);
		}
		Object head = super.get(name.substring(0, dot));
		return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
	}

	public void set(String name, Object value) {
		put(name, value);
	}

	public DynamicObjectCollection getDynamicObjectCollection(String name) {
		return (DynamicObjectCollection) get(name);
	}
}
