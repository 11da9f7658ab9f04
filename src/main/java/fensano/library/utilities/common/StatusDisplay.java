/*
 * Builds "last …", "pause since …", duration and elapsed-time texts for entries and timers, and
 * puts them into TextViews. Per-category update intervals are read from Settings2 when the
 * singleton is created and again on refreshIntervals. Each text method that takes an entry, kind
 * or running entry first maps its category to an interval with getIntervalFor and returns "" when
 * that interval equals Settings2.UpdateIntervalWeekly. Several of them ask DateHelper for the
 * short form when it equals UpdateIntervalNever. The update methods hide the view for a null entry
 * and otherwise show it with a text size that depends on the text's length.
 */
package fensano.library.utilities.common;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.data.StartObject;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.CompositeEntry;
import fensano.application.nursing.model.Entry;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.model.RunningEntry;
import fensano.application.nursing.navigation.options.Settings2;

import java.util.Date;

public class StatusDisplay
{

	private static StatusDisplay instance = null;

	/**
	 * These cached values go stale after a settings change until refreshIntervals runs.
	 */
	private int foodUpdateInterval = 0;
	private int pumpingUpdateInterval = 0;
	private int sleepingUpdateInterval = 0;

	private StatusDisplay()
	{
		refreshIntervals();
	}

	/**
	 * Synchronized, so concurrent first calls create only one instance; the constructor reads the
	 * settings.
	 */
	public static synchronized StatusDisplay getInstance()
	{
		if (instance == null)
			instance = new StatusDisplay();

		return instance;
	}

	public void refreshIntervals()
	{
		foodUpdateInterval = Settings2.getInstance().getInt("UpdateIntervalFood");
		pumpingUpdateInterval = Settings2.getInstance().getInt("UpdateIntervalPumping");
		sleepingUpdateInterval = Settings2.getInstance().getInt("UpdateIntervalSleeping");
	}

	/**
	 * A null view is a no-op and a null entry hides the view, so getStatusText's null-entry text
	 * is never used here.
	 */
	public void updateView(View whichView, Entry entry, boolean includeSide)
	{
		if (whichView == null)
			return;

		if (entry != null)
		{
			String status = getStatusText(entry, includeSide);

			setViewText(whichView, status);
		}
		else
		{
			whichView.setVisibility(View.GONE);
		}
	}

	/**
	 * Categories other than Food, Pumping and Sleeping return UpdateIntervalWeekly, so every text
	 * method that calls this yields "" for them.
	 */
	private int getIntervalFor(EntryKind kind)
	{
		if (kind.getGroup() == Category.Food)
		{
			return foodUpdateInterval;
		}
		else if (kind.getGroup() == Category.Pumping)
		{
			return pumpingUpdateInterval;
		}

		else if (kind.getGroup() == Category.Sleeping)
		{
			return sleepingUpdateInterval;
		}

		return Settings2.UpdateIntervalWeekly;
	}

	public String getStatusText(Entry entry, boolean includeSide)
	{
		Resources rm = MyApplication.getAppContext().getResources();
		String message = "";

		if (entry == null)
		{
			message = rm.getString(R.string.label_ok_startTimer);
		}
		else
		{
			// A Weekly interval suppresses the text; any other value just enables it, because the
			// short-date flag below is fixed to false.
			int logInterval = getIntervalFor(entry.getKind());
			if (logInterval == Settings2.UpdateIntervalWeekly)
				message = "";
			else
			{
				// The composite entry supplies the time since the group. Looking it up by the
				// entry's key can fail, which gives the error text below.
				CompositeEntry completeEntry = DatabaseRegistry.getInstance().getCompositeDatabase(entry.getKind().getGroup()).getGroup(entry.getKey());

				if (completeEntry != null)
				{
					// Elapsed time is taken from the composite group rather than from the single
					// entry.
					long span = completeEntry.elapsedSecondsNow();

					String labelTemplate = getLastTypeLabel(entry);

					String timeStr = DateHelper.formatDurationSecondsFull(span, true, false, true);

					String side = "";

					if (includeSide)
					{
						side += entry.getKind().getSideLabel();
					}

					// Fills {TimeStr} with the duration and {AddInfo} with the side label, or with
					// "" when includeSide is false.
					message = labelTemplate.replace("{TimeStr}", timeStr).replace("{AddInfo}", side);
				}
				else
				{
					// Shown when no composite group exists for the entry's key in its category
					// database.
					message = rm.getString(R.string.error_contact_developer) + " (ErrorCode: 1)";
				}
			}
		}

		return message;
	}

	public String getPauseText(Entry entry, boolean includeSide)
	{
		Resources rm = MyApplication.getAppContext().getResources();
		String message = "";

		if (entry == null)
		{
			message = "";
		}
		else
		{
			int pumpingInterval = getIntervalFor(entry.getKind());
			if (pumpingInterval == Settings2.UpdateIntervalWeekly)
				message = "";
			else
			{
				long nowDate = new Date().getTime();
				long lastEndDate = entry.getEndTime().getTime();

				// Integer division truncates, e.g. an end time 125,900 ms ago gives 125 seconds; a
				// future end time gives a negative span.
				long span = (nowDate - lastEndDate) / 1000;

				boolean showShortDate = pumpingInterval == Settings2.UpdateIntervalNever;

				String timeStr = DateHelper.formatDurationSecondsFull(span, true, showShortDate, true);

				String side = "";
				if (includeSide)
				{
					side += getTypeLabel(entry);
				}

				String label = rm.getString(R.string.label_pause_since);
				label = label.replace("{Type}", side);
				label = label.replace("{TimeStr}", timeStr);

				// trim drops whitespace left at either end of the text, such as when {Type} is
				// replaced by "" at an edge of the template.
				message = label.trim();
			}
		}

		return message;
	}

	public void updatePauseView(View whichView, Entry entry, boolean includeSide)
	{
		if (whichView == null)
			return;

		if (entry != null)
		{
			String status = getPauseText(entry, includeSide);

			setViewText(whichView, status);
		}
		else
		{
			whichView.setVisibility(View.GONE);
		}
	}

	/**
	 * Food chooses between the feeding and breastfeeding label through isFeeding; Sleeping and
	 * Crying are matched by exact kind, not by category; anything else gives "".
	 */
	private String getTypeLabel(Entry entry)
	{
		Resources rm = MyApplication.getAppContext().getResources();
		String side = "";

		if (entry.getKind().getGroup() == Category.Food)
		{
			side += entry.getKind().isFeeding() ? rm.getString(R.string.label_feeding) : rm.getString(R.string.label_breastfeeding);
		}
		else if (entry.getKind().getGroup() == Category.Pumping)
		{
			side = rm.getString(R.string.label_pumping);
		}
		else if (entry.getKind() == EntryKind.Sleeping)
		{
			side = rm.getString(R.string.label_sleeping);
		}
		else if (entry.getKind() == EntryKind.Crying)
		{
			side = rm.getString(R.string.label_crying);
		}

		return side;
	}

	/**
	 * Returns "" for categories without a template, which then yields an empty status message.
	 */
	private String getLastTypeLabel(Entry entry)
	{
		String labelTemplate = "";
		Resources rm = MyApplication.getAppContext().getResources();

		if (entry.getKind().getGroup() == Category.Food)
		{
			labelTemplate += entry.getKind().isFeeding() ? rm.getString(R.string.label_last_feeding) : rm.getString(R.string.label_last_nursing);
		}
		else if (entry.getKind().getGroup() == Category.Pumping)
		{
			labelTemplate = rm.getString(R.string.label_last_pumping);
		}
		else if (entry.getKind().getGroup() == Category.Sleeping)
		{
			labelTemplate = rm.getString(R.string.label_last_sleeping);
		}
		return labelTemplate;
	}

	private void setViewText(View label, String status)
	{
		// The cast throws ClassCastException for a view that is not a TextView, so the null check
		// only guards against a null view.
		TextView tvStatus = (TextView) label;
		if (tvStatus != null)
		{
			tvStatus.setVisibility(View.VISIBLE);
			// Example: a 45-character text is longer than 40 but not longer than 52, so it gets
			// size 14; longer than 52 gives 13, and 40 or fewer gives 16 (scaled sp units).
			int textSize = 16;
			if (status.length() > 52)
				textSize = 13;
			else if (status.length() > 40)
				textSize = 14;
			tvStatus.setTextSize(textSize);
			tvStatus.setText(status);
		}
	}

	public String getTimerText(StartObject timer)
	{
		return getDurationLabel(timer.getKind(), timer.getDate());
	}

	public String getDurationLabel(EntryKind kind, Date startDate)
	{
		int logInterval = getIntervalFor(kind);
		if (logInterval == Settings2.UpdateIntervalWeekly)
			return "";

		Resources rm = MyApplication.getAppContext().getResources();
		String durationLabel = "";

		boolean showShortDate = logInterval == Settings2.UpdateIntervalNever;

		// Produces "<duration label>: " followed by the span from startDate to now.
		durationLabel += rm.getString(R.string.label_duration) + ": " + DateHelper.formatDurationWithSpace(startDate, new Date(), true, showShortDate, true);

		return durationLabel;
	}

	public String formatElapsed(EntryKind kind, long timeSpanSeconds, boolean showSeconds)
	{
		int logInterval = getIntervalFor(kind);
		if (logInterval == Settings2.UpdateIntervalWeekly)
			return "";

		String timeString = "";

		boolean showShortDate = logInterval == Settings2.UpdateIntervalNever;

		timeString = DateHelper.formatDurationSecondsFull(timeSpanSeconds, true, showShortDate, showSeconds);

		return timeString;
	}

	public String getElapsedText(EntryKind kind, Date startDate, boolean showSeconds)
	{
		Date now = new Date();

		// Milliseconds are truncated to whole seconds; a startDate in the future gives a negative
		// span.
		long timeSpanSeconds = (now.getTime() - startDate.getTime()) / 1000;

		return formatElapsed(kind, timeSpanSeconds, showSeconds);
	}


	public String getSinceText(RunningEntry runningEntry)
	{
		int logInterval = getIntervalFor(runningEntry.getSource().getKind());
		if (logInterval == Settings2.UpdateIntervalWeekly)
			return "";

		String timeString = "";

		boolean showShortDate = logInterval == Settings2.UpdateIntervalNever;

		// Seconds are left out, unlike in getStatusText and getPauseText.
		timeString = DateHelper.formatDurationSecondsFull(runningEntry.elapsedSecondsNow(), true, showShortDate, false);

		return timeString;
	}
}
