/* Stand-in for the attendance base module's Lists. */
package kd.wtc.wtbs.common.util.third.collect;

import java.util.ArrayList;

public class Lists {
	public static <T> ArrayList<T> newArrayListWithCapacity(int capacity) {
		return new ArrayList<>(capacity);
	}
}
