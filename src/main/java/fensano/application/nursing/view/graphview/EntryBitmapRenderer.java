/*
 * Renders one day of entries into a bitmap as a horizontal strip: a top line and date label on the
 * left, then coloured bars for feedings, sleep or crying, pumping and events, then dashed hour
 * lines. The session type picks which of these four sections are read from their databases and
 * drawn. Times map to x through dateToX, which spreads the 24 hours over the width to the right of
 * labelWidth. getBitmap and drawCached route through BitmapCache, so a day is rendered once and
 * later only blitted until the cache is cleared.
 */
package fensano.application.nursing.view.graphview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import fensano.application.nursing.SessionListener.SessionType;
import fensano.application.nursing.database.EventDatabase;
import fensano.application.nursing.database.FoodEntryDatabase;
import fensano.application.nursing.database.PumpingDatabase;
import fensano.application.nursing.database.SleepingDatabase;
import fensano.application.nursing.layout.ThemeColors;
import fensano.application.nursing.model.BreastfeedingEntry;
import fensano.application.nursing.model.Entry;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.model.EventEntry;
import fensano.application.nursing.model.FeedingEntry;
import fensano.application.nursing.model.TimedEntry;
import fensano.library.utilities.common.DateHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class EntryBitmapRenderer extends GraphPainter {

	private final int height;
	private final int width;

	public EntryBitmapRenderer(Context context, int width, int height, float scale) {
		super(scale, context);
		this.height = height;
		this.width = width;
	}

	public EntryBitmapRenderer(Context context, EntryBitmapRenderer graph) {
		super(graph, context);
		this.height = graph.height;
		this.width = graph.width;
	}

	/**
	 * Renders only on a cache miss; putting with nearby also prunes cached days outside that list.
	 */
	public Bitmap getBitmap(List<Date> nearby, Date date, int top, List<Integer> xPos, SessionType type, long profileId) {
		Bitmap bitmap = BitmapCache.getInstance().get(date);
		if (bitmap == null) {
			bitmap = drawDay(date, xPos, type, profileId);
			BitmapCache.getInstance().put(nearby, date, bitmap);
		}
		return bitmap;
	}

	/**
	 * Each section sets paint's colour for its bars and resets it to textColor afterwards, so
	 * labels and lines drawn later use the text colour.
	 */
	public Bitmap drawDay(Date date, List<Integer> xPositions, SessionType type, long profileId) {

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		bitmap.eraseColor(Color.TRANSPARENT);
		Canvas canvas = new Canvas(bitmap);

		canvas.drawLine(0, 0, width, 0, paint);
		String dateLabel = " " + DateHelper.getInstance().formatDate(date);
		canvas.drawText(dateLabel, 0, (int) (13 * scale), paint);

		if (type == SessionType.All || type == SessionType.Nursing) {
			List<Entry> entries = FoodEntryDatabase.getInstance().listByDate(profileId, date);
			for (Entry entry : entries) {
				// Breastfeeding entries, and feedings that have an end time, become bars spanning
				// their duration; other feedings are drawn further down as fixed 5-pixel ticks at
				// their start.
				if (entry instanceof BreastfeedingEntry || (entry instanceof FeedingEntry && ((FeedingEntry) entry).getRawEndTime() != null)) {
					TimedEntry timedEntry = (TimedEntry) entry;
					Date start = timedEntry.getStartTime();
					Date end = timedEntry.getEndTime();
					int startX = startX(date, start, labelWidth);
					int endX = endX(date, end, labelWidth);
					// A zero-length span would draw nothing, so it is widened to one pixel.
					if (startX == endX)
						endX++;
					paint.setColor(ThemeColors.getInstance().getTranslucentColor(timedEntry.getKind()));
					drawBar(canvas, startX, endX);
					paint.setColor(textColor);
				} else if (entry instanceof FeedingEntry) {
					int x = dateToX(entry.getStartTime(), labelWidth);
					paint.setColor(ThemeColors.getInstance().getTranslucentColor(entry.getKind()));
					drawBar(canvas, x, x + 5);
					paint.setColor(textColor);
				}
			}
		}

		if (type == SessionType.All || type == SessionType.Sleeping) {
			List<Entry> entries = SleepingDatabase.getInstance().listByDate(profileId, date);
			for (Entry entry : entries) {
				Date start = entry.getStartTime();
				Date end = entry.getEndTime();
				int startX = startX(date, start, labelWidth);
				int endX = endX(date, end, labelWidth);
				if (startX == endX)
					endX++;
				if (entry.getKind() == EntryKind.Sleeping) {
					paint.setColor(ThemeColors.getInstance().getTranslucentColor(entry.getKind()));
					drawBar(canvas, startX, endX);
				} else if (entry.getKind() == EntryKind.Crying) {
					paint.setColor(ThemeColors.getInstance().getTranslucentColor(entry.getKind()));
					drawBar(canvas, startX, endX);
					paint.setColor(textColor);
					drawCryingMarks(canvas, startX, endX);
				}
			}
			paint.setColor(textColor);
		}

		if (type == SessionType.All || type == SessionType.Pumping) {
			List<Entry> entries = PumpingDatabase.getInstance().listByDate(profileId, date);
			drawPumping(date, canvas, entries);
			paint.setColor(textColor);
		}

		if (type == SessionType.All || type == SessionType.Event) {
			List<Entry> entries = EventDatabase.getInstance().listByDate(profileId, date);
			for (Entry entry : entries) {
				// The cast assumes EventDatabase lists only EventEntry objects; any other type
				// would throw ClassCastException.
				EventEntry eventEntry = (EventEntry) entry;
				int x = dateToX(eventEntry.getStartTime(), labelWidth);
				paint.setColor(eventEntry.getType().getColor());
				drawEventBar(canvas, x, x + 5);
				paint.setColor(textColor);
			}
		}

		drawVerticalLines(canvas, paint, 0, height, xPositions);
		canvas.save();
		return bitmap;
	}

	/**
	 * Event bars are 14 scaled pixels tall, taller than the 10-pixel bars from drawBar, so they
	 * stand out.
	 */
	private void drawEventBar(Canvas canvas, int startX, int endX) {
		int padding = (int) (7 * scale);
		int top = height / 2 - padding;
		int bottom = height / 2 + padding;
		canvas.drawRect(startX, top, endX, bottom, paint);
	}

	// pixels covered by both sides are drawn in the "both" colour
	private void drawPumping(Date date, Canvas canvas, List<Entry> entries) {
		// Each list records every pixel column covered by at least one left or one right session;
		// any kind other than Pumping_Left goes to the right list.
		List<Integer> xLeft = new ArrayList<Integer>();
		List<Integer> xRight = new ArrayList<Integer>();
		for (Entry entry : entries) {
			Date start = entry.getStartTime();
			Date end = entry.getEndTime();
			int startX = startX(date, start, labelWidth);
			int endX = endX(date, end, labelWidth);
			if (startX == endX)
				endX++;
			List<Integer> list = entry.getKind() == EntryKind.Pumping_Left ? xLeft : xRight;
			while (startX < endX) {
				list.add(startX++);
			}
		}
		// Colours column by column: a column in both lists gets the Pumping_Both colour, otherwise
		// the colour of the one side that covers it.
		for (int j = 0; j < canvas.getWidth(); j++) {
			if (xLeft.contains(j) && xRight.contains(j)) {
				paint.setColor(ThemeColors.getInstance().getTranslucentColor(EntryKind.Pumping_Both));
				drawBar(canvas, j, j + 1);
			} else if (xLeft.contains(j)) {
				paint.setColor(ThemeColors.getInstance().getTranslucentColor(EntryKind.Pumping_Left));
				drawBar(canvas, j, j + 1);
			} else if (xRight.contains(j)) {
				paint.setColor(ThemeColors.getInstance().getTranslucentColor(EntryKind.Pumping_Right));
				drawBar(canvas, j, j + 1);
			}
		}
	}

	// zigzag line over the crying bar
	private void drawCryingMarks(Canvas canvas, int startX, int endX) {
		// Alternates rising and falling strokes 3 scaled pixels wide between 5 scaled pixels above
		// and below the centre; the last stroke is cut short at endX.
		boolean up = true;
		int padding = (int) (5 * scale);
		int shortLine = (int) (3 * scale);

		while (startX < endX) {
			int newX = Math.min(startX + shortLine, endX);
			if (up)
				canvas.drawLine(startX, height / 2 + padding, newX, height / 2 - padding, paint);
			else
				canvas.drawLine(startX, height / 2 - padding, newX, height / 2 + padding, paint);
			startX = newX;
			up = !up;
		}
	}

	public void drawBar(Canvas canvas, int startX, int endX) {
		int padding = (int) (5 * scale);
		int top = height / 2 - padding;
		int bottom = height / 2 + padding;
		canvas.drawRect(startX, top, endX, bottom, paint);
	}

	/**
	 * When start falls on another day than date, it is clamped to that day's midnight; dateToX
	 * uses only the time within its own day, so any midnight maps to offset, the left edge after
	 * the label.
	 */
	public int startX(Date date, Date start, int offset) {
		int startX = 0;
		if (isSameDay(date, start)) {
			startX = dateToX(start, offset);
		} else {
			Calendar c = Calendar.getInstance();
			c.setTime(start);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			startX = dateToX(c.getTime(), offset);
		}
		return startX;
	}

	/**
	 * Same clamping at the end: a time on another day becomes 23:59:59.999, which maps to about
	 * the right edge.
	 */
	private int endX(Date date, Date end, int offset) {
		int endX = 0;
		if (isSameDay(date, end)) {
			endX = dateToX(end, offset);
		} else {
			Calendar c = Calendar.getInstance();
			c.setTime(end);
			c.set(Calendar.HOUR_OF_DAY, 23);
			c.set(Calendar.MINUTE, 59);
			c.set(Calendar.SECOND, 59);
			c.set(Calendar.MILLISECOND, 999);
			endX = dateToX(c.getTime(), offset);
		}
		return endX;
	}

	/**
	 * Maps the time of day to a pixel: x = offset + seconds since local midnight × (width −
	 * offset) / 86400. For width 1000 and offset 100, 12:00 gives 43200 × 900 / 86400 + 100 = 550.
	 */
	private int dateToX(Date time, int offset) {
		int x = 0;
		Calendar dateCal = Calendar.getInstance();
		dateCal.setTime(time);
		dateCal.set(Calendar.MILLISECOND, 0);
		dateCal.set(Calendar.SECOND, 0);
		dateCal.set(Calendar.HOUR_OF_DAY, 0);
		dateCal.set(Calendar.MINUTE, 0);

		Calendar timeCal = Calendar.getInstance();
		timeCal.setTime(time);

		// correct for a daylight saving change between midnight and the given time
		TimeZone z1 = dateCal.getTimeZone();
		int off1 = z1.getOffset(dateCal.getTime().getTime());
		TimeZone z2 = timeCal.getTimeZone();
		int off2 = z2.getOffset(timeCal.getTime().getTime());
		// On a day when clocks spring forward, fewer real seconds pass before a given wall time;
		// adding the offset difference (3600 s for one hour) moves the point back to its
		// wall-clock position.
		int tzDiff = (off2 - off1) / 1000;

		Date base = dateCal.getTime();
		double widthPerSecond = (width - offset) / (double) (86400);
		if (tzDiff != 0)
			x = (int) (tzDiff * widthPerSecond);
		x += (int) (((time.getTime() - base.getTime()) / 1000) * widthPerSecond) + offset;
		return x;
	}

	private boolean isSameDay(Date date1, Date date2) {
		return DateHelper.getInstance().isSameDay(date1, date2);
	}

	/**
	 * Returns false on a cache miss without drawing, letting the caller ask for the day to be
	 * rendered and try again.
	 */
	public boolean drawCached(Canvas canvas, long top, long left, Date date) {
		Bitmap bitmap = BitmapCache.getInstance().get(date);
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, left, top, paint);
			return true;
		} else
			return false;
	}
}
