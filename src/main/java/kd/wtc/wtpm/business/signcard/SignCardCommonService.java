/*
 * Works out the shift day a punch belongs to from its time and point tag; getDetail groups punches
 * by this day.
 */
package kd.wtc.wtpm.business.signcard;

import java.util.Date;

import kd.wtc.wtbs.common.enums.signcard.PointTagEnum;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * 打卡公共服务
 */
public class SignCardCommonService {
	/**
	 * 打卡所属的班次日期：补录上一日的减一天，补录下一日的加一天
	 */
	public static Date getShiftBelongDate(Date signDate, String pointTag) {
		// A null time gives null, which matches no day.
		if (signDate == null) {
			return null;
		}
		// Tags other than the two below, null included, keep the punch on its calendar day. Tagged
		// punches move by one day; for example, 23:00 on the 2nd tagged as next day belongs to the
		// 3rd.
		Date shiftDate = WTCDateUtils.getZeroDate(signDate);
		if (PointTagEnum.MANUAL_PREVIOUS.getCode().equals(pointTag)) {
			return WTCDateUtils.getBeforeDate(shiftDate);
		}
		if (PointTagEnum.MANUAL_NEXT.getCode().equals(pointTag)) {
			return WTCDateUtils.getNextDate(shiftDate);
		}
		return shiftDate;
	}
}
