/* Stand-in for the attendance base module's WTCBillConstans. */
package kd.wtc.wtbs.common.constants;

import java.util.Arrays;
import java.util.List;

public interface WTCBillConstans {
	/** Bills submitted ("B") and in approval ("D"). */
	List<String> AUDIT_IN_WAY_STATUS = Arrays.asList("B", "D");
}
