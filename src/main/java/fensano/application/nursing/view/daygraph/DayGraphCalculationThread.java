/*
 * Computes summaries for one date range on a worker thread and passes them back to the activity
 * that started it. run always computes one total for the whole range. For the DayValue type it
 * also builds a list with one summary per day. onCalculationFinished receives the total, the list
 * and the request id, so the activity can tell results of earlier requests apart.
 */
package fensano.application.nursing.view.daygraph;

import android.text.format.DateUtils;

import fensano.application.nursing.Navigator;
import fensano.application.nursing.SessionListener.SessionType;
import fensano.application.nursing.summary.StatsRegistry;
import fensano.application.nursing.summary.SummaryCalculator;
import fensano.application.nursing.summary.SummationResult;
import fensano.application.nursing.view.daygraph.DayGraphSettings.ValueType;
import fensano.library.utilities.common.AppLogger;
import fensano.library.utilities.common.DateHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DayGraphCalculationThread extends Thread
{
	private final SummaryCalculator calculator;
	private final DayGraphActivity activity;
	private final Date startTime;
	private final Date endTime;
	private final int requestId;
	private DayGraphSettings settings = DayGraphSettings.getInstance();

	/**
	 * Only builds the calculator; the work happens in run, so start must be called.
	 */
	public DayGraphCalculationThread(StatsRegistry registry, Date startTime, Date endTime, DayGraphActivity activity, int requestId)
	{
		AppLogger.logInfo("creating new DayGraphCalculationThread " + DateHelper.formatDebug(startTime) + " - " + DateHelper.formatDebug(endTime));
		this.calculator = new SummaryCalculator(registry);
		this.activity = activity;
		this.startTime = startTime;
		this.endTime = endTime;
		this.requestId = requestId;
	}

	@Override
	public void run()
	{
		// The session type is read when the thread runs, not when it was created.
		SessionType sessionType = Navigator.getInstance().getSessionType();
		long t0 = new Date().getTime();
		AppLogger.logInfo("DayGraphCalculationThread ====> start calculation: " + DateHelper.getInstance().formatDateTime(startTime) + " - "
				+ DateHelper.getInstance().formatDateTime(endTime));

		SummationResult item = calculator.summarize(startTime, this.endTime, sessionType, true);
		List<SummationResult> items = new ArrayList<>();
		// The per-day list is built only for DayValue with both dates set; otherwise it is passed
		// on empty.
		if (settings.getType() == ValueType.DayValue && endTime != null && startTime != null)
		{
			// Whole hours, truncated: a range of 24 h 59 min gives 24 and counts as one day, so
			// the total is reused instead of being summarized again.
			long hours = (endTime.getTime() - startTime.getTime()) / DateUtils.HOUR_IN_MILLIS;

			if (hours <= 24)
				items.add(item);
			else
			{
				Calendar cal = Calendar.getInstance();
				cal.setTime(startTime);
				Date start = startTime;
				// Each slice ends at startOfNextDay of the current point, clipped to endTime, and
				// the next slice starts there. If that is the next midnight, 10:00 on day 1 to
				// 08:00 on day 3 gives 10:00 to midnight, all of day 2, and midnight to 08:00.
				while (cal.getTime().before(endTime))
				{
					cal.setTime(DateHelper.getInstance().startOfNextDay(cal.getTime()));
					Date end = cal.getTime();
					if (end.after(endTime))
						end = endTime;

					AppLogger.logInfo("DayGraphCalculationThread ====> start single calculation: " + DateHelper.formatDebug(start) + " - "
							+ DateHelper.formatDebug(end));
					items.add(calculator.summarize(start, end, sessionType, true));
					start = end;
				}
			}
		}
		long t1 = new Date().getTime();

		// Elapsed whole seconds, used only for the log.
		long diff = ((t1 - t0) / DateUtils.SECOND_IN_MILLIS);
		AppLogger.logInfo("DayGraphCalculationThread ====> Calculation finished after: " + DateHelper.formatDurationSecondsOpt(diff, true, true));
		// Called on this worker thread; the activity itself moves the work to the UI thread.
		activity.onCalculationFinished(activity, item, items, requestId);
	}
}
