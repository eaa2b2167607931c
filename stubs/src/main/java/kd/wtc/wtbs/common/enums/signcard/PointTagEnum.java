/* Stand-in for the attendance base module's PointTagEnum: the tags of a card entered for the day before or after. */
package kd.wtc.wtbs.common.enums.signcard;

public enum PointTagEnum {
	MANUAL_PREVIOUS("1"),
	MANUAL_NEXT("2");

	private final String code;

	PointTagEnum(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
