/* Stand-in for the attendance base module's Maps. */
package kd.wtc.wtbs.common.util.third.collect;

import java.util.HashMap;

public class Maps {
	public static <K, V> HashMap<K, V> newHashMapWithExpectedSize(int expectedSize) {
		return new HashMap<>(expectedSize * 4 / 3 + 1);
	}
}
