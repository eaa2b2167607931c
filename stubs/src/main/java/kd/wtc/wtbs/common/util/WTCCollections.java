/* Stand-in for the attendance base module's WTCCollections. */
package kd.wtc.wtbs.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.util.CollectionUtils;

public class WTCCollections extends CollectionUtils {
	public static <T> List<T> modifiableEmptyList() {
		return new ArrayList<>();
	}
}
