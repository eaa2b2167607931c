/* Stand-in for the attendance base module's data permission service: the orgs of perm_org, all orgs when it has no rows. */
package kd.wtc.wtbs.business.auth;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class WTCBizDataPermissionServiceImpl {
	public static WTCBizDataPermissionServiceImpl getInstance() {
		return new WTCBizDataPermissionServiceImpl();
	}

	public HasPermOrgResult getAllPermOrgs(String appId, String entityNumber) {
		List<Long> orgs = Arrays.stream(new HRBaseServiceHelper("perm_org").loadDynamicObjectArray(new QFilter[0]))
				.map(org -> org.getLong("id")).collect(Collectors.toList());
		return new HasPermOrgResult(orgs.isEmpty() ? null : orgs);
	}
}
