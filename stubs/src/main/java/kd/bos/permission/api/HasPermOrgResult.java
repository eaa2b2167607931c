/* Stand-in for the platform's HasPermOrgResult: the orgs a user may see, or all orgs. */
package kd.bos.permission.api;

import java.util.List;

public class HasPermOrgResult {
	private final List<Long> hasPermOrgs;

	/** @param hasPermOrgs the permitted orgs; null for all orgs */
	public HasPermOrgResult(List<Long> hasPermOrgs) {
		this.hasPermOrgs = hasPermOrgs;
	}

	public boolean hasAllOrgPerm() {
		return hasPermOrgs == null;
	}

	public List<Long> getHasPermOrgs() {
		return hasPermOrgs;
	}
}
