/*
 * Answers supplementary sign-card queries for attendance: it resolves the supplement policy for a
 * reason, lists approved single and batch sign-card entries as effective entries for a date range,
 * dispatches a synchronous quota-pool update task, and flags persons with in-approval sign-card
 * bills. Both range queries widen the date window by one day each side and then keep only rows
 * whose shift-belong date falls inside the requested range. Every DataSet opened here is closed in
 * a finally block, so partial failures still release query resources.
 */
package kd.wtc.wtpm.mservice;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.wtc.wtbs.business.model.EffectiveEntityVo;
import kd.wtc.wtbs.business.model.PersonHasBillVo;
import kd.wtc.wtbs.common.bill.SupplePolicy;
import kd.wtc.wtbs.common.constants.WTCBillConstans;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtpm.business.mobile.suppleapply.IMobileSupSignService;
import kd.wtc.wtpm.business.mobile.suppleapply.MobileSupSignServiceImpl;
import kd.wtc.wtpm.business.signcard.SignCardBatchService;
import kd.wtc.wtpm.business.signcard.SignCardCommonService;
import kd.wtc.wtpm.business.signcard.job.BillJobDispatchService;
import kd.wtc.wtpm.mservice.api.ISupSignService;
import kd.wtc.wtpm.vo.suppleapply.AdDispatchTaskParam;

public class SupSignServiceImpl implements ISupSignService {
    /**
     * Shared, stateless delegate used by both policy lookups; one instance serves all callers.
     */
    private static final IMobileSupSignService SERVICE= new MobileSupSignServiceImpl();
    private static final Log LOG = LogFactory.getLog(SignCardBatchService.class);

        /**
         * Unwraps the delegate's Optional policy into its content text, returning an empty string
         * when no policy matches the file, reason and date.
         */
        @Override
        public String getPolicyByReason(long attFileBoId, long reasonId, Date signDate) {
            Optional<SupplePolicy> policyByReason = SERVICE.getSupplePolicyByReason(attFileBoId, reasonId, signDate);
            if (policyByReason.isPresent()) {
                return policyByReason.get().getPolicyContent();
            }
            return "";
        }

        /**
         * Never returns null for a present or absent policy: an absent result yields a freshly
         * constructed SupplePolicy, so callers must check its fields rather than null-test it.
         */
        @Override
        public SupplePolicy getSupplePolicyByReason(long attFileBoId, long reasonId, Date signDate) {
            Optional<SupplePolicy> policyByReason = SERVICE.getSupplePolicyByReason(attFileBoId, reasonId, signDate);
            return policyByReason.orElseGet(SupplePolicy::new);
        }

    @Override
    public List<EffectiveEntityVo> getSupsign(Long attfileBoId, Date startDate, Date endDate) {
        LOG.info("SupSignServiceImpl.getSupsign begin");
        // Declared outside the try so the finally block can close whichever queries were actually
        // opened.
        DataSet singleDataSet=null,batchDataSet=null;
        try {
            // Widens the query by a day on each side because a punch can belong to a neighbouring
            // shift day; for a range of days 10 to 12 the query spans 00:00 of day 9 to the end of
            // day 13, and parseDataSet trims back to 10 to 12.
            Date sDate = WTCDateUtils.getZeroDate(WTCDateUtils.addDays(startDate, -1));
            Date eDate = WTCDateUtils.getLatestDate(WTCDateUtils.addDays(endDate, 1));
            String algoKey = this.getClass().getName();
            QFilter attFileFilter = new QFilter("attfile", QCP.equals, attfileBoId);

            //已审核的单次补卡
            QFilter singleBillStatusFilter = new QFilter("billstatus", QCP.equals, "C");
            QFilter singleDateFilter = new QFilter("entryentity.signdate", QCP.large_equals, sDate);
            singleDateFilter.and(new QFilter("entryentity.signdate", QCP.less_equals, eDate));
            // Only single bills exclude cancelled records here; batch rows are not filtered on
            // iscancel.
            singleDateFilter.and("iscancel", "!=", Boolean.TRUE);

            String singleSelectFields = "id,billno,entryentity.signdate signdate,entryentity.pointtag pointtag," +
                    "applytyperadio applytype,ischange,entryentity.cancelstatus cancelstatus";
            // Field aliases give both queries the same column names so one parseDataSet can read
            // either result.
            singleDataSet = QueryServiceHelper.queryDataSet(algoKey, "wtpm_supsignpc", singleSelectFields,
                    new QFilter[]{singleBillStatusFilter, singleDateFilter, attFileFilter}, null, -1);

            //已审核的批量补卡
            QFilter batchBillStatusFilter = new QFilter("billid.billstatus", QCP.equals, "C");
            QFilter batchDateFilter = new QFilter("supsigninfo.signdate", QCP.large_equals, sDate);
            batchDateFilter.and(new QFilter("supsigninfo.signdate", QCP.less_equals, eDate));

            String batchSelectFields = "billid.id id,billno,supsigninfo.signdate signdate,supsigninfo.pointtag pointtag,billid.applytype applytype";
            batchDataSet = QueryServiceHelper.queryDataSet(algoKey, "wtpm_supsignlist", batchSelectFields,
                    new QFilter[]{batchBillStatusFilter, batchDateFilter, attFileFilter}, null, -1);
            List<EffectiveEntityVo> effectiveEntityVos = new ArrayList<>(16);
            // Single rows are parsed first, so the result list holds all single entries before any
            // batch entries.
            parseDataSet(singleDataSet, startDate, endDate, effectiveEntityVos, true);

            parseDataSet(batchDataSet, startDate, endDate, effectiveEntityVos, false);
            LOG.info("SupSignServiceImpl.getSupsign effectiveEntityVos size:{}", effectiveEntityVos.size());
            return effectiveEntityVos;
        }finally {
            if (singleDataSet!=null){
                singleDataSet.close();
            }
            if (batchDataSet!=null){
                batchDataSet.close();
            }
        }
    }

    /**
     * Always returns true once dispatch returns; any failure surfaces only as an exception from
     * the dispatcher.
     */
    @Override
    public boolean signCardValidOpUpdateSupQuotaPool(Set<Long> signCardIds, String opType) {
        AdDispatchTaskParam adDispatchTaskParam = new AdDispatchTaskParam();
        adDispatchTaskParam.setDataIds(signCardIds);
        adDispatchTaskParam.setOpType(opType);
        // The task class is named by string and loaded by the dispatcher, so renaming that class
        // breaks this call without a compile error.
        adDispatchTaskParam.setClassName("kd.wtc.wtpm.business.signcard.job.SignCardOpUpdatePoolTask");
        adDispatchTaskParam.setSync(true);

        BillJobDispatchService.dispatchBillTask(adDispatchTaskParam);
        return true;
    }

    /**
     * Appends one EffectiveEntityVo per surviving row, with start and end both set to the
     * shift-belong date, so each entry covers a single day.
     */
    private void parseDataSet(DataSet dataSet, Date startDate, Date endDate, List<EffectiveEntityVo> resultList, boolean isSingle) {
        if (dataSet == null) {
            return;
        }
        while (dataSet.hasNext()) {
            Row row = dataSet.next();
            // 补卡变更表的已取消分录数据过滤
            if (isSingle && isCancelledChangeEntry(row)) {
                continue;
            }
            String pointtag = row.getString("pointtag");
            Date signDate = row.getDate("signdate");
            // 转换成班次日期
            Date shiftBelongDate = SignCardCommonService.getShiftBelongDate(signDate, pointtag);
            // Rows are dropped when no shift date can be derived or it lies outside the raw
            // startDate and endDate, compared to the millisecond without normalising those bounds.
            if (shiftBelongDate == null || shiftBelongDate.getTime() < startDate.getTime() || shiftBelongDate.getTime() > endDate.getTime()) {
                continue;
            }
            EffectiveEntityVo vo = new EffectiveEntityVo();
            vo.setId(row.getLong("id"));
            vo.setBillno(row.getString("billno"));
            vo.setStartDate(shiftBelongDate);
            vo.setEndDate(shiftBelongDate);
            // Batch rows pass null, which getEntityNumberByApplyType treats as not a change bill.
            Boolean isChange = isSingle ? row.getBoolean("ischange") : null;
            vo.setFormId(getEntityNumberByApplyType(row.getString("applytype"), isChange));
            resultList.add(vo);
        }
    }

    /**
     * True only when both ischange and cancelstatus are Boolean.TRUE; a null in either column
     * counts as false.
     */
    private boolean isCancelledChangeEntry(Row row) {
        Boolean isChange = row.getBoolean("ischange");
        if (!Boolean.TRUE.equals(isChange)) {
            return false;
        }
        Boolean cancelStatus = row.getBoolean("cancelstatus");
        return Boolean.TRUE.equals(cancelStatus);
    }
    /**
     * Maps apply type and change flag to a form id: 0 gives wtpm_supsignself or its change form, 1
     * gives wtpm_supsignpc or its change form, and any other value, including null, gives
     * wtpm_supsignbatch.
     */
    private String getEntityNumberByApplyType(String applyType, Boolean isChange) {
        String entityNumber;
        if ("0".equals(applyType)) {
            entityNumber = Boolean.TRUE.equals(isChange) ? "wtpm_supsignselfchange" : "wtpm_supsignself";
        } else if ("1".equals(applyType)) {
            entityNumber = Boolean.TRUE.equals(isChange) ? "wtpm_supsignpcchange" : "wtpm_supsignpc";
        } else {
            entityNumber = "wtpm_supsignbatch";
        }
        return entityNumber;
    }

    /**
     * Persons with no qualifying bill are absent from the map rather than mapped to false; an
     * empty input list returns an empty map.
     */
    @Override
    public Map<Long, Boolean> personHasSupBill(List<PersonHasBillVo> personHasBillVoList) {
        // 定义返回的map
        Map<Long, Boolean> resultMap = Maps.newHashMapWithExpectedSize(personHasBillVoList.size());
        for (PersonHasBillVo personHasBillVo : personHasBillVoList) {
            Date startDate = personHasBillVo.getStartDate();
            Date endDate = personHasBillVo.getEndDate();
            DataSet singleDataSet=null,batchDataSet=null,union=null;
            try {
                // Same one-day widening as getSupsign, repeated per person with that person's own
                // start and end dates.
                Date sDate = WTCDateUtils.getZeroDate(WTCDateUtils.addDays(startDate, -1));
                Date eDate = WTCDateUtils.getLatestDate(WTCDateUtils.addDays(endDate, 1));
                String algoKey = this.getClass().getName();

                // 单次补卡、考勤组内补卡
                QFilter personFilter = new QFilter("employee.id", QCP.equals, personHasBillVo.getEmployeeId());

                // 审核中的单据
                List<String> auditStatusList = new ArrayList<>(WTCBillConstans.AUDIT_IN_WAY_STATUS);
                // The status list is copied from the shared constant, so the filter never holds a
                // reference to it.
                QFilter singleBillStatusFilter = new QFilter("billstatus", QCP.in, auditStatusList);
                QFilter singleDateFilter = new QFilter("entryentity.signdate", QCP.large_equals, sDate);
                singleDateFilter.and(new QFilter("entryentity.signdate", QCP.less_equals, eDate));

                // Single and batch selects list id, signdate and pointtag in the same order, which
                // the union below depends on.
                String selectFields = "employee.id id,entryentity.signdate signdate,entryentity.pointtag pointtag";
                singleDataSet = QueryServiceHelper.queryDataSet(algoKey, "wtpm_supsignpc", selectFields,
                        new QFilter[]{singleBillStatusFilter, singleDateFilter, personFilter}, null);

                // 审核中的批量补卡
                QFilter attPersonFilter = new QFilter("employee.id", QCP.equals, personHasBillVo.getEmployeeId());
                QFilter batchBillStatusFilter = new QFilter("billid.billstatus", QCP.in, auditStatusList);
                QFilter batchDateFilter = new QFilter("supsigninfo.signdate", QCP.large_equals, sDate);
                batchDateFilter.and(new QFilter("supsigninfo.signdate", QCP.less_equals, eDate));

                String batchSelectFields = "employee.id id,supsigninfo.signdate signdate,supsigninfo.pointtag pointtag";
                batchDataSet = QueryServiceHelper.queryDataSet(algoKey, "wtpm_supsignlist", batchSelectFields,
                        new QFilter[]{batchBillStatusFilter, batchDateFilter, attPersonFilter}, null);

                // The union is a third DataSet and is closed separately in the finally block along
                // with its two sources.
                union = singleDataSet.union(batchDataSet);

                while (union.hasNext()) {
                    Row next = union.next();
                    String pointtag = next.getString("pointtag");
                    Date date = next.getDate("signdate");

                    // 转换成班次日期
                    Date shiftBelongDate = SignCardCommonService.getShiftBelongDate(date, pointtag);
                    if (shiftBelongDate == null || (shiftBelongDate.getTime() < startDate.getTime())
                            || shiftBelongDate.getTime() > endDate.getTime()) {
                        continue;
                    }
                    // The key is the request entry's id, not the employee id; two entries sharing
                    // an id collapse into one key, and repeated hits just overwrite true.
                    resultMap.put(personHasBillVo.getId(), true);
                }
            }finally {
                if (singleDataSet!=null){
                    singleDataSet.close();
                }
                if (batchDataSet!=null){
                    batchDataSet.close();
                }
                if (union!=null){
                    union.close();
                }
            }
        }
        return resultMap;
    }

}
