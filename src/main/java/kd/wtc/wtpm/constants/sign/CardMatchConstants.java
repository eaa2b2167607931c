package kd.wtc.wtpm.constants.sign;

public interface CardMatchConstants {
	/** Inner keys of the request maps. */
	String START_DATE = "startDate";
	String END_DATE = "endDate";
	/** Keys of a day's detail. */
	String SHIFT = "shift";
	String SIGN_CARDS = "signcards";
}
