/* Stand-in for the attendance base module's BillQueryParam: which bos, days and fields a bill query asks for. */
package kd.wtc.wtbs.common.bill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.wtc.wtbs.common.util.WTCCollections;

public class BillQueryParam {
	private Set<Long> attFileBoIdSet;
	private Date startDate;
	private Date endDate;
	private boolean checkAuth;
	private String properties;
	private List<BillQueryDateRangeParam> billQueryDateRangeParamList;

	/** Where per-person ranges are given, takes their bos and the span from the earliest start to the latest end. */
	public void reInitBillQueryParam() {
		if (WTCCollections.isEmpty(billQueryDateRangeParamList)) {
			return;
		}
		attFileBoIdSet = billQueryDateRangeParamList.stream().map(BillQueryDateRangeParam::getAttFileBoId).collect(Collectors.toSet());
		startDate = billQueryDateRangeParamList.stream().map(BillQueryDateRangeParam::getStartDate).min(Date::compareTo).orElse(null);
		endDate = billQueryDateRangeParamList.stream().map(BillQueryDateRangeParam::getEndDate).max(Date::compareTo).orElse(null);
	}

	public void appendQueryProp(String[] props) {
		List<String> fields = new ArrayList<>();
		if (properties != null && !properties.isEmpty()) {
			fields.addAll(Arrays.asList(properties.split("\\s*,\\s*")));
		}
		for (String prop : props) {
			if (!fields.contains(prop)) {
				fields.add(prop);
			}
		}
		properties = String.join(",", fields);
	}

	public Set<Long> getAttFileBoIdSet() {
		return attFileBoIdSet;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public boolean isCheckAuth() {
		return checkAuth;
	}

	public String getProperties() {
		return properties;
	}

	public List<BillQueryDateRangeParam> getBillQueryDateRangeParamList() {
		return billQueryDateRangeParamList;
	}

	public static class BillQueryDateRangeParam {
		private Long attFileBoId;
		private Date startDate;
		private Date endDate;

		public Long getAttFileBoId() {
			return attFileBoId;
		}

		public Date getStartDate() {
			return startDate;
		}

		public Date getEndDate() {
			return endDate;
		}
	}
}
