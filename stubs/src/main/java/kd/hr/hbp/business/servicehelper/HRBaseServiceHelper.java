/* Stand-in for the platform's HRBaseServiceHelper: loads, saves and deletes whole rows of one entity
 * in the in-memory store of QueryServiceHelper. */
package kd.hr.hbp.business.servicehelper;

import java.util.Objects;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class HRBaseServiceHelper {
	private final String entityName;

	public HRBaseServiceHelper(String entityName) {
		this.entityName = entityName;
	}

	private boolean matches(DynamicObject header, QFilter[] filters) {
		return QueryServiceHelper.rows(header, filters, Stream.empty()).findAny().isPresent();
	}

	public DynamicObject generateEmptyDynamicObject() {
		return new DynamicObject();
	}

	public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
		return QueryServiceHelper.table(entityName).stream().filter(header -> matches(header, filters)).toArray(DynamicObject[]::new);
	}

	public boolean isExists(QFilter[] filters) {
		return loadDynamicObjectArray(filters).length > 0;
	}

	public void deleteByFilter(QFilter[] filters) {
		QueryServiceHelper.table(entityName).removeIf(header -> matches(header, filters));
	}

	/** Gives a new row the next id, and replaces the stored row of the same id or adds it. */
	public void saveOne(DynamicObject row) {
		DynamicObjectCollection table = QueryServiceHelper.table(entityName);
		if (row.get("id") == null) {
			row.set("id", table.stream().map(stored -> stored.getLong("id")).filter(Objects::nonNull).max(Long::compare).orElse(0L) + 1);
		}
		table.replaceAll(stored -> row.getLong("id").equals(stored.getLong("id")) ? row : stored);
		if (table.stream().noneMatch(stored -> stored == row)) {
			table.add(row);
		}
	}
}
