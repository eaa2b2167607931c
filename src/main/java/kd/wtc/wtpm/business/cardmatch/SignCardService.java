/*
 * Reads and maintains punch data per attendance file. The detail methods all go through getDetail,
 * which pairs each day's rostered shift with the punches whose belong-date is that day, as
 * SignCardCommonService works it out from the point tag. getSignCards widens its query by a day on
 * each side so these shifted punches are found. startMatch walks the rosters, loads their files,
 * shifts and punches, runs CardMatchServiceImpl for each file-day and replaces that day's
 * multi-point card. The remaining methods check for, delete, import or query records.
 */
package kd.wtc.wtpm.business.cardmatch;

import java.time.ZoneId;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;
import kd.wtc.wtbs.business.shift.ShiftService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.sign.MultiCardEntryDTO;
import kd.wtc.wtbs.common.model.sign.SignCardDTO;
import kd.wtc.wtbs.common.model.sign.SignCardDailyResp;
import kd.wtc.wtbs.common.model.sign.TakeCardRule;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtpm.business.signcard.SignCardBatchService;
import kd.wtc.wtpm.business.signcard.SignCardCommonService;
import kd.wtc.wtpm.constants.sign.CardMatchConstants;
import kd.sdk.wtc.wtpm.business.cardmatch.CardMatchTaskParam;

/**
 * 打卡数据服务
 */
public class SignCardService implements CardMatchConstants {
	private static final Log LOG = LogFactory.getLog(SignCardService.class);
	/**
	 * These are the effective card entities that invalidEffectiveCards deletes together;
	 * getStopAttendanceEffectiveCards queries the same three by literal name.
	 */
	private static final String[] EFFECTIVE_CARD_ENTITIES = {"wtpm_multicard", "wtpm_oncecard", "wtpm_checkcard"};

	/**
	 * Resolves the employee to attendance files and uses only the first one loaded. With no file,
	 * it returns an empty map without querying further.
	 */
	public Map<Date, Map<String, Object>> getShiftAndSignCardDetail(Long employeeId, Date startDate, Date endDate) {
		DynamicObject[] attFiles = new HRBaseServiceHelper("wtp_attfilebase").loadDynamicObjectArray(new QFilter[]{new QFilter("employee", QCP.equals, employeeId)});
		return attFiles.length == 0 ? new HashMap<>() : getDetail(attFiles[0].getLong("boid"), startDate, endDate);
	}

	/**
	 * Each file gets its own range, read from the inner map under START_DATE and END_DATE. The
	 * result has one key per request key.
	 */
	public Map<Long, Map<Date, Map<String, Object>>> getSignCardDetailByAttFileBoIds(Map<Long, Map<String, Date>> req) {
		Map<Long, Map<Date, Map<String, Object>>> result = new HashMap<>();
		req.forEach((attFileBoId, range) -> result.put(attFileBoId, getDetail(attFileBoId, range.get(START_DATE), range.get(END_DATE))));
		return result;
	}

	/**
	 * Every file uses the same range. The ids come from a Set, so toMap never meets a duplicate
	 * key.
	 */
	public Map<Long, Map<Date, Map<String, Object>>> batchGetSignCardDetail(Set<Long> attFileBoIds, Date startDate, Date endDate) {
		return attFileBoIds.stream().collect(Collectors.toMap(attFileBoId -> attFileBoId, attFileBoId -> getDetail(attFileBoId, startDate, endDate)));
	}

	/**
	 * Because start equals end, getDetail yields exactly one day, and next() returns that day's
	 * entry. Its ascending SIGN_CARDS list is stored per file. An empty id set gives a response
	 * with an empty map.
	 */
	public SignCardDailyResp getSignCardDaily(Date date, Set<Long> attFileBoIds) {
		Map<Long, List<Date>> signPoints = new HashMap<>();
		for (Long attFileBoId : attFileBoIds) {
			signPoints.put(attFileBoId, (List<Date>) getDetail(attFileBoId, date, date).values().iterator().next().get(SIGN_CARDS));
		}
		return new SignCardDailyResp(signPoints);
	}

	/**
	 * 每天一条：当天排班的班次id，及所属当天的打卡时间
	 */
	private Map<Date, Map<String, Object>> getDetail(Long attFileBoId, Date startDate, Date endDate) {
		// Both bounds pass through getZeroDate, so the roster query and the day loop work on whole
		// days, with end inclusive.
		Date start = WTCDateUtils.getZeroDate(startDate);
		Date end = WTCDateUtils.getZeroDate(endDate);
		// Maps each day to its shift id. If two rosters fall on one date, the later one loaded
		// wins; a day with no roster gets a null SHIFT.
		Map<Date, Long> shifts = new HashMap<>();
		for (DynamicObject roster : new HRBaseServiceHelper("wts_roster").loadDynamicObjectArray(new QFilter[]{
				new QFilter("attfilebo", QCP.equals, attFileBoId), new QFilter("rosterdate", QCP.large_equals, start), new QFilter("rosterdate", QCP.less_equals, end)})) {
			shifts.put(roster.getDate("rosterdate"), WTCDynamicObjectUtils.getBaseDataId(roster, "shift"));
		}
		// One query covers the whole range. Its extra day on each side brings in punches from
		// neighbouring days that belong to days in the range.
		List<DynamicObject> signCards = getSignCards(Collections.singleton(attFileBoId), start, end, false, "signpoint,pointtag");
		Map<Date, Map<String, Object>> detail = new LinkedHashMap<>();
		// Every day from start to end gets an entry, even without a shift or punches, and the
		// LinkedHashMap keeps the entries in date order. If start is after end, the map is empty.
		for (Date day = start; !day.after(end); day = WTCDateUtils.getNextDate(day)) {
			// The loop reassigns day, so the lambda needs this effectively final copy.
			Date shiftDate = day;
			Map<String, Object> dayDetail = new HashMap<>();
			dayDetail.put(SHIFT, shifts.get(day));
			// A punch is listed under the day getShiftBelongDate returns, not its calendar day.
			// For example, a punch at 08:30 on the 4th tagged as belonging to the previous day is
			// listed under the 3rd. Times are sorted ascending.
			dayDetail.put(SIGN_CARDS, signCards.stream()
					.filter(card -> shiftDate.equals(SignCardCommonService.getShiftBelongDate(card.getDate("signpoint"), card.getString("pointtag"))))
					.map(card -> card.getDate("signpoint")).sorted().collect(Collectors.toList()));
			detail.put(day, dayDetail);
		}
		return detail;
	}

	/**
	 * 档案在日期范围内是否有有效卡：有有效时间的多点卡分录、单点卡或补卡
	 */
	public Map<Long, Boolean> getStopAttendanceEffectiveCards(Map<Long, Map<String, Date>> request) {
		Map<Long, Boolean> result = new HashMap<>();
		request.forEach((attFileBoId, range) -> {
			// One filter, on file bo and an inclusive shiftdate range, is shared by all three
			// checks. The || chain stops at the first entity with a match, so later queries run
			// only when earlier ones find nothing.
			QFilter filter = new QFilter("attfile.boid", QCP.equals, attFileBoId)
					.and("shiftdate", QCP.large_equals, range.get(START_DATE)).and("shiftdate", QCP.less_equals, range.get(END_DATE));
			// A multi-point card counts only if some entry has an effectivepoint. A file whose
			// cards hold only must points gives false unless a once card or check card exists.
			result.put(attFileBoId, new HRBaseServiceHelper("wtpm_multicard").isExists(new QFilter[]{filter, new QFilter("entryentity.effectivepoint", QCP.is_notnull, null)})
					|| new HRBaseServiceHelper("wtpm_oncecard").isExists(new QFilter[]{filter})
					|| new HRBaseServiceHelper("wtpm_checkcard").isExists(new QFilter[]{filter}));
		});
		return result;
	}

	/**
	 * 按排班逐天匹配有效卡，结果替换该档案当天的多点卡
	 */
	public void startMatch(CardMatchTaskParam taskParam) {
		Set<Long> attFileBoIds = taskParam.getAttFileBoIds();
		// Rosters run from midnight of the start date through endDate as passed. When attFileBoIds
		// is null or empty, the first slot holds null rather than a file filter.
		DynamicObject[] rosters = new HRBaseServiceHelper("wts_roster").loadDynamicObjectArray(new QFilter[]{
				WTCCollections.isEmpty(attFileBoIds) ? null : new QFilter("attfilebo", QCP.in, attFileBoIds),
				new QFilter("rosterdate", QCP.large_equals, WTCDateUtils.getZeroDate(taskParam.getStartDate())),
				new QFilter("rosterdate", QCP.less_equals, taskParam.getEndDate())});
		// Files are loaded once for every rostered bo and keyed by boid; if several rows share a
		// boid, the first one loaded is kept.
		Set<Long> rosterBoIds = Arrays.stream(rosters).map(roster -> WTCDynamicObjectUtils.getBaseDataId(roster, "attfilebo")).collect(Collectors.toSet());
		Map<Long, DynamicObject> attFiles = Arrays.stream(new HRBaseServiceHelper("wtp_attfilebase").loadDynamicObjectArray(new QFilter[]{new QFilter("boid", QCP.in, rosterBoIds)}))
				.collect(Collectors.toMap(attFile -> attFile.getLong("boid"), attFile -> attFile, (first, second) -> first));
		// Shift models are loaded once for the distinct shift ids and looked up per roster below.
		Map<Long, Shift> shifts = new ShiftService().getShiftEvalVoMapByVids(
				Arrays.stream(rosters).map(roster -> WTCDynamicObjectUtils.getBaseDataId(roster, "shift")).distinct().collect(Collectors.toList()));
		HRBaseServiceHelper multiCardHelper = new HRBaseServiceHelper("wtpm_multicard");
		// Each roster is one file-day, handled and saved on its own.
		for (DynamicObject roster : rosters) {
			Long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(roster, "attfilebo");
			DynamicObject attFile = attFiles.get(attFileBoId);
			// A roster whose file wasn't loaded is logged and skipped, which leaves any existing
			// multi-point card for that day in place.
			if (attFile == null) {
				LOG.warn("startMatch, attendance file of bo {} not found", attFileBoId);
				continue;
			}
			Date shiftDate = roster.getDate("rosterdate");
			// The file's take-card rule sets how many minutes before and after each must point a
			// punch may fall.
			TakeCardRule takeCardRule = new TakeCardRule(attFile.getInt("takecardrule.beforeminutes"), attFile.getInt("takecardrule.afterminutes"));
			// getSignCards also returns punches from the day before and the day after; only the
			// window in getEffectiveCard decides which of them can match.
			List<SignCardDTO> signCards = getSignCards(Collections.singleton(attFileBoId), shiftDate, shiftDate, false, "id,signpoint,pointtag").stream()
					.map(card -> new SignCardDTO(card.getLong("id"), attFileBoId, card.getDate("signpoint"), card.getString("pointtag")))
					.collect(Collectors.toList());
			// If the shift id isn't in the loaded map, shift is null and getEffectiveCard returns
			// no entries. The day's card is still replaced, by one with an empty entry list.
			Shift shift = shifts.get(WTCDynamicObjectUtils.getBaseDataId(roster, "shift"));
			List<MultiCardEntryDTO> matched = CardMatchServiceImpl.getEffectiveCard(signCards, shift, takeCardRule,
					shiftDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate());

			// Deleting before saving makes a rerun replace the day's card instead of adding a
			// second one.
			multiCardHelper.deleteByFilter(new QFilter[]{new QFilter("attfile.boid", QCP.equals, attFileBoId), new QFilter("shiftdate", QCP.equals, shiftDate)});
			DynamicObject multiCard = multiCardHelper.generateEmptyDynamicObject();
			multiCard.set("attfile", attFile);
			multiCard.set("shiftdate", shiftDate);
			// The org and the card number are copied from the file.
			multiCard.set("org", attFile.get("org"));
			multiCard.set("attcard", attFile.getString("attcard"));
			DynamicObjectCollection entries = new DynamicObjectCollection();
			// There is one entry per card point. For a point with no punch, effectivepoint and
			// source stay null; otherwise source is a reference holding only the punch id.
			for (MultiCardEntryDTO entryDTO : matched) {
				DynamicObject entry = new DynamicObject();
				entry.set("mustpoint", entryDTO.getMustPoint());
				entry.set("effectivepoint", entryDTO.getEffectivePoint());
				entry.set("source", entryDTO.getSourceId() == null ? null : new DynamicObject(Collections.singletonMap("id", entryDTO.getSourceId())));
				entry.set("pointdesc", new DynamicObject(Collections.singletonMap("id", entryDTO.getPointDescId())));
				entries.add(entry);
			}
			multiCard.set("entryentity", entries);
			// Each roster is saved separately, so rosters processed before a failure keep their
			// new cards.
			multiCardHelper.saveOne(multiCard);
		}
	}

	/**
	 * Removes every record of the three entities for the given files, across all dates.
	 */
	public void invalidEffectiveCards(Set<Long> attFileBoIds) {
		for (String entityName : EFFECTIVE_CARD_ENTITIES) {
			new HRBaseServiceHelper(entityName).deleteByFilter(new QFilter[]{new QFilter("attfile.boid", QCP.in, attFileBoIds)});
		}
	}

	/**
	 * 缺卡：没有有效时间的多点卡分录
	 */
	public void invalidLackCards(Set<Long> attFileBoIds) {
		HRBaseServiceHelper helper = new HRBaseServiceHelper("wtpm_multicard");
		// Only entries without an effectivepoint are removed. The card itself is kept and saved
		// even when no entry remains.
		for (DynamicObject multiCard : helper.loadDynamicObjectArray(new QFilter[]{new QFilter("attfile.boid", QCP.in, attFileBoIds)})) {
			multiCard.getDynamicObjectCollection("entryentity").removeIf(entry -> entry.getDate("effectivepoint") == null);
			helper.saveOne(multiCard);
		}
	}

	/**
	 * Delegates to SignCardBatchService; the returned map lists rejected punch ids with their
	 * reasons.
	 */
	public Map<Long, String> batchImportSignCards(List<SignCardDTO> signCards) {
		return new SignCardBatchService().importSignCards(signCards);
	}

	/**
	 * Deletes every punch of the given files, with no date limit.
	 */
	public void invalidSignCards(Set<Long> attFileBoIds) {
		new HRBaseServiceHelper("wtpm_signcard").deleteByFilter(new QFilter[]{new QFilter("attfilebo", QCP.in, attFileBoIds)});
	}

	/**
	 * Applies no date or permission filter; the caller chooses the selected properties.
	 */
	public List<DynamicObject> querySignCards(Set<Long> attFileBoIds, String selectProperties) {
		return QueryServiceHelper.query("wtpm_signcard", selectProperties, new QFilter[]{new QFilter("attfilebo", QCP.in, attFileBoIds)});
	}

	/**
	 * 有日期时多查前后各一天的打卡，因补录上一日或下一日的打卡可能属于范围内的日期
	 */
	public List<DynamicObject> getSignCards(Set<Long> attFileBoIds, Date startDate, Date endDate, boolean checkAuth, String properties) {
		// Slot 0 filters by file, slot 1 by date range and slot 2 by permitted org; slots that
		// don't apply stay null.
		QFilter[] filters = {new QFilter("attfilebo", QCP.in, attFileBoIds), null, null};
		// With both dates set, the range runs from midnight of the day before startDate to
		// getLatestDate of the day after endDate. For example, the 3rd to the 3rd queries from the
		// 2nd at 00:00 through the end of the 4th. If either date is null, no date filter is set.
		if (startDate != null && endDate != null) {
			filters[1] = new QFilter("signpoint", QCP.large_equals, WTCDateUtils.getZeroDate(WTCDateUtils.addDays(startDate, -1)))
					.and("signpoint", QCP.less_equals, WTCDateUtils.getLatestDate(WTCDateUtils.addDays(endDate, 1)));
		}
		if (checkAuth) {
			HasPermOrgResult allPermOrgs = WTCBizDataPermissionServiceImpl.getInstance().getAllPermOrgs("wtpm", "wtpm_signcard");
			// Orgs are restricted only when the user lacks all-org permission and a permitted-org
			// list exists.
			if (!allPermOrgs.hasAllOrgPerm() && allPermOrgs.getHasPermOrgs() != null) {
				filters[2] = new QFilter("org", QCP.in, allPermOrgs.getHasPermOrgs());
			}
		}
		return QueryServiceHelper.query("wtpm_signcard", properties, filters);
	}
}
