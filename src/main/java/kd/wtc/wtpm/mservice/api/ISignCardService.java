/*
 * Service contract for punch data: per-day shift and punch details, effective cards, daily punch
 * lists, the stop-attendance check, the card-match task, invalidation, import and queries. Most
 * methods share a name and parameters with SignCardService.
 */
package kd.wtc.wtpm.mservice.api;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.wtc.wtpm.business.cardmatch.CardMatchTaskParam;
import kd.wtc.wtbs.common.bill.BillQueryParam;
import kd.wtc.wtbs.common.model.sign.EffectiveCardVo;
import kd.wtc.wtbs.common.model.sign.MultiCardEntryDTO;
import kd.wtc.wtbs.common.model.sign.SignCardDTO;
import kd.wtc.wtbs.common.model.sign.SignCardDailyResp;
import kd.wtc.wtbs.common.model.sign.TakeCardRule;

/**
 * 打卡服务
 */
public interface ISignCardService {
	/**
	 * Deprecated, like the next method. It takes an employee id rather than file bo ids.
	 */
	@Deprecated
	Map<Date, Map<String, Object>> getSignCardDetail(Long employeeId, Date startDate, Date endDate);

	@Deprecated
	Map<Long, Map<Date, Map<String, Object>>> getSignCardDetailByAttFileBoIds(Map<Long, Map<String, Date>> req);

	Map<Long, Map<Date, Map<String, Object>>> batchGetSignCardDetail(Set<Long> attFileBoIdSet, Date startDate, Date endDate);

	/**
	 * Returns the effective cards of one file over a date range, as EffectiveCardVo.
	 */
	List<EffectiveCardVo> getEffectiveCard(Long fileId, Date startDate, Date endDate);

	/**
	 * Unlike CardMatchServiceImpl.getEffectiveCard, this takes a shift id and a Date instead of a
	 * Shift model and a LocalDate.
	 */
	List<MultiCardEntryDTO> getEffectiveCard(List<SignCardDTO> signCardList, Long shiftId, TakeCardRule takeCardRule, Date matchDate);

	SignCardDailyResp getSignCardDaily(Date date, Set<Long> attFileBoIds);

	Map<Long, Boolean> getStopAttendanceEffectiveCards(Map<Long, Map<String, Date>> request);

	void executeCardMatchTask(CardMatchTaskParam taskParam);

	void invalidEffectiveCards(Set<Long> attFileBoIds);

	void invalidLackCards(Set<Long> attFileBoIds);

	Map<Long, String> batchImportSignCards(List<SignCardDTO> signCards);

	void invalidSignCards(Set<Long> attFileBoIds);

	List<DynamicObject> querySignCards(Set<Long> attFileBoIds, String selectProperties);

	/**
	 * Takes a BillQueryParam instead of the separate file ids, dates, auth flag and properties
	 * that SignCardService.getSignCards takes.
	 */
	List<DynamicObject> getSignCards(BillQueryParam param);
}
