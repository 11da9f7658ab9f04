/*
 * Computes an age between a birth date and now as total days, as weeks plus days, and as months
 * plus weeks plus days. calculatePeriod fills an AgeInterval, and the three formatters read its
 * fields and render them with PluralForms. formatAge chooses among them from the Key_AgeFormat
 * setting and uses short labels.
 */
package fensano.library.utilities.common;

import java.util.Calendar;
import java.util.Date;

import fensano.application.nursing.layout.PluralForms;
import fensano.application.nursing.navigation.options.Settings2;

public class PeriodFormatter {
	
	private static String separator = ", ";

	/**
	 * Settings singleton taken at construction and read on every formatAge call.
	 */
	Settings2 options = null;
	
	public PeriodFormatter() {
		options = Settings2.getInstance();
	}

	public String formatDays(AgeInterval interval, boolean shortLabels) {
		return PluralForms.formatDays(interval.totalDays, shortLabels);
	}
	
	/**
	 * Weeks and leftover days are joined by the separator only when both are present; zero weeks
	 * and zero days give an empty string.
	 */
	public String formatWeeks(AgeInterval interval, boolean shortLabels) {
		
		String result = "";
		if (interval.weeks > 0) {
			result += PluralForms.formatWeeks(interval.weeks, shortLabels);
			if (interval.weekDays > 0) result += separator;
		}

		if (interval.weekDays > 0) {
			result += PluralForms.formatDays(interval.weekDays, shortLabels);
		}
		
		return result;
	}
	
	/**
	 * Each part is skipped when zero, and a separator follows a part only if a later part exists,
	 * so 2 months and 3 days gives two parts with one separator.
	 */
	public String formatMonths(AgeInterval interval, boolean shortLabels) {
		
		String outPeriod = "";
		
		if (interval.months > 0) {
			outPeriod += PluralForms.formatMonths(interval.months, shortLabels);
			if (interval.monthWeeks > 0 || interval.monthDays > 0) outPeriod += separator;
		}
		
		if (interval.monthWeeks > 0) {
			outPeriod += PluralForms.formatWeeks(interval.monthWeeks, shortLabels);
			if (interval.monthDays > 0) outPeriod += separator;
		}

		if (interval.monthDays > 0) {
			outPeriod += PluralForms.formatDays(interval.monthDays, shortLabels);
		}
		
		return outPeriod;
	}
	
	/**
	 * Both dates are moved to local midnight and the gap is rounded to whole days, so a one-hour
	 * daylight-saving shift does not change the count.
	 */
	public AgeInterval calculatePeriod(Date birthDate, Date nowDate) {

		AgeInterval interval = new AgeInterval();

		// Calculate whole weeks / weekdays
		
		Calendar now = Calendar.getInstance();
		now.setTime(nowDate);
		now.set(Calendar.MILLISECOND, 0);
		now.set(Calendar.SECOND, 0);
		now.set(Calendar.MINUTE, 0);
		now.set(Calendar.HOUR_OF_DAY, 0);
		long nowMilis = now.getTime().getTime();

		Calendar birth = Calendar.getInstance();
		birth.setTime(birthDate);
		birth.set(Calendar.MILLISECOND, 0);
		birth.set(Calendar.SECOND, 0);
		birth.set(Calendar.MINUTE, 0);
		birth.set(Calendar.HOUR_OF_DAY, 0);
		long birthMilis = birth.getTime().getTime();
		
		double durationSecs = (nowMilis - birthMilis) / 1000.0;
		double durationMins = durationSecs / 60.0;
		double durationHrs = durationMins / 60.0;
		double durationDays = durationHrs / 24.0;

		long days = Math.round(durationDays);
		interval.totalDays = (int)days;
		
		// Subtracting 0.5 before rounding floors non-negative values: 17 days gives 1.93, so 2
		// weeks and 3 days; 14 days gives 1.5, which Math.round takes up to 2.
		interval.weeks = (int)Math.round(days / 7.0 - 0.5);
		interval.weekDays = (int)days - (interval.weeks * 7);
		
		// Calculate whole months (first section)
		
		int dif_m = (now.get(Calendar.YEAR) - birth.get(Calendar.YEAR))*12 + now.get(Calendar.MONTH) - birth.get(Calendar.MONTH);
		int dif_a = 0;
		
		// If this month's day has not yet reached the birth day, the last month is incomplete, so
		// one month is dropped and the anchor moves to the previous month.
		if (now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) {
			dif_m--;
			dif_a = -1;
		}
		
		// Calculate whole weeks / weekdays (second section)
	
		int nowDay = birth.get(Calendar.DAY_OF_MONTH);
		
		// The day is set to 1 before year and month change so a day like 31 cannot roll into the
		// next month, and the lenient calendar turns a month of -1 into the previous year's last
		// month. The birth day is then clamped to the target month's length: birth on day 31 and
		// now on day 15 after a 28-day month anchors on day 28, 15 days back, giving 2 weeks and 1
		// day.
		birth.set(Calendar.DAY_OF_MONTH, 1);
		birth.set(Calendar.YEAR, now.get(Calendar.YEAR));
		birth.set(Calendar.MONTH, now.get(Calendar.MONTH) + dif_a);
		birth.set(Calendar.DAY_OF_MONTH, Math.min(birth.getActualMaximum(Calendar.DATE), nowDay));
		
		durationSecs = (now.getTime().getTime() - birth.getTime().getTime()) / 1000.0;
		durationMins = durationSecs / 60.0;
		durationHrs = durationMins / 60.0;
		durationDays = durationHrs / 24.0;
		
		days = Math.round(durationDays);
		
		// Fill structure
		
		int weeks = (int)Math.round(days / 7.0 - 0.5);
		
		interval.months = dif_m;
		interval.monthWeeks = weeks;
		interval.monthDays = (int)days - (weeks * 7);
		
		return interval;
	}
	
	private String formatAgeDefault(Date birthDate, Date nowDate, boolean shortLabels) {
		
		int unit = options.getInt("Key_AgeFormat");
		return formatAgeWithStyle(birthDate, nowDate, unit, shortLabels);
	}
	
	private String formatAgeWithStyle(Date birthDate, Date nowDate, int unit, boolean shortLabels) {
		AgeInterval interval = calculatePeriod(birthDate, nowDate);
		
		// Zero or negative ages give an empty string.
		if (interval.weeks <= 0 && interval.months <= 0 && interval.totalDays <= 0) {
			return "";
		}
		
		String result;
		
		if (unit == Settings2.AgeFormatNone) {
			result = formatDays(interval, shortLabels);
		}
		else if (unit == Settings2.AgeFormatDays) {
			result = formatWeeks(interval, shortLabels);
		}
		else if (unit == Settings2.AgeFormatMonths) {
			result = formatMonths(interval, shortLabels);
		}
		else {
			if (interval.weeks > 0 || interval.months > 0) {
				if (interval.months > 0) {
					result = formatMonths(interval, shortLabels);
				}
				else {
					result = formatWeeks(interval, shortLabels);
				}
			}
			else {
				result = formatDays(interval, shortLabels);
			}
		}
		
		return result;
	}

	public String formatAge(Date birthDate, Date nowDate) {
		return formatAgeDefault(birthDate, nowDate, true);
	}
	
}
