/*
 * Imports punches one at a time into the punch entity. Each punch is checked against the
 * attendance files, and failures are collected with reasons instead of stopping the run.
 */
package kd.wtc.wtpm.business.signcard;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.model.sign.SignCardDTO;

/**
 * 打卡数据批量导入
 */
public class SignCardBatchService {
	/**
	 * @return 未导入的打卡id及原因
	 */
	public Map<Long, String> importSignCards(List<SignCardDTO> signCards) {
		Map<Long, String> failures = new HashMap<>();
		HRBaseServiceHelper attFileHelper = new HRBaseServiceHelper("wtp_attfilebase");
		HRBaseServiceHelper signCardHelper = new HRBaseServiceHelper("wtpm_signcard");
		for (SignCardDTO signCard : signCards) {
			// A punch without a file bo id or sign point is rejected. The failure map is keyed by
			// the punch's own id, so duplicate ids keep only the last reason.
			if (signCard.getAttFileBoId() == null || signCard.getSignPoint() == null) {
				failures.put(signCard.getId(), "attFileBoId and signPoint are required");
				continue;
			}
			// Runs one file query per punch; a bo with no file is rejected.
			DynamicObject[] attFiles = attFileHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("boid", QCP.equals, signCard.getAttFileBoId())});
			if (attFiles.length == 0) {
				failures.put(signCard.getId(), "no attendance file of attFileBoId " + signCard.getAttFileBoId());
				continue;
			}
			DynamicObject signCardDy = signCardHelper.generateEmptyDynamicObject();
			// The caller's id is kept as the record id.
			signCardDy.set("id", signCard.getId());
			signCardDy.set("attfilebo", new DynamicObject(Collections.singletonMap("id", signCard.getAttFileBoId())));
			signCardDy.set("signpoint", signCard.getSignPoint());
			signCardDy.set("pointtag", signCard.getPointTag());
			// The org comes from the first matching file.
			signCardDy.set("org", attFiles[0].get("org"));
			// Each punch is saved separately, so earlier imports stand even if a later one throws.
			signCardHelper.saveOne(signCardDy);
		}
		return failures;
	}
}
