/* Stand-in for the attendance base module's TakeCardRule: how many minutes before and after a card point a card counts. */
package kd.wtc.wtbs.common.model.sign;

public class TakeCardRule {
	private int beforeMinutes;
	private int afterMinutes;

	public TakeCardRule(int beforeMinutes, int afterMinutes) {
		this.beforeMinutes = beforeMinutes;
		this.afterMinutes = afterMinutes;
	}

	public int getBeforeMinutes() {
		return beforeMinutes;
	}

	public int getAfterMinutes() {
		return afterMinutes;
	}
}
