package cn.obbevel.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/** Date helpers of the charts and the birthday picker. */
public class DateUtils {

	/** The day before a yyyy-MM-dd day, in the same form. */
	public static String getSpecifiedDayBefore(String day) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(format.parse(day));
		} catch (ParseException e) {
			throw new IllegalArgumentException(day, e);
		}
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		return format.format(calendar.getTime());
	}

	/** The first entries of days, as many as the month (1-12) of that year has. */
	public static String[] getDaysOfMonth(String year, int month, String[] days) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(Integer.parseInt(year.replaceAll("\\D", "")), month - 1, 1);
		return Arrays.copyOf(days, Math.min(days.length, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
	}
}
