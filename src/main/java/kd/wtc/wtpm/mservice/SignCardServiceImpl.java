/*
 * Exposes sign-card (clock-in) operations as a service. Most public methods check their arguments,
 * log, and hand the work to a new SignCardService instance. A call that fails the check gets null,
 * an empty map, an empty list or simply returns. Two methods do their own work: the file-based
 * getEffectiveCard merges three kinds of effective-card records, each filtered by the caller's
 * organisation permissions, into one sorted list. getSignCards post-filters the delegated query by
 * sign day. The class holds no state besides its logger, so calls need no particular order.
 */
package kd.wtc.wtpm.mservice;

import com.alibaba.fastjson.JSON;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.sdk.wtc.wtpm.business.cardmatch.CardMatchTaskParam;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;
import kd.wtc.wtbs.business.shift.ShiftService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.bill.BillQueryParam;
import kd.wtc.wtbs.common.enums.signcard.PointTagEnum;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.sign.EffectiveCardVo;
import kd.wtc.wtbs.common.model.sign.MultiCardEntryDTO;
import kd.wtc.wtbs.common.model.sign.SignCardDTO;
import kd.wtc.wtbs.common.model.sign.SignCardDailyResp;
import kd.wtc.wtbs.common.model.sign.TakeCardRule;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtpm.business.cardmatch.CardMatchServiceImpl;
import kd.wtc.wtpm.business.cardmatch.SignCardService;
import kd.wtc.wtpm.constants.sign.CardMatchConstants;
import kd.wtc.wtpm.mservice.api.ISignCardService;

/**
 * ISignCardService实现类
 */
public class SignCardServiceImpl implements ISignCardService, CardMatchConstants {
	private static final Log LOG = LogFactory.getLog(SignCardServiceImpl.class);

	/**
	 * Returns the per-date detail map built by SignCardService.getShiftAndSignCardDetail; the
	 * arguments are passed through unchecked.
	 */
	@Override
	@Deprecated
	public Map<Date, Map<String, Object>> getSignCardDetail(Long employeeId, Date startDate, Date endDate) {
		// The JSON serialisation of the result runs only when debug logging is on, so normal calls
		// don't pay for building that string.
		if (LOG.isDebugEnabled()) {
			LOG.debug("getSignCardDetail, employeeId:{}, startDate:{}, endDate:{}", employeeId, startDate, endDate);
		}
		SignCardService service = new SignCardService();
		Map<Date, Map<String, Object>> result = service.getShiftAndSignCardDetail(employeeId, startDate, endDate);
		if (LOG.isDebugEnabled()) {
			LOG.debug("getSignCardDetail,返回结果{}", JSON.toJSONString(result));
		}
		return result;
	}

	@Override
	@Deprecated
	public Map<Long, Map<Date, Map<String, Object>>> getSignCardDetailByAttFileBoIds(Map<Long, Map<String, Date>> req) {
		// An empty request yields null rather than an empty map, so callers must null-check the
		// result.
		if (HRMapUtils.isEmpty(req)){
			LOG.warn("getSignCardDetailByAttFileBoIds, request is empty");
			return null;
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug("getSignCardDetailByAttFileBoIds, request:{}", JSON.toJSONString(req));
		}

		SignCardService service = new SignCardService();
		Map<Long, Map<Date, Map<String, Object>>> result = service.getSignCardDetailByAttFileBoIds(req);

		if (LOG.isDebugEnabled()) {
			LOG.debug("getSignCardDetailByAttFileBoIds,返回结果{}", JSON.toJSONString(result));
		}
		return result;
	}

	@Override
	public Map<Long, Map<Date, Map<String, Object>>> batchGetSignCardDetail(Set<Long> attFileBoIdSet, Date startDate,
																			Date endDate) {
		// Rejects any of these with an empty map: no ids, more than 1000 ids, a missing date, a
		// start after the end, or a span for which WTCDateUtils.daysBetween reports more than 62.
		// Only a request that passes all of these reaches the service.
		if (WTCCollections.isEmpty(attFileBoIdSet) || attFileBoIdSet.size() > 1000 || startDate == null || endDate == null
				|| startDate.compareTo(endDate) > 0 || WTCDateUtils.daysBetween(startDate, endDate) > 62) {
			LOG.info("batchGetSignCardDetail.requestParam.illegal ");
			return Collections.emptyMap();
		}
		return new SignCardService().batchGetSignCardDetail(attFileBoIdSet, startDate, endDate);
	}

	/**
	 * 获取时间范围内的多点卡数据
	 * @return DynamicObject[]
	 */
	private DynamicObject[] getEffectiveManyCard(Long fileboId,Date startDate,Date endDate){
		// Loads multi-point card records of one attendance-file bo whose shiftdate lies in the
		// inclusive range.
		HRBaseServiceHelper helper = new HRBaseServiceHelper("wtpm_multicard");

		QFilter minDateQFilter = new QFilter("shiftdate",">=",startDate);
		QFilter maxDateQFilter = new QFilter("shiftdate","<=",endDate);
		QFilter idQFilter = new QFilter("attfile.boid","=",fileboId);

		HasPermOrgResult allPermOrgs = WTCBizDataPermissionServiceImpl.getInstance()
				.getAllPermOrgs("wtpm", "wtpm_multicard");
		// The org restriction is built only when the user lacks all-org permission and a
		// permitted-org set was returned; otherwise only the id and date filters narrow the load.
		QFilter orgFilter = null;
		if (!allPermOrgs.hasAllOrgPerm() && allPermOrgs.getHasPermOrgs() != null) {
			orgFilter = new QFilter("org", "in", allPermOrgs.getHasPermOrgs());
		}

		return helper.loadDynamicObjectArray(new QFilter[] {idQFilter,minDateQFilter,maxDateQFilter,orgFilter});
	}

	/**
	 * 获取时间范围内的单点卡数据
	 * @return DynamicObject[]
	 */
	private DynamicObject[] getEffectiveOneCard(Long fileboId,Date startDate,Date endDate){
		// Same query shape as getEffectiveManyCard, but against single-point card records, with
		// permissions looked up for that entity.
		HRBaseServiceHelper oneCardserviceHelper = new HRBaseServiceHelper("wtpm_oncecard");

		QFilter minDateQFilter = new QFilter("shiftdate",">=",startDate);
		QFilter maxDateQFilter = new QFilter("shiftdate","<=",endDate);
		QFilter idQFilter = new QFilter("attfile.boid","=",fileboId);

		HasPermOrgResult allPermOrgs = WTCBizDataPermissionServiceImpl.getInstance()
				.getAllPermOrgs("wtpm", "wtpm_oncecard");
		QFilter orgFilter = null;
		if (!allPermOrgs.hasAllOrgPerm() && allPermOrgs.getHasPermOrgs() != null) {
			orgFilter = new QFilter("org", "in", allPermOrgs.getHasPermOrgs());
		}

		return oneCardserviceHelper.loadDynamicObjectArray(new QFilter[] {idQFilter,minDateQFilter,maxDateQFilter,orgFilter});
	}

	/**
	 * 获取时间范围内的补卡数据
	 * @return DynamicObject[]
	 */
	private DynamicObject[] getEffectiveCheckCard(Long fileboId,Date startDate,Date endDate){
		// Same query shape again, for supplementary (check) card records; each record carries
		// entry rows that getEffectiveCheck expands.
		HRBaseServiceHelper checkCardserviceHelper = new HRBaseServiceHelper("wtpm_checkcard");

		QFilter minDateQFilter = new QFilter("shiftdate",">=",startDate);
		QFilter maxDateQFilter = new QFilter("shiftdate","<=",endDate);
		QFilter idQFilter = new QFilter("attfile.boid","=",fileboId);

		HasPermOrgResult allPermOrgs = WTCBizDataPermissionServiceImpl.getInstance()
				.getAllPermOrgs("wtpm", "wtpm_checkcard");

		QFilter orgFilter = null;
		if (!allPermOrgs.hasAllOrgPerm() && allPermOrgs.getHasPermOrgs() != null) {
			orgFilter = new QFilter("org", "in", allPermOrgs.getHasPermOrgs());
		}

		return checkCardserviceHelper.loadDynamicObjectArray(new QFilter[] {idQFilter,minDateQFilter,maxDateQFilter,orgFilter});
	}

	/**
	 * Builds the list in three passes, tagging each item by source: type 1 for multi-point
	 * entries, type 2 for single-point records, type 3 for check-card entries. It then sorts the
	 * merged list.
	 */
	@Override
	public List<EffectiveCardVo> getEffectiveCard(Long fileId,Date startDate,Date endDate){
		//有效的多点卡数据
		DynamicObject[] effectManyCardDys = getEffectiveManyCard(fileId,startDate,endDate);

		List<EffectiveCardVo> effectiveCardVoList = new ArrayList<>(10);
		getEffctManyCard(effectManyCardDys,effectiveCardVoList);

		//有效的单点卡数据
		DynamicObject[] effectiveOneCardDys = getEffectiveOneCard(fileId,startDate,endDate);
		// A single-point record is itself the card, so each record yields exactly one item, taking
		// its time from oncepoint rather than from entry rows.
		for (DynamicObject oneCardDy : effectiveOneCardDys) {
			EffectiveCardVo effectiveCardVo = new EffectiveCardVo();
			effectiveCardVo.setEffectiveCardDate(oneCardDy.getDate("oncepoint"));
			effectiveCardVo.setEffectiveCardType(2);
			//设置有效卡来源id
			effectiveCardVo.setSourceId(oneCardDy.getLong("source.id"));
			effectiveCardVo.setShiftDate(oneCardDy.getDate("shiftdate"));
			effectiveCardVo.setAttCard(oneCardDy.getString("attcard"));
			effectiveCardVoList.add(effectiveCardVo);
		}

		//有效的补卡数据
		DynamicObject[] effectiveCheckCardDys = getEffectiveCheckCard(fileId, startDate, endDate);
		getEffectiveCheck(effectiveCardVoList, effectiveCheckCardDys);

		//根据排班日期和有效打卡时间排序
		effectiveCardVoList.sort((a1,a2) -> {
			int compare = a1.getShiftDate().compareTo(a2.getShiftDate());
			if (compare == 0){
				if (null == a1.getEffectiveCardDate() && null != a2.getEffectiveCardDate()){
					return -1;
				}else if (null != a1.getEffectiveCardDate() && null == a2.getEffectiveCardDate()){
					return 1;
				}else if (null == a1.getEffectiveCardDate() && null == a2.getEffectiveCardDate()){
					return 0;
				}else {
					return a1.getEffectiveCardDate().compareTo(a2.getEffectiveCardDate());
				}
			}
			return compare;
		});
		return effectiveCardVoList;
	}

	@Override
	public List<MultiCardEntryDTO> getEffectiveCard(List<SignCardDTO> signCardList, Long shiftId, TakeCardRule takeCardRule, Date matchDate) {
		// matchDate must be non-null; it is cut to a calendar day in the JVM's default time zone
		// before matching.
		LocalDate localDate = matchDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();

		ShiftService shiftService = new ShiftService();
		ArrayList<Long> shiftIdList = new ArrayList<>();
		shiftIdList.add(shiftId);
		// The shift is loaded through a one-element id list and then looked up by the same id, so
		// the shift passed to matching is whatever the map holds for shiftId.
		Map<Long,Shift> shiftMap = shiftService.getShiftEvalVoMapByVids(shiftIdList);
		Shift shift = shiftMap.get(shiftId);
		return CardMatchServiceImpl.getEffectiveCard(signCardList, shift, takeCardRule, localDate);
	}

	@Override
	public SignCardDailyResp getSignCardDaily(Date date, Set<Long> attFileBoIds) {
		// A null date or an empty id set returns null without calling the service.
		if (null == date || CollectionUtils.isEmpty(attFileBoIds)) {
			LOG.info("getSignCardDaily, request is illegal");
			return null;
		}
		LOG.info("getSignCardDaily, date:{}, attFileBoIdSize:{}", date, attFileBoIds.size());
		SignCardService service = new SignCardService();
		SignCardDailyResp result = service.getSignCardDaily(date, attFileBoIds);
		if (LOG.isDebugEnabled()) {
			LOG.debug("getSignCardDaily,返回结果{}", JSON.toJSONString(result));
		}
		return result;
	}

	@Override
	public Map<Long, Boolean> getStopAttendanceEffectiveCards(Map<Long, Map<String, Date>> request) {
		// A null or empty request returns null; otherwise the result maps each request key to a
		// flag from the service.
		if (null == request || HRMapUtils.isEmpty(request)) {
			LOG.info("getStopAttendanceEffectiveCard, request is illegal");
			return null;
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug("getStopAttendanceEffectiveCard, request:{}", JSON.toJSONString(request));
		}

		SignCardService service = new SignCardService();
		Map<Long, Boolean> result = service.getStopAttendanceEffectiveCards(request);
		if (LOG.isDebugEnabled()) {
			LOG.debug("getStopAttendanceEffectiveCard,response{}", JSON.toJSONString(result));
		}
		return result;
	}

	@Override
	public void executeCardMatchTask(CardMatchTaskParam taskParam) {
		// Without a task parameter and both of its dates, no match run starts.
		if (null == taskParam || null == taskParam.getStartDate() || null == taskParam.getEndDate()) {
			LOG.info("executeCardMatchTask, request is illegal");
			return;
		}
		LOG.info("executeCardMatchTask, start:{}");
		SignCardService service = new SignCardService();
		service.startMatch(taskParam);
		LOG.info("executeCardMatchTask,end");
	}

	@Override
	public void invalidEffectiveCards(Set<Long> attFileBoIds) {
		// An empty id set returns before any service call, so nothing is invalidated.
		if (HRCollUtil.isEmpty(attFileBoIds)){
			LOG.info("invalidEffectiveCards, request is illegal");
			return;
		}
		LOG.info("invalidEffectiveCards, request.size:{}", attFileBoIds.size());
		SignCardService service = new SignCardService();
		service.invalidEffectiveCards(attFileBoIds);
	}

	@Override
	public void invalidLackCards(Set<Long> attFileBoIds) {
		// Same guard as invalidEffectiveCards: an empty set leaves lack-card data untouched.
		if (HRCollUtil.isEmpty(attFileBoIds)){
			LOG.info("invalidEffectiveCards, request is illegal");
			return;
		}
		LOG.info("invalidEffectiveCards, request.size:{}", attFileBoIds.size());
		SignCardService service = new SignCardService();
		service.invalidLackCards(attFileBoIds) ;
	}

	/**
	 * 补卡数据组装
	 */
	private void getEffectiveCheck(List<EffectiveCardVo> effectiveCardVoList, DynamicObject[] effectiveCheckCardDys) {
		// Expands each check-card record into one type-3 item per entry row; every row shares the
		// header's shiftdate and attcard. A record with a null or empty entry collection
		// contributes nothing.
		for (DynamicObject checkCardDy : effectiveCheckCardDys) {
			DynamicObjectCollection entryentity = checkCardDy.getDynamicObjectCollection("entryentity");
			if(entryentity!=null&&!entryentity.isEmpty()){
				Date shiftDate = checkCardDy.getDate("shiftdate");
				String attCard = checkCardDy.getString("attcard");
				for (DynamicObject dynamicObject : entryentity) {
					EffectiveCardVo effectiveCardVo = new EffectiveCardVo();
					effectiveCardVo.setEffectiveCardDate(dynamicObject.getDate("checkpoint"));
					effectiveCardVo.setEffectiveCardType(3);
					effectiveCardVo.setShiftDate(shiftDate);
					effectiveCardVo.setAttCard(attCard);
					effectiveCardVo.setSourceId(dynamicObject.getLong("source.id"));
					effectiveCardVoList.add(effectiveCardVo);
				}
			}
		}
	}

	/**
	 * 多点卡数据封装
	 */
	private void getEffctManyCard(DynamicObject[] effectManyCardDys, List<EffectiveCardVo> effectiveCardVoList) {
		// Expands each multi-point record into one type-1 item per entry row. Besides the
		// effective time, each item also carries the row's mustpoint and pointdesc id. Header
		// shiftdate and attcard are copied onto every row's item.
		for (DynamicObject effectCardDy : effectManyCardDys) {
			DynamicObjectCollection entryentity = effectCardDy.getDynamicObjectCollection("entryentity");
			if(entryentity!=null&&!entryentity.isEmpty()){
				Date shiftDate = effectCardDy.getDate("shiftdate");
				String attCard = effectCardDy.getString("attcard");
				for (DynamicObject dynamicObject : entryentity) {
					EffectiveCardVo effectiveCardVo = new EffectiveCardVo();
					effectiveCardVo.setEffectiveCardDate(dynamicObject.getDate("effectivepoint"));
					effectiveCardVo.setEffectiveCardType(1);
					effectiveCardVo.setMustpoint(dynamicObject.getDate("mustpoint"));

					effectiveCardVo.setSourceId(dynamicObject.getLong("source.id"));
					effectiveCardVo.setPointDescId(dynamicObject.getLong("pointdesc.id"));
					effectiveCardVo.setShiftDate(shiftDate);
					effectiveCardVo.setAttCard(attCard);
					effectiveCardVoList.add(effectiveCardVo);
				}
			}
		}
	}

	@Override
	public Map<Long, String> batchImportSignCards(List<SignCardDTO> signCards) {
		// Passes the cards straight to the service with no empty check; the returned map comes
		// from the service unchanged.
		SignCardService service = new SignCardService();
		return service.batchImportSignCards(signCards);
	}

	@Override
	public void invalidSignCards(Set<Long> attFileBoIds) {
		// Unlike the other invalidation methods, this one forwards even an empty set to the
		// service.
		SignCardService service = new SignCardService();
		service.invalidSignCards(attFileBoIds) ;
	}

	@Override
	public List<DynamicObject> querySignCards(Set<Long> attFileBoIds, String selectProperties) {
		// An empty id set gets a new mutable list, so callers may add to the result.
		if (kd.bos.orm.util.CollectionUtils.isEmpty(attFileBoIds)) {
			return new ArrayList<>();
		}
		SignCardService service = new SignCardService();
		return service.querySignCards(attFileBoIds, selectProperties);
	}

	@Override
	public List<DynamicObject> getSignCards(BillQueryParam param) {
		// A null parameter or an empty id set returns a modifiable empty list, never null.
		if (param == null) {
			return WTCCollections.modifiableEmptyList();
		}
		// The id set is read only after this call, so the emptiness check below sees the
		// re-initialised parameter.
		param.reInitBillQueryParam();
		if (WTCCollections.isEmpty(param.getAttFileBoIdSet())) {
			return WTCCollections.modifiableEmptyList();
		}
		//追加查询字段
		param.appendQueryProp(new String[]{"attfilebo", "signpoint", "pointtag"});
		SignCardService service = new SignCardService();
		List<DynamicObject> signCardDys = service.getSignCards(param.getAttFileBoIdSet(), param.getStartDate(), param.getEndDate(), param.isCheckAuth(), param.getProperties());
		if (WTCCollections.isEmpty(signCardDys)) {
			return signCardDys;
		}
		List<BillQueryParam.BillQueryDateRangeParam> billQueryDateRangeParamList = param.getBillQueryDateRangeParamList();
		List<DynamicObject> resultSignCards = Lists.newArrayListWithCapacity(signCardDys.size());
		// Without per-person ranges, the overall start and end dates filter every card; if either
		// is missing, the service result is returned as is.
		if (WTCCollections.isEmpty(billQueryDateRangeParamList)) {
			if (param.getStartDate() != null && param.getEndDate() != null) {
				// 按打卡时间范围过滤
				resultSignCards = signCardDys.stream().filter(item -> inDateRange(item, param.getStartDate(), param.getEndDate())).collect(Collectors.toList());
			} else {
				resultSignCards = signCardDys;
			}
		} else {
			//根据人员bo和日期范围过滤
			Map<Long, List<DynamicObject>> signCardDyMap = signCardDys.stream().collect(Collectors.groupingBy(item -> WTCDynamicObjectUtils.getBaseDataId(item,"attfilebo")));
			for (BillQueryParam.BillQueryDateRangeParam dateRangeParam : billQueryDateRangeParamList) {
				Long attFileBoId = dateRangeParam.getAttFileBoId();
				List<DynamicObject> signCardOfBos = signCardDyMap.get(attFileBoId);
				if (WTCCollections.isEmpty(signCardOfBos)) {
					continue;
				}
				for (DynamicObject signCardDy : signCardOfBos) {
					if (inDateRange(signCardDy, dateRangeParam.getStartDate(), dateRangeParam.getEndDate())) {
						resultSignCards.add(signCardDy);
					}
				}
			}
		}
		return resultSignCards;
	}


	/**
	 * 判断打卡时间是否在指定的时间范围内
	 */
	private boolean inDateRange(DynamicObject signCardDy, Date startDate, Date endDate) {
		if (signCardDy == null) {
			return false;
		}
		// A card without a sign time always counts as in range, so it survives every date filter.
		Date date = signCardDy.getDate("signpoint");
		if (date == null) {
			return true;
		}
		String pointTag = signCardDy.getString("pointtag");
		// Compares calendar days, not times: the sign time is cut to midnight, then shifted by the
		// tag. Example: a card signed Jan 2 08:00 tagged MANUAL_PREVIOUS is tested as Jan 1, so a
		// Jan 1 to Jan 1 range keeps it.
		Date signDate = WTCDateUtils.getZeroDate(date);
		if (PointTagEnum.MANUAL_PREVIOUS.getCode().equals(pointTag)) {
			//补录上一日的数据在比较时需要-1天
			signDate = WTCDateUtils.getBeforeDate(signDate);
		} else if (PointTagEnum.MANUAL_NEXT.getCode().equals(pointTag)) {
			//补录下一日的数据在比较时需要+1天
			signDate = WTCDateUtils.getNextDate(signDate);
		}
		return WTCDateUtils.betweenDay(signDate, startDate, endDate);
	}
}
