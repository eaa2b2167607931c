/* Stand-in for the attendance base module's WTCDynamicObjectUtils. */
package kd.wtc.wtbs.business.util;

import kd.bos.dataentity.entity.DynamicObject;

public class WTCDynamicObjectUtils {
	/** The id of a reference, or the value itself where the id was selected alone. */
	public static Long getBaseDataId(DynamicObject row, String name) {
		return row.getLong(row.get(name) instanceof DynamicObject ? name + ".id" : name);
	}
}
