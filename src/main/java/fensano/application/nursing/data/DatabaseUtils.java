/*
 * Helpers for storing and reading entry data: a text escape that unescape reverses, and a list of
 * the distinct calendar days a profile's entries touch, built from one query on the shared
 * SqlDatabase.
 */
package fensano.application.nursing.data;

import fensano.application.nursing.database.QueryCursor;
import fensano.application.nursing.database.SqlDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DatabaseUtils {

	/**
	 * Taken from the shared registry when this class is first loaded.
	 */
	private final static SqlDatabase database = DatabaseRegistry.getInstance().getSqlDatabase();

	// Replaces line breaks and quotes with placeholder sequences before storing
	public static String escape(String source) {
		if (source == null) {
			return null;
		}
		String result = source;
		result = result.replace("\n", "\\n");
		result = result.replace("\r", "\\r");
		result = result.replace("\"", "++*##");
		result = result.replace("'", "##*++");
		return result;
	}

	/**
	 * Reverses escape: a stored backslash followed by n becomes a line break again, and ++*##
	 * becomes a double quote.
	 */
	public static String unescape(String source) {
		if (source == null) {
			return null;
		}
		String result = source;
		result = result.replace("\\r", "\r");
		result = result.replace("\\n", "\n");
		result = result.replace("++*##", "\"");
		result = result.replace("##*++", "'");
		return result;
	}

	/**
	 * Truncates the date to midnight in the calendar's time zone and adds it to the set, which
	 * drops duplicates; the passed calendar is overwritten, so one instance can be reused across
	 * calls.
	 */
	public static void addMidnight (Calendar calendar, Set<Date> list, Date date) {
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		list.add(calendar.getTime());
	}

	// Distinct days touched by the profile's entries, newest first
	public static List<Date> getSortedTimes(long profileId, String tableName) {
		Set<Date> existing = new HashSet<>();
		Calendar calendar = Calendar.getInstance();
		String sql = "Select StartTime, EndTime FROM " + tableName +
				" WHERE ProfileRef = " + profileId + " ORDER BY StartTime ASC";
		QueryCursor cursor = database.queryWithoutArgs(sql);
		// Both ends of each row count, so an entry from 23:30 to 01:10 the next day adds two days,
		// while ten entries within one day add only one.
		while (cursor.moveToNext()) {
			long start = cursor.getLong("StartTime");
			addMidnight(calendar, existing, new Date(start));
			long end = cursor.getLong("EndTime");
			addMidnight(calendar, existing, new Date(end));
		}
		List<Date> list = new ArrayList<>(existing);
		Collections.sort(list, new Comparator<Date>() {

			@Override
			public int compare(Date time1, Date time2) {
				return compareDescending(time1, time2);
			}

			public int compareDescending(Date time1, Date time2) {
				return time1.after(time2) ? -1 : 1;
			}
		});
		return list;
	}
}
