/* Stand-in for the platform's QueryServiceHelper: queries over one in-memory store that stands in for the
 * database, holding the rows of each entity. */
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
	public static final DynamicObject STORE = new DynamicObject();

	public static void load(Map<String, ?> data) {
		STORE.clear();
		STORE.putAll(new DynamicObject(data));
	}

	public static DynamicObjectCollection table(String entityName) {
		return (DynamicObjectCollection) STORE.computeIfAbsent(entityName, name -> new DynamicObjectCollection());
	}

	/** The query rows of one header that pass the filters: one for each entry row where a path enters an entry collection. */
	public static Stream<DynamicObject> rows(DynamicObject header, QFilter[] filters, Stream<String> paths) {
		Set<String> heads = Stream.concat(paths, Arrays.stream(filters).filter(Objects::nonNull).flatMap(QFilter::paths))
				.map(path -> path.split("\\.")[0]).collect(Collectors.toSet());
		Stream<DynamicObject> rows = Stream.of(header);
		for (String head : heads) {
			if (header.get(head) instanceof DynamicObjectCollection) {
				rows = rows.flatMap(row -> row.getDynamicObjectCollection(head).stream().map(entry -> {
					DynamicObject entryRow = new DynamicObject();
					entryRow.putAll(row);
					entryRow.put(head, entry);
					return entryRow;
				}));
			}
		}
		return rows.filter(row -> Arrays.stream(filters).allMatch(filter -> filter == null || filter.test(row)));
	}

	public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
		String[][] fields = Arrays.stream(selectFields.split(",")).map(field -> field.trim().split("\\s+")).toArray(String[][]::new);
		DynamicObjectCollection result = new DynamicObjectCollection();
		table(entityName).stream().flatMap(header -> rows(header, filters, Arrays.stream(fields).map(field -> field[0])))
				.forEach(row -> {
					DynamicObject selected = new DynamicObject();
					for (String[] field : fields) {
						Object value = row.get(field[0]);
						selected.put(field[field.length - 1], value instanceof DynamicObject ? ((DynamicObject) value).get("id") : value);
					}
					result.add(selected);
				});
		return result;
	}

	/**
	 * In this stub orderBys and algoKey are ignored, so rows come in store order, unlike the
	 * platform, whose query sorts them by orderBys.
	 */
	public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys, int top) {
		DynamicObjectCollection rows = query(entityName, selectFields, filters);
		return new DataSet(top < 0 ? rows : rows.subList(0, Math.min(top, rows.size())));
	}

	public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys) {
		return queryDataSet(algoKey, entityName, selectFields, filters, orderBys, -1);
	}
}
