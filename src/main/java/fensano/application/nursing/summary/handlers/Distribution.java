package fensano.application.nursing.summary.handlers;

import android.util.SparseArray;

import fensano.application.nursing.model.Entry;
import fensano.library.utilities.common.AppLogger;
import fensano.library.utilities.common.ExceptionFormatter;

import java.util.Calendar;

/**
 * Helper class to calculate the distribution on a 15-minute resolution.<br>
 * 
 */
public class Distribution {	
	/** Debug outputs. */
	private static boolean debug = false;
	
	/**
	 * Creates a distribution (15 minute interval) for an entry. 
	 * 
	 * @param entry The entry to distribute.
	 * @return A map with the distribution values.
	 */
	public static SparseArray<Double> distribute(Entry entry) {
		// Spreads an entry's minutes into slots keyed hour*4 + quarter, 96 slots per day. Only the
		// hour of day is read, not the date.
		if (debug) {
			AppLogger.logError("----> DistributionHandler: addEntry: " + entry.getKind());
		}

		// Get start and end hours for the entry
		Calendar start = Calendar.getInstance();
		start.setTime(entry.getStartTime());
		int startHour = start.get(Calendar.HOUR_OF_DAY);
		
		Calendar end = Calendar.getInstance();
		// An entry with no end, or with a zero length, is treated as lasting one minute so that it
		// still fills a slot.
		if (entry.getEndTime() == null || entry.getEndTime().equals(entry.getStartTime())) {
			end.setTime(entry.getStartTime());
			end.add(Calendar.MINUTE, 1);
		} else {
			end.setTime(entry.getEndTime());
		}		
		int endHour = end.get(Calendar.HOUR_OF_DAY);
		if (endHour < startHour) {
			// Runs past midnight, so the hours after it are counted on from 24.
			endHour += 24;
		}

		SparseArray<Double> result = new SparseArray<Double>();
		// Every hour from the start hour to the end hour is visited, and addHour clips the minutes
		// within each one.
		for (int i = startHour; i <= endHour; i++) {
			addHour(result, start, end, i);
		}

		return result;
	}

	/**
	 * Adds the minutes of an entry that fall into one hour to the quarter-hour slots.<br>
	 * 
	 * @param result The full result to add the values to.
	 * @param eventStart Start date of the entry.
	 * @param eventEnd End date of the entry.
	 * @param hour The hour to add values to.
	 */
	private static void addHour(SparseArray<Double> result, Calendar eventStart, 
			Calendar eventEnd, int hour) {
		int startMinute = 0;
		int endMinute = 0;

		// Later hours start at minute 0, and the start hour starts at its own minute. Hours
		// outside the entry are skipped.
		if (eventStart.get(Calendar.HOUR_OF_DAY) < hour) {
			startMinute = 0;
		} else if (eventStart.get(Calendar.HOUR_OF_DAY) == hour) {
			startMinute = eventStart.get(Calendar.MINUTE);
		} else {
			return;
		}

		// Hours before the end hour run to minute 60, which the last quarter reads as 60 - 45 = 15
		// minutes.
		int endHourOfDay = eventEnd.get(Calendar.HOUR_OF_DAY);
		if (endHourOfDay < eventStart.get(Calendar.HOUR_OF_DAY)) {
			endHourOfDay += 24;
		}
		if (endHourOfDay > hour) {
			endMinute = 60;
		} else if (endHourOfDay == hour) {
			endMinute = eventEnd.get(Calendar.MINUTE);
		} else {
			return;
		}

		// Fix duration of 0 in same hour.
		if (startMinute == endMinute) {
			if (eventStart.get(Calendar.HOUR_OF_DAY) != hour) {
				// The entry ended exactly at the start of this hour.
				return;
			}
			// A moment in the beginning our end of  the hour.
			if (startMinute == 0) {
				// A zero-length moment at minute 0 becomes minute 0 to 1.
				endMinute += 1;
			} else {
				// A zero-length moment at any other minute becomes one minute ending there. For
				// example, at 10:30 quarter 1 gets 1 and quarter 2 gets 0.
				startMinute -= 1;
			}
		}

		// Hours after midnight map back to the slots of the day.
		hour = hour % 24;

		if (debug) {
			AppLogger.logError("--> startMinute=" + startMinute + ", endMinute=" + endMinute);
		}			

		// Splits the span over the four quarters. For example, 10:05 to 10:40 gives slot 40 10
		// minutes, slot 41 15 minutes and slot 42 10 minutes.
		if (startMinute < 15) {
			if (endMinute < 15) {
				// Start and end same quarter
				addValue(result, slotKey(hour, 0), endMinute - startMinute);
			} else if (endMinute < 30) {
				// Spans two quarters
				addValue(result, slotKey(hour, 0), 15 - startMinute);
				addValue(result, slotKey(hour, 1), endMinute - 15);
			} else if (endMinute < 45) {
				// Spans three quarters
				addValue(result, slotKey(hour, 0), 15 - startMinute);
				addValue(result, slotKey(hour, 1), 15);
				addValue(result, slotKey(hour, 2), endMinute - 30);
			} else {
				// Spans four quarters
				addValue(result, slotKey(hour, 0), 15 - startMinute);
				addValue(result, slotKey(hour, 1), 15);
				addValue(result, slotKey(hour, 2), 15);
				addValue(result, slotKey(hour, 3), endMinute - 45);
			}
		} else if (startMinute < 30) {
			if (endMinute < 30) {
				// Start and end same quarter
				addValue(result, slotKey(hour, 1), endMinute - startMinute);
			} else if (endMinute < 45) {
				// Spans two quarters
				addValue(result, slotKey(hour, 1), 30 - startMinute);
				addValue(result, slotKey(hour, 2), endMinute - 30);
			} else {
				// Spans three quarters
				addValue(result, slotKey(hour, 1), 30 - startMinute);
				addValue(result, slotKey(hour, 2), 15);
				addValue(result, slotKey(hour, 3), endMinute - 45);
			}
		} else if (startMinute < 45) {
			if (endMinute < 45) {
				// Start and end same quarter
				addValue(result, slotKey(hour, 2), endMinute - startMinute);
			} else {
				// Spans two quarters
				addValue(result, slotKey(hour, 2), 45 - startMinute);
				addValue(result, slotKey(hour, 3), endMinute - 45);
			}
		} else {
			// Fast forward and end in the last quarter.
			addValue(result, slotKey(hour, 3), endMinute - startMinute);
		}
	}
	
	/**
	 * Read the current value of the key and add the value to it.<br>
	 * 
	 * @param map The map to modify.
	 * @param key The key to set the value for.
	 * @param value The value to add to the map
	 */
	private static void addValue(SparseArray<Double> map, int key, double value) {		
		double oldValue = map.get(key, 0d);
		
		map.put(key, oldValue + value);
		
		if (debug) {
			AppLogger.logError("--> add " + ExceptionFormatter.formatGridCell(key) + ": value:" + value + ", oldValue:" + oldValue);
		}
	}
		
	/**
	 * Calculate the key for an hour and a quarter.<br>
	 * 
	 * @param hour The hour of day.
	 * @param quarter The quarter in that hour.
	 * @return The calculated key.
	 */
	private static int slotKey(int hour, int quarter) {
		// Hour 13, quarter 2 gives 13*4 + 2 = 54.
		return hour * 4 + quarter;
	}

	/**
	 * Distributes the weight over the distribution.<br>
	 * 
	 * @param entry The entry to distribute.
	 * @param value The total value to distribute.
	 * @return The scaled distribution value map.
	 */
	public static SparseArray<Double> distributeScaled(Entry entry, double value) {
		// Fill in the distribution
		SparseArray<Double> result = distribute(entry);

        // Determine the total
        double total = 0;
        // The sum of the minutes over all slots.
        for (int i = 0; i < result.size(); i++) {
        	total += result.get(result.keyAt(i));        	
        }
		
        // An empty total leaves the distribution unscaled
        if (total != 0) {
            // Rescales the slots so that they sum to value. For example, 35 minutes with value 70
            // gives factor 2. A value of 0 sets every slot to 0.
            double factor = value / total;
            
            for (int i = 0; i < result.size(); i++) {
            	int key = result.keyAt(i);
            	Double oldValue = result.get(key);
            	Double newValue = oldValue * factor;
            	if (debug) {
            		AppLogger.logError("--> setting weight entry: " + ExceptionFormatter.formatGridCell(key) + " newValue=" + newValue + " from oldValue=" + oldValue);
            	}
                result.put(key, newValue);        	
            }
        }

        return result;
	}

}
