/* Stand-in for the attendance base module's SignCardDailyResp: each bo's sign points of one day. */
package kd.wtc.wtbs.common.model.sign;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class SignCardDailyResp {
	private final Map<Long, List<Date>> signPoints;

	public SignCardDailyResp(Map<Long, List<Date>> signPoints) {
		this.signPoints = signPoints;
	}
}
