/*
 * Service contract for supplementary signs: policy lookup by reason, a file's supplementary-sign
 * entries over a range, the quota pool update when punch validity changes, and a check of whether
 * persons have bills.
 */
package kd.wtc.wtpm.mservice.api;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.wtc.wtbs.business.model.EffectiveEntityVo;
import kd.wtc.wtbs.business.model.PersonHasBillVo;
import kd.wtc.wtbs.common.bill.SupplePolicy;

/**
 * 补卡服务
 */
public interface ISupSignService {
	/**
	 * Returns the policy as plain text; the next method returns it as a SupplePolicy.
	 */
	String getPolicyByReason(long attFileBoId, long reasonId, Date signDate);

	SupplePolicy getSupplePolicyByReason(long attFileBoId, long reasonId, Date signDate);

	List<EffectiveEntityVo> getSupsign(Long attfileBoId, Date startDate, Date endDate);

	boolean signCardValidOpUpdateSupQuotaPool(Set<Long> signCardIds, String opType);

	Map<Long, Boolean> personHasSupBill(List<PersonHasBillVo> personHasBillVoList);
}
