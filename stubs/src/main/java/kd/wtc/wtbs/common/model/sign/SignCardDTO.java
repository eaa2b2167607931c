/* Stand-in for the attendance base module's SignCardDTO: one clock-in of an attendance-file bo. */
package kd.wtc.wtbs.common.model.sign;

import java.util.Date;

public class SignCardDTO {
	private Long id;
	private Long attFileBoId;
	private Date signPoint;
	private String pointTag;

	public SignCardDTO(Long id, Long attFileBoId, Date signPoint, String pointTag) {
		this.id = id;
		this.attFileBoId = attFileBoId;
		this.signPoint = signPoint;
		this.pointTag = pointTag;
	}

	public Long getId() {
		return id;
	}

	public Long getAttFileBoId() {
		return attFileBoId;
	}

	public Date getSignPoint() {
		return signPoint;
	}

	public String getPointTag() {
		return pointTag;
	}
}
