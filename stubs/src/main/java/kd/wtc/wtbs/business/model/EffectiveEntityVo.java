/* Stand-in for the attendance base module's EffectiveEntityVo: an approved bill entry over a range of days. */
package kd.wtc.wtbs.business.model;

import java.util.Date;

public class EffectiveEntityVo {
	private Long id;
	private String billno;
	private Date startDate;
	private Date endDate;
	private String formId;

	public void setId(Long id) {
		this.id = id;
	}

	public void setBillno(String billno) {
		this.billno = billno;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}
}
