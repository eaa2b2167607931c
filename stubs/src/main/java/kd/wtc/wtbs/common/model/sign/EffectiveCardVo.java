/* Stand-in for the attendance base module's EffectiveCardVo: one effective card of a shift day. */
package kd.wtc.wtbs.common.model.sign;

import java.util.Date;

public class EffectiveCardVo {
	private Date effectiveCardDate;
	private int effectiveCardType;
	private Long sourceId;
	private Date shiftDate;
	private String attCard;
	private Date mustpoint;
	private Long pointDescId;

	public Date getEffectiveCardDate() {
		return effectiveCardDate;
	}

	public void setEffectiveCardDate(Date effectiveCardDate) {
		this.effectiveCardDate = effectiveCardDate;
	}

	public void setEffectiveCardType(int effectiveCardType) {
		this.effectiveCardType = effectiveCardType;
	}

	public void setSourceId(Long sourceId) {
		this.sourceId = sourceId;
	}

	public Date getShiftDate() {
		return shiftDate;
	}

	public void setShiftDate(Date shiftDate) {
		this.shiftDate = shiftDate;
	}

	public void setAttCard(String attCard) {
		this.attCard = attCard;
	}

	public void setMustpoint(Date mustpoint) {
		this.mustpoint = mustpoint;
	}

	public void setPointDescId(Long pointDescId) {
		this.pointDescId = pointDescId;
	}
}
