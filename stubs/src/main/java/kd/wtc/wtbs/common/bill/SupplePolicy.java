/* Stand-in for the attendance base module's SupplePolicy: the content of a supplement policy. */
package kd.wtc.wtbs.common.bill;

public class SupplePolicy {
	private String policyContent;

	public String getPolicyContent() {
		return policyContent;
	}

	public void setPolicyContent(String policyContent) {
		this.policyContent = policyContent;
	}
}
