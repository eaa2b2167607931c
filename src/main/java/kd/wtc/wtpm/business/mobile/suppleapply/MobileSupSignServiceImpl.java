/*
 * Finds the supplementary-sign policy in force for one file, reason and day.
 */
package kd.wtc.wtpm.business.mobile.suppleapply;

import java.util.Arrays;
import java.util.Date;
import java.util.Optional;

import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.bill.SupplePolicy;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class MobileSupSignServiceImpl implements IMobileSupSignService {
	/**
	 * 档案在补卡日期生效的该补卡原因的补卡政策
	 */
	@Override
	public Optional<SupplePolicy> getSupplePolicyByReason(long attFileBoId, long reasonId, Date signDate) {
		// The sign time is cut to its day, so a policy counts when startdate ≤ day ≤ enddate, both
		// inclusive. A sign at 18:00 on a policy's last day still matches.
		Date signDay = WTCDateUtils.getZeroDate(signDate);
		// If several policies match, the first one loaded wins, and an empty Optional means none
		// matched. Only policycontent is copied into the result.
		return Arrays.stream(new HRBaseServiceHelper("wtpm_supplepolicy").loadDynamicObjectArray(new QFilter[]{
				new QFilter("attfilebo", QCP.equals, attFileBoId), new QFilter("reason", QCP.equals, reasonId),
				new QFilter("startdate", QCP.less_equals, signDay), new QFilter("enddate", QCP.large_equals, signDay)}))
				.findFirst().map(policyDy -> {
					SupplePolicy policy = new SupplePolicy();
					policy.setPolicyContent(policyDy.getString("policycontent"));
					return policy;
				});
	}
}
