/*
 * Input of one card-match run. startMatch reads the date range from it and, when the set is
 * non-empty, limits rosters to these file bo ids. The class has only getters.
 */
package kd.sdk.wtc.wtpm.business.cardmatch;

import java.util.Date;
import java.util.Set;

/**
 * 卡匹配任务参数
 */
public class CardMatchTaskParam {
	private Date startDate;
	private Date endDate;
	private Set<Long> attFileBoIds;

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public Set<Long> getAttFileBoIds() {
		return attFileBoIds;
	}
}
