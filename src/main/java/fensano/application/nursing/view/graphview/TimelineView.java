/*
 * Scrollable timeline listing one strip per day, newest at the top, with the hour header and a
 * legend. onDraw walks the visible days, blitting bitmaps from BitmapCache; days not cached yet
 * are handed to a LinePainterThread, and onDraw polls for them within a two-second budget before
 * showing a calculating message and redrawing later. Session, profile and size changes stop the
 * thread and clear the cache through stopDrawing, then reload records and redraw. Touch drags
 * pause the thread and shift scrollX and scrollY within their limits.
 */
package fensano.application.nursing.view.graphview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import fensano.application.nursing.R;
import fensano.application.nursing.Navigator;
import fensano.application.nursing.SessionListener;
import fensano.application.nursing.model.EntryListener;
import fensano.library.utilities.common.AppLogger;
import fensano.library.utilities.common.DateHelper;

import java.util.Calendar;
import java.util.Date;

public class TimelineView extends BaseGraphView implements SessionListener, EntryListener {

	private int scrollY = 0;
	private int scrollX = 0;
	private int maxScrollX = 0;
	private Boolean dragging = false;
	private float lastTouchY = 0;
	private float lastTouchX = 0;
	private int numberDays = 0;

	private LinePainterThread loader = null;
	private boolean needsReload = false;

	private int rowCount = -1;
	private int barHeight = 12;
	private int labelHeight = 15;
	private int width = -1;

	public TimelineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScale(context.getResources().getDisplayMetrics().density);
	}

	public TimelineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScale(context.getResources().getDisplayMetrics().density);
	}

	public TimelineView(Context context) {
		super(context);
		setScale(context.getResources().getDisplayMetrics().density);
	}

	public int getNumberDays() {
		return numberDays;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		this.dataStore.addObserver(this);
		Navigator.getInstance().addSessionListener(this);
		onSessionChanged(Change.ProfileUpdated);
		// Makes the next onDraw stop any old thread and clear the cache when the width changed.
		needsReload = true;
	}

	@Override
	protected void onDetachedFromWindow() {
		dataStore.removeObserver(this);
		Navigator.getInstance().removeSessionListener(this);
		headlinePainter = null;
		stopDrawing(false);
		super.onDetachedFromWindow();
	}

	/**
	 * The thread is terminated and joined before the cache is cleared, so no rendering thread is
	 * running during the clear; dataOnly true clears the cache, while false clears it only when
	 * the width changed.
	 */
	private void stopDrawing(boolean dataOnly) {
		if (loader != null) {
			loader.terminate();
			try {
				loader.join();
			} catch (InterruptedException e) {
				AppLogger.reportError("GraphView", "Error: could not join thread");
				AppLogger.reportError("GraphView", e.getStackTrace().toString());
			}
			loader = null;
		}
		BitmapCache.getInstance().clearIfChanged(width, dataOnly);
	}

	@Override
	public void onSessionChanged(Change type) {
		// A null headlinePainter means nothing has been drawn yet, so there is no thread or cache
		// to reset.
		if (headlinePainter != null) {
			AppLogger.logMessage("reset cache: " + type);
			stopDrawing(true);
		}
		this.profileId = Navigator.getInstance().getActiveProfileId();
		refresh();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Down and up events are handled only while a loader exists; the loader is paused for the
		// drag and resumed on release. Returning true keeps the move events coming.
		if (loader != null && event.getAction() == MotionEvent.ACTION_DOWN) {
			lastTouchX = event.getX();
			lastTouchY = event.getY();
			dragging = true;
			loader.pause();
		} else if (loader != null && event.getAction() == MotionEvent.ACTION_UP) {
			dragging = false;
			loader.resumeRendering();
		} else if (dragging) {
			scrollY += (int) (lastTouchY - event.getY());
			scrollY = Math.max(0, scrollY);
			// scrollY is kept between 0 and one line per day of data, scrollX between 0 and
			// maxScrollX.
			scrollY = Math.min(lineHeight * numberDays, scrollY);
			scrollX += (int) (lastTouchX - event.getX());
			scrollX = Math.max(0, scrollX);
			scrollX = Math.min(maxScrollX, scrollX);
			lastTouchY = event.getY();
			lastTouchX = event.getX();
			this.invalidate();
		}
		return true;
	}

	@Override
	public void onSessionChanged(SessionType type) {
		this.stopDrawing(true);
		this.scrollY = 0;
		this.scrollX = 0;
		refresh();
	}

	private void refresh() {
		super.loadRecords(Navigator.getInstance().getSessionType());
		if (firstEntry != null && lastEntry != null)
			numberDays = DateHelper.getInstance().daysBetween(firstEntry.getStartTime(), lastEntry.getEndTime());
		this.invalidate();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		long start = new Date().getTime();

		if (width < 0)
			width = getWidth();

		if (needsReload) {
			stopDrawing(false);
			needsReload = false;
		}

		if (hasData(canvas)) {
			long left = scrollX * -1;
			createPainters(width, left);
			drawGrid(canvas);

			Boolean complete = true;
			Calendar cal = Calendar.getInstance();
			Date firstDate = DateHelper.getInstance().startOfDay(firstEntry.getStartTime());
			// Finds the first visible day and its offset: with lineHeight 40 and scrollY 100, 2.5
			// − 0.5 rounds to 2, diff is 20, so drawing starts two days before the last entry's
			// day, 20 pixels above headlineHeight.
			double numPadding = scrollY / (double) lineHeight - 0.5;
			numPadding = Math.round(numPadding);
			long diff = scrollY - (lineHeight * (long) numPadding);
			int top = (int) (headlineHeight - diff);
			Date toCalculate = null;

			if (lastEntry != null) {
				cal.setTime(DateHelper.getInstance().startOfDay(lastEntry.getEndTime()));
				cal.add(Calendar.DAY_OF_YEAR, (int) (numPadding * -1));

				// draw one line per day, newest first, until the view is full or the time budget is used up
				while (top <= getHeight() - legendHeight) {
					// Stops after 2000 ms and marks the view incomplete so a later draw continues.
					if (new Date().getTime() - start > 2000) {
						complete = false;
						break;
					}

					if (cal.getTime().before(firstDate)) {
						complete = true;
						break;
					}

					if (toCalculate == null)
						toCalculate = cal.getTime();

					// The thread is created on the first visible day, configured with the header's
					// label width and hour positions so the strips line up with it.
					if (loader == null) {
						loader = new LinePainterThread(context, headlinePainter);
						loader.configure(lineGraph.getLabelWidth(), lineGraph.getXPositions());
						loader.requestDate(toCalculate);
						loader.start();
					}

					Date date = cal.getTime();
					Boolean processed = headlinePainter.drawCached(canvas, top, left, date);

					// onDraw waits here, polling every 500 ms, until this day is cached or the
					// budget is used up; then the view draws again later.
					if (loader != null && !processed) {
						loader.addDate(date);
						while (!processed && new Date().getTime() - start <= 2000) {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
							}
							processed = headlinePainter.drawCached(canvas, top, left, date);
						}
						if (!processed) {
							complete = false;
							break;
						}
					}

					cal.add(Calendar.DAY_OF_YEAR, -1);
					top += lineHeight;
				}
			}

			// An incomplete pass shows the calculating message below the last drawn line and
			// redraws in 500 ms.
			if (!complete) {
				Resources res = context.getResources();
				int textSize = (int) (14 * scale);
				paint.setTextSize(textSize);
				paint.setTextSkewX(-0.25f);
				paint.setColor(context.getResources().getColor(R.color.TextColor_Primary_Light));
				canvas.drawText(res.getString(R.string.label_graph_calculating_data_1), headlinePainter.scale * 2, top + textSize, paint);
				canvas.drawText(res.getString(R.string.label_graph_calculating_data_2), headlinePainter.scale * 2, top + (textSize * 2), paint);
				postInvalidateDelayed(500);
			}

			lineGraph.draw(canvas);

			// The first visible day is requested again at the end of the pass.
			if (loader != null && toCalculate != null) {
				loader.requestDate(toCalculate);
			}
		}
	}

	private void drawGrid(Canvas canvas) {
		if (legendPainter == null)
			legendPainter = new LegendPainter(context, legendHeight, getWidth());

		SessionType type = Navigator.getInstance().getSessionType();
		int padding = 10;
		int barHeight = 3;
		int longLabelWidth = 30;
		int sectionWidth = 5;
		int textSize = 20;
		int rows = 1;

		// measure the legend on a scratch canvas to decide how many rows it needs
		int width = legendPainter.drawLegend(new Canvas(), longLabelWidth, type, Navigator.getInstance().getActiveProfileId(), scale, padding, barHeight, rows,
				sectionWidth, textSize);

		if (width > getWidth()) {
			if (type == SessionType.All)
				rows = 3;
			else
				rows = 2;
		}
		if (this.rowCount != rows) {
			this.rowCount = rows;
			// Uses the fields barHeight 12 and labelHeight 15: at scale 2 with 2 rows this gives
			// 12 × 2 × 2 + 15 × 2 = 78.
			this.legendHeight = (int) (this.barHeight * scale * this.rowCount + this.labelHeight * scale);
		}

		legendPainter.drawLegend(canvas, (int) (getHeight() - legendHeight + (padding * scale)), Navigator.getInstance().getSessionType(), -1,
				scale, padding, barHeight, rowCount, sectionWidth, textSize);
	}

	public void setPageWidth(int width, int numPages) {
		if (width > 0) {
			this.width = width;
			// Allows scrolling across all pages but the first: width 1200 over 3 pages gives 400 ×
			// 2 = 800.
			this.maxScrollX = (width / numPages) * (numPages - 1);
			this.scrollX = 0;
			this.needsReload = true;
			this.invalidate();
		}
	}
}
