/*
 * Caches one rendered bitmap per day in a single shared instance, keyed by DateHelper's start of
 * that day, so any time within a day finds the same entry. Callers build a neighbourhood of days
 * with getNearbyDates and pass it to put, which stores the new bitmap and then drops every cached
 * day outside that neighbourhood. clearIfChanged empties the whole cache when the data changed or
 * the remembered width differs, so bitmaps drawn for another width are not reused.
 */
package fensano.application.nursing.view.graphview;

import android.graphics.Bitmap;

import fensano.library.utilities.common.DateHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class BitmapCache {

	public static int DAYS_AROUND = 100;

	private static BitmapCache instance = null;

	private Map<Date, Bitmap> bitmaps = new HashMap<Date, Bitmap>();
	private int lastKey = -1;

	private BitmapCache() {
	}

	public static BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}
		return instance;
	}

	public synchronized void put(List<Date> nearby, Date date, Bitmap bitmap) {
		Date key = DateHelper.getInstance().startOfDay(date);
		bitmaps.put(key, bitmap);

		// drop every cached day that is not in the given neighbourhood
		if (nearby != null) {
			// Iterates over a copy of the key set, because removing from the map while iterating
			// its own key set throws ConcurrentModificationException.
			for (Date keyDate : new HashSet<Date>(bitmaps.keySet())) {
				if (!nearby.contains(keyDate)) {
					bitmaps.remove(keyDate);
				}
			}
		}
	}

	public synchronized boolean contains(Date date) {
		Date key = DateHelper.getInstance().startOfDay(date);
		return bitmaps.containsKey(key);
	}

	public synchronized Bitmap get(Date date) {
		Date key = DateHelper.getInstance().startOfDay(date);
		return bitmaps.containsKey(key) ? bitmaps.get(key) : null;
	}

	/**
	 * Builds the key day followed by alternating earlier and later days; with DAYS_AROUND at 100
	 * the list holds 201 dates in the order key, key-1, key+1, key-2, key+2 and so on.
	 */
	public List<Date> getNearbyDates(Date date) {
		Date key = DateHelper.getInstance().startOfDay(date);
		List<Date> dates = new ArrayList<Date>();
		dates.add(key);
		Calendar prevCal = Calendar.getInstance();
		prevCal.setTime(key);
		Calendar nextCal = Calendar.getInstance();
		nextCal.setTime(key);
		
		for (int i = 0; i < DAYS_AROUND; i++) {
			prevCal.add(Calendar.DAY_OF_YEAR, -1);
			dates.add(prevCal.getTime());	
			
			nextCal.add(Calendar.DAY_OF_YEAR, 1);
			dates.add(nextCal.getTime());
		}
		return dates;
	}

	public void clearIfChanged(int width, boolean dataOnly) {
		// lastKey holds the width the cache was built for; since it starts at -1, the first call
		// with a real width clears.
		if (dataOnly || this.lastKey != width) {
			this.lastKey = width;
			bitmaps.clear();
		}
	}
	
}
