/*
 * Formats, parses and compares dates and durations through a lazily created singleton that holds
 * shared SimpleDateFormat patterns and localized hour, minute and second labels. The labels are
 * loaded when the instance is built and again whenever loadLabels is called. The static duration
 * formatters read those labels, so getInstance must have run before they produce labeled text.
 * Locale-aware date and time text comes from the platform formats for the app context. Fixed
 * patterns serve import/export parsing, file stamps, day comparison and debug output.
 */
package fensano.library.utilities.common;

import android.text.format.DateFormat;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateHelper {

	private static DateHelper instance = null; 
	
	private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyy");
	private static SimpleDateFormat dateTimeSecondsFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
	private static SimpleDateFormat fileDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
	
	private static SimpleDateFormat hourFormatt = new SimpleDateFormat("HH");
	private static SimpleDateFormat hour12Formatt = new SimpleDateFormat("hh a");
	private static SimpleDateFormat ampmFormatt = new SimpleDateFormat("a");

	private static SimpleDateFormat localFormatDate = new SimpleDateFormat("yyyy-MM-dd");
	private static SimpleDateFormat localFormatTime = new SimpleDateFormat("HH:mm:ss.SSS");
	
	private static SimpleDateFormat dayOfMonthFormat = new SimpleDateFormat("d");
	
	/**
	 * Localized unit labels appended by formatDurationSecondsFull; they stay empty strings until
	 * loadLabels runs from the constructor.
	 */
	private static String minText = "";
	private static String hourText = "";
	private static String secText = "";
	
	public static DateHelper getInstance() {
		if (instance == null) {
			instance = new DateHelper();
		}
		return instance;
	}
	
	private DateHelper() {
		loadLabels();
	}

	/**
	 * Re-reads the three labels from app resources into the static fields that every duration
	 * formatter shares.
	 */
	public void loadLabels() {
		hourText = MyApplication.getAppContext().getString(R.string.label_options_hour);
		minText = MyApplication.getAppContext().getString(R.string.label_options_min);
		secText = MyApplication.getAppContext().getString(R.string.label_options_seconds_short);
	}
	
	/**
	 * Tells whether the interval from startDate to endDate touches the calendar day of date. It
	 * builds an open window from the last millisecond of the previous day to midnight of the next
	 * day, then requires endDate to be after the window start and startDate to be before the
	 * window end; an interval ending exactly at 00:00 of date's day counts, because that moment is
	 * after 23:59:59.999 the day before.
	 */
	public boolean overlapsDay(Date date, Date startDate, Date endDate) {
    	// date range: 00:00 - 23:59
    	// moment range: given dates
    	
    	// range start: end of the previous day
		Calendar calendar = Calendar.getInstance();
    	calendar.setTime(date);
    	calendar.set(Calendar.HOUR_OF_DAY, 23);
    	calendar.set(Calendar.MINUTE, 59);
    	calendar.set(Calendar.SECOND, 59);
    	calendar.set(Calendar.MILLISECOND, 999);
    	calendar.add(Calendar.DAY_OF_YEAR, -1);
    	Date dateRangeStart = calendar.getTime();

    	// range end: start of the next day
    	calendar.set(Calendar.HOUR_OF_DAY, 0);
    	calendar.set(Calendar.MINUTE, 0);
    	calendar.set(Calendar.SECOND, 0);
    	calendar.set(Calendar.MILLISECOND, 0);
    	calendar.add(Calendar.DAY_OF_YEAR, 2);
    	Date dateRangeEnd = calendar.getTime();
    	
    	// The double negation equals endDate.after(start) && startDate.before(end); an interval
    	// starting exactly at next-day midnight does not overlap.
    	return !(!endDate.after(dateRangeStart) || !startDate.before(dateRangeEnd));
	}
	
	public String formatDate(Date date) {
		return DateFormat.getDateFormat(MyApplication.getAppContext()).format(date);
	}

	public String formatTime(Date date) {
		return DateFormat.getTimeFormat(MyApplication.getAppContext()).format(date);
	}
	
	public String formatDateTime(Date date) {
		// A null date gives the literal text "null" instead of throwing.
		if (date == null) return "null";
		return formatDate(date) + " " + formatTime(date);
	}

	public String formatDateTimeLines(Date date) {
		return 	formatDate(date) + "\n" + formatTime(date);
	}
	
	/**
	 * Parses the dd.MM.yyyy HH:mm:ss form written by formatDateTimeSeconds; on a mismatch it
	 * reports the text and returns null, so callers must check the result.
	 */
	public Date parseImportDate(String text) {
		Date result = null;
		try {
			result = dateTimeSecondsFormat.parse(text);
		} catch (ParseException e) {
			AppLogger.reportError("DateHelper", "Cannot parse date for import/export: " + text);
		}
		return result;
	}
	
	public String formatDateTimeSeconds(Date date) {
		return dateTimeSecondsFormat.format(date);
	}
	
	public String formatFileStamp(Date date) {
		return fileDateFormat.format(date);
	}
	
	/**
	 * Compares day, month and year strings in the default time zone, so 00:00 and 23:59 of one day
	 * match while 23:59 and 00:00 one minute later do not.
	 */
	public boolean isSameDay(Date date1, Date date2) {
    	String str1 = dateFormat.format(date1);
    	String str2 = dateFormat.format(date2);
    	return str1.equals(str2);
	}
	
	/**
	 * Detects a 12-hour locale by checking whether the locale time text contains the AM/PM marker
	 * for this date, then picks "hh a" or "HH"; 15:00 gives "03 PM" in a 12-hour locale and "15"
	 * otherwise.
	 */
	public String formatHour(Date date) {
		String time = formatTime(date);
		boolean isAMPM = time.contains(ampmFormatt.format(date));
		return isAMPM ? hour12Formatt.format(date) : hourFormatt.format(date);
	}
	
	public Date startOfDay(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
	    calendar.set(Calendar.HOUR_OF_DAY, 0);
	    calendar.set(Calendar.MINUTE, 0);
	    calendar.set(Calendar.SECOND, 0);
	    calendar.set(Calendar.MILLISECOND, 0);
	    return calendar.getTime();
	}
	
	/**
	 * The day is added after truncation, so the result is the next local midnight even on a 23- or
	 * 25-hour day.
	 */
	public Date startOfNextDay(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
	    calendar.set(Calendar.HOUR_OF_DAY, 0);
	    calendar.set(Calendar.MINUTE, 0);
	    calendar.set(Calendar.SECOND, 0);
	    calendar.set(Calendar.MILLISECOND, 0);
	    calendar.add(Calendar.DATE, 1);
	    return calendar.getTime();
	}
	
	/**
	 * Drops the millisecond part of both dates before subtracting, so 10:00:00.900 to 10:00:01.100
	 * gives 1 second, whereas secondsBetweenRaw returns 0 for the same pair.
	 */
	public static long secondsBetween(Date start, Date end) {
		Calendar startCalendar = Calendar.getInstance();
		startCalendar.setTime(start);
		startCalendar.set(Calendar.MILLISECOND, 0);
	    
		Calendar endCalendar = Calendar.getInstance();
		endCalendar.setTime(end);
		endCalendar.set(Calendar.MILLISECOND, 0);
	    
		double durationSecs = (endCalendar.getTime().getTime() - startCalendar.getTime().getTime()) / 1000.0;
	    return (long)durationSecs;
	}
	
	/**
	 * Each of these convenience entry points ends in formatDurationSecondsFull; only the Full
	 * variant lets the caller put a space between number and label.
	 */
	public static String formatDuration(Date start, Date end, boolean longLabels, boolean showSeconds) {
		
	    return formatDurationSecondsOpt(secondsBetween(start, end), longLabels, showSeconds);
	}

	public static String formatDurationWithSpace(Date start, Date end, boolean longLabels, boolean showSeconds, boolean withSpace) {
		
	    return formatDurationSecondsFull(secondsBetween(start, end), longLabels, showSeconds, withSpace);
	}
	
	public static String formatDurationSeconds(long durationSecs, boolean longLabels) {
		return formatDurationSecondsOpt(durationSecs, longLabels, true);
	}
	public static String formatDurationSecondsOpt(long durationSecs, boolean longLabels, boolean showSeconds) {
		return formatDurationSecondsFull(durationSecs, longLabels, showSeconds, false);
	}
	/**
	 * Joins hours, minutes and seconds with ", ". Seconds appear only when showSeconds is set and
	 * there are no whole hours, so 3725 seconds gives 1 hour and 2 minutes even with showSeconds
	 * true. Under a minute with showSeconds false gives "< 1" plus the minute label.
	 */
	public static String formatDurationSecondsFull(long durationSecs, boolean longLabels, boolean showSeconds, boolean withSpace) {
	    
		String sp = (withSpace ? " " : "");
		
		String result = "";
		if (durationSecs < 60 && !showSeconds) {
			result = "< 1" + sp + minText;
		}
		else {
			long durationMins = durationSecs / 60;
			long durationHrs = durationMins / 60;
		    // Remainders after whole hours and whole minutes: 3725 s gives 62 min and 1 h, then
		    // Mins 2 and Secs 5.
		    long Mins = durationMins - (durationHrs * 60);
		    long Secs = durationSecs - (durationMins * 60);
		    
		    result = "";
		    if (durationHrs > 0) result += durationHrs + sp + hourText;
		
		    // Minutes are written once hours exist even when they are zero, so 3600 s shows 1
		    // hour, 0 minutes.
		    if (Mins > 0 || !result.isEmpty()) {
		    	if (!result.isEmpty()) {
					result += ", ";
		    	}
		    	// With longLabels, single digits get a leading space as padding, added after any
		    	// ", " separator.
		    	if (Mins < 10 && longLabels) {
		    		result += " " + Mins + sp + minText;
		    	}
		    	else {
					result += Mins + sp + minText;
		    	}
		    }
		    
			// Here the result is empty only when no positive hours or minutes were added, as with
			// a negative duration; it then shows zero minutes.
			if (!showSeconds || durationHrs > 0) {
				if (result.isEmpty()) {
					result = "0" + sp + minText;
				}
			}
			else {
		    	if (!result.isEmpty()) {
					result += ", ";
		    	}
		    	if (Secs < 10 && longLabels) {
		    		result += " " + Secs + sp + secText;
		    	}
		    	else {
					result += Secs + sp + secText;
		    	}
			}
		}

		return result;
	}
	
	/**
	 * Counts calendar days inclusively. Both ends are moved to local midnight and the gap is
	 * rounded to whole days, so a 23- or 25-hour daylight-saving day still counts as one; adding 1
	 * makes the same day give 1 and consecutive days give 2.
	 */
	public int daysBetween(Date start, Date end) {		
		long startMilis = startOfDay(start).getTime();
		long endMilis = startOfDay(end).getTime();
		double durationSecs = (endMilis - startMilis) / 1000.0;
		double durationMins = durationSecs / 60.0;
		double durationHrs = durationMins / 60.0;
		double durationDays = durationHrs / 24.0;
	    return (int)Math.round(durationDays) + 1;
	}

	public String formatDateWithMillis(Date date) {
		if (date == null) return "null";
		return formatDateTimeSeconds(date) + " (" + date.getTime() + ")";
	}
	
	/**
	 * Uses the plain millisecond difference with integer truncation, keeping the milliseconds that
	 * secondsBetween discards.
	 */
	public static long secondsBetweenRaw(Date start, Date end) {
		return (end.getTime() - start.getTime()) / 1000;
	}
	
	/**
	 * Renders UTC with millisecond precision, so timestamp 0 becomes 1970-01-01T00:00:00.000Z. The
	 * GMT zone is set on the two shared formatters on every call.
	 */
	public String formatIsoTimestamp(long timeStamp) {

		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
	    calendar.setTimeInMillis(timeStamp);

	    localFormatDate.setTimeZone(TimeZone.getTimeZone("GMT"));
	    localFormatTime.setTimeZone(TimeZone.getTimeZone("GMT"));
	    return localFormatDate.format(calendar.getTime()) + "T" + localFormatTime.format(calendar.getTime()) + "Z";
	}

	/**
	 * Prints Date.toString followed by the fixed-pattern form; a null date yields just "null".
	 */
	public static String formatDebug(Date date) {
		return "" + date + (date != null ? "(" + dateTimeSecondsFormat.format(date) + ")" : "");
	}

	public String formatDayOfMonth(Date date) {
		return dayOfMonthFormat.format(date);
	}
	
}
