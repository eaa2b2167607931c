/* Stand-in for the attendance base module's MultiCardEntryDTO: the match of one card point of a shift. */
package kd.wtc.wtbs.common.model.sign;

import java.util.Date;

public class MultiCardEntryDTO {
	private final Date mustPoint;
	private final Date effectivePoint;
	private final Long sourceId;
	private final Long pointDescId;

	public MultiCardEntryDTO(Date mustPoint, Date effectivePoint, Long sourceId, Long pointDescId) {
		this.mustPoint = mustPoint;
		this.effectivePoint = effectivePoint;
		this.sourceId = sourceId;
		this.pointDescId = pointDescId;
	}

	public Date getMustPoint() {
		return mustPoint;
	}

	public Date getEffectivePoint() {
		return effectivePoint;
	}

	public Long getSourceId() {
		return sourceId;
	}

	public Long getPointDescId() {
		return pointDescId;
	}
}
