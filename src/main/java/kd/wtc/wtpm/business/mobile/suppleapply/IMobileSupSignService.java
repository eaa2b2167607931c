/*
 * Looks up the supplementary-sign policy in force for one file, reason and sign date.
 */
package kd.wtc.wtpm.business.mobile.suppleapply;

import java.util.Date;
import java.util.Optional;

import kd.wtc.wtbs.common.bill.SupplePolicy;

/**
 * 移动端补卡服务
 */
public interface IMobileSupSignService {
	Optional<SupplePolicy> getSupplePolicyByReason(long attFileBoId, long reasonId, Date signDate);
}
