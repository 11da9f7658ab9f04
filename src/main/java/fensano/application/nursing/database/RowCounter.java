package fensano.application.nursing.database;

import fensano.application.nursing.data.DatabaseRegistry;
import fensano.library.utilities.common.DateHelper;

import java.util.Calendar;
import java.util.Date;

/**
 * Builds the WHERE conditions the interval tables (StartTime, EndTime, ConnectionRef) are listed
 * with, and counts the rows of a table.
 */
public class RowCounter {

	/**
	 * Entries that end within the last 24 hours.
	 */
	public String defaultClause() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_YEAR, -1);
		return "EndTime > " + calendar.getTime().getTime();
	}

	/**
	 * Entries of one group (composite).
	 */
	public String keyClause(long groupKey) {
		return "ConnectionRef = " + groupKey;
	}

	/**
	 * Entries that overlap the calendar day of the given date: ending after the last millisecond
	 * of the day before and starting before the midnight that ends the day.
	 */
	public String dateClause(Date day) {
		long timeAfter = DateHelper.getInstance().startOfDay(day).getTime() - 1;
		long timeBefore = DateHelper.getInstance().startOfNextDay(day).getTime();
		return "EndTime > " + timeAfter + " AND StartTime < " + timeBefore;
	}

	public static int countRows(String table) {
		QueryCursor cursor = DatabaseRegistry.getInstance().getSqlDatabase().queryWithoutArgs("SELECT count(*) AS Count FROM " + table);
		return cursor.moveToNext() ? cursor.getInt("Count") : 0;
	}
}
