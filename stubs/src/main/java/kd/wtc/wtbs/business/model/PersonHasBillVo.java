/* Stand-in for the attendance base module's PersonHasBillVo: a person and a range to look for bills in. */
package kd.wtc.wtbs.business.model;

import java.util.Date;

public class PersonHasBillVo {
	private Long id;
	private Long employeeId;
	private Date startDate;
	private Date endDate;

	public Long getId() {
		return id;
	}

	public Long getEmployeeId() {
		return employeeId;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}
}
