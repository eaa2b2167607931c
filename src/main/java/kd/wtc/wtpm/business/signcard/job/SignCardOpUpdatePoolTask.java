/*
 * Adjusts the used count of supplementary-sign quota pools when punches become valid or invalid;
 * BillJobDispatchService creates it by class name. Each punch id in the parameter moves the pool
 * for its file and sign month by one. A pool is created when none exists, and each change is saved
 * per punch.
 */
package kd.wtc.wtpm.business.signcard.job;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Collections;
import java.util.Date;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtpm.vo.suppleapply.AdDispatchTaskParam;

/**
 * 打卡生效("valid")或失效("invalid")后，更新档案当月补卡额度池的已用次数
 */
public class SignCardOpUpdatePoolTask implements Consumer<AdDispatchTaskParam> {
	@Override
	public void accept(AdDispatchTaskParam param) {
		// "valid" adds one and "invalid" subtracts one. Any other op type, null included, returns
		// without touching anything.
		int change = "valid".equals(param.getOpType()) ? 1 : "invalid".equals(param.getOpType()) ? -1 : 0;
		if (change == 0) {
			return;
		}
		HRBaseServiceHelper poolHelper = new HRBaseServiceHelper("wtpm_supquotapool");
		// Ids with no punch record are not loaded and so are skipped.
		for (DynamicObject signCard : new HRBaseServiceHelper("wtpm_signcard").loadDynamicObjectArray(new QFilter[]{new QFilter("id", QCP.in, param.getDataIds())})) {
			Long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(signCard, "attfilebo");
			// The period is the first day of the sign month at midnight in the system zone; for
			// example, 2026-04-01 08:00 maps to 2026-04-01 00:00.
			LocalDate month = signCard.getDate("signpoint").toInstant().atZone(ZoneId.systemDefault()).toLocalDate().withDayOfMonth(1);
			Date period = Date.from(month.atStartOfDay(ZoneId.systemDefault()).toInstant());
			DynamicObject[] pools = poolHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("attfilebo", QCP.equals, attFileBoId), new QFilter("period", QCP.equals, period)});
			// The first matching pool is used. A new pool gets its file and period set before
			// counting.
			DynamicObject pool = pools.length == 0 ? poolHelper.generateEmptyDynamicObject() : pools[0];
			if (pools.length == 0) {
				pool.set("attfilebo", new DynamicObject(Collections.singletonMap("id", attFileBoId)));
				pool.set("period", period);
			}
			// The count is floored at zero: a pool at 0 stays at 0 after an invalid. Two valids
			// followed by three invalids end at 0, not -1.
			pool.set("usedcount", Math.max(0, pool.getInt("usedcount") + change));
			poolHelper.saveOne(pool);
		}
	}
}
