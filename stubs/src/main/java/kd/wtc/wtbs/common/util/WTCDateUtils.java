/* Stand-in for the attendance base module's WTCDateUtils: day arithmetic in the JVM's time zone. */
package kd.wtc.wtbs.common.util;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

public class WTCDateUtils {
	private static LocalDateTime local(Date date) {
		return LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
	}

	private static Date date(LocalDateTime time) {
		return Date.from(time.atZone(ZoneId.systemDefault()).toInstant());
	}

	public static Date getZeroDate(Date date) {
		return date(local(date).toLocalDate().atStartOfDay());
	}

	public static Date getLatestDate(Date date) {
		return date(local(date).toLocalDate().atTime(23, 59, 59));
	}

	public static Date addDays(Date date, int days) {
		return date(local(date).plusDays(days));
	}

	public static Date getBeforeDate(Date date) {
		return addDays(date, -1);
	}

	public static Date getNextDate(Date date) {
		return addDays(date, 1);
	}

	public static long daysBetween(Date startDate, Date endDate) {
		return ChronoUnit.DAYS.between(local(startDate).toLocalDate(), local(endDate).toLocalDate());
	}

	/** Whether the day of date lies from the day of startDate to the day of endDate. */
	public static boolean betweenDay(Date date, Date startDate, Date endDate) {
		LocalDate day = local(date).toLocalDate();
		return !day.isBefore(local(startDate).toLocalDate()) && !day.isAfter(local(endDate).toLocalDate());
	}
}
