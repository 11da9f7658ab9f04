/*
 * Shows summary statistics for the chosen time range and session type, either as a per-day value
 * list or as an hour-average graph. Date-shift buttons and the time and type pickers change the
 * shared DayGraphSettings singleton and then call updateViews. updateViews refreshes the header
 * and starts a DayGraphCalculationThread. The thread reports back through onCalculationFinished,
 * which moves to the UI thread and calls showGraph with the result to bind a panel and render the
 * matching summary. Database and session change notices only mark a refresh as pending, and it
 * runs once the activity is resumed.
 */
package fensano.application.nursing.view.daygraph;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.Navigator;
import fensano.application.nursing.SessionListener;
import fensano.application.nursing.SessionListener.SessionType;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.activities.ButtonBaseActivity;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.layout.ThemeColors;
import fensano.application.nursing.layout.summation.AddonSummary;
import fensano.application.nursing.layout.summation.FeedingSummary;
import fensano.application.nursing.layout.summation.PumpingSummary;
import fensano.application.nursing.layout.summation.SleepCrySummary;
import fensano.application.nursing.layout.summation.SummaryClearer;
import fensano.application.nursing.model.EntryListener;
import fensano.application.nursing.model.EntryListener.Change;
import fensano.application.nursing.summary.SummationResult;
import fensano.application.nursing.view.daygraph.DayGraphSettings.RangeMode;
import fensano.application.nursing.view.daygraph.DayGraphSettings.TimeSetting;
import fensano.application.nursing.view.daygraph.DayGraphSettings.ValueType;
import fensano.library.utilities.icons.ButtonBackgrounds;
import fensano.library.utilities.icons.ThemeManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Registered as entry observer and session listener from onCreate until onDestroy.
 */
public class DayGraphActivity extends ButtonBaseActivity implements SessionListener, EntryListener
{
	/**
	 * One renderer per session type; showGraph picks one from the Navigator's session type, and
	 * allLayout is used only for the All type.
	 */
	private FeedingSummary nursingLayout = new FeedingSummary();
	private PumpingSummary pumpingLayout = new PumpingSummary();
	private SleepCrySummary sleepingLayout = new SleepCrySummary();
	private AddonSummary eventLayout = new AddonSummary();
	private SummaryClearer allLayout = new SummaryClearer();

	/**
	 * Shared singleton: the picker activities write to the same instance, so their changes are
	 * seen here when they finish.
	 */
	private DayGraphSettings dayGraphSettings = DayGraphSettings.getInstance();

	/**
	 * True between onResume and onPause; refreshIfPending checks it, so change notices that arrive
	 * while paused are held until the next resume.
	 */
	private boolean resumed2 = false;
	/**
	 * Set by change notices and cleared when the deferred refresh actually runs.
	 */
	private boolean refreshPending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// onDestroy removes the observer with the same cast, so registration and removal match.
		DatabaseRegistry.getInstance().getSqlDatabase().addObserver((EntryListener) this);
		Navigator.getInstance().addSessionListener(this);

		View outerView = findViewById(R.id.OuterLayoutView);
		// Both panels wrap the same outer view; currentView starts as the day-value panel, and
		// showGraph switches it by value type.
		hourAverageView = new DayGraphPanel(outerView);
		dayValueView = new StatisticListPanel(outerView);
		currentView = dayValueView;

		findViewById(R.id.Spacer).setBackgroundColor(ThemeColors.getInstance().getAccentTextColor());

		// The single-chevron buttons shift with RangeMode.Single and the double-chevron buttons
		// with RangeMode.Multiple, by -1 or +1; every shift is followed by a full refresh and a
		// new calculation.
		View previousButton = findViewById(R.id.PreviousDate);
		ButtonBackgrounds.setFlatButtonBackground(previousButton);
		previousButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dayGraphSettings.shiftTime(RangeMode.Single, -1);
				updateViews();
			}
		});

		View previousButtonLong = findViewById(R.id.PreviousDateLong);
		ButtonBackgrounds.setFlatButtonBackground(previousButtonLong);
		previousButtonLong.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dayGraphSettings.shiftTime(RangeMode.Multiple, -1);
				updateViews();
			}
		});

		View nextButton = findViewById(R.id.NextDate);
		ButtonBackgrounds.setFlatButtonBackground(nextButton);
		nextButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dayGraphSettings.shiftTime(RangeMode.Single, +1);
				updateViews();
			}
		});

		View nextButtonLong = findViewById(R.id.NextDateLong);
		ButtonBackgrounds.setFlatButtonBackground(nextButtonLong);
		nextButtonLong.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dayGraphSettings.shiftTime(RangeMode.Multiple, +1);
				updateViews();
			}
		});

		// First render, which also starts the first background calculation.
		updateViews();
	}

	@Override
	protected void onDestroy()
	{
		// Unregistered before super.onDestroy, so no notice reaches the activity after it is
		// destroyed.
		DatabaseRegistry.getInstance().getSqlDatabase().removeObserver((EntryListener) this);
		Navigator.getInstance().removeSessionListener(this);
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		resumed2 = true;
		refreshIfPending();
	}

	private void refreshIfPending()
	{
		// Both flags must hold: a notice while paused only leaves refreshPending set, and onResume
		// picks it up.
		if (refreshPending && resumed2)
		{
			// Cleared first, so several notices in a row collapse into a single refresh.
			refreshPending = false;
			updateViews();
		}
	}

	@Override
	protected void onPause()
	{
		resumed2 = false;
		super.onPause();
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.page_daygraph;
	}

	private DayGraphPanel hourAverageView = null;
	private StatisticListPanel dayValueView = null;
	/**
	 * Whichever panel showGraph last bound; it is only ever assigned one of the two panels created
	 * in onCreate.
	 */
	private StatisticPanel currentView = null;

	/**
	 * Refreshes the header from dayGraphSettings and always ends by starting a new calculation
	 * through showGraph(null, null). Click listeners are attached again on each call, replacing
	 * the earlier ones.
	 */
	private void updateViews()
	{
		View previousButtonLong = findViewById(R.id.PreviousDateLong);
		View nextButtonLong = findViewById(R.id.NextDateLong);
		View previousButton = findViewById(R.id.PreviousDate);
		View nextButton = findViewById(R.id.NextDate);

		TimeSetting timeSetting = dayGraphSettings.getTimeSetting();

		// For All and Today the four shift buttons are hidden; for every other setting they are
		// shown with their chevron icons.
		if (dayGraphSettings.getTimeSetting() == TimeSetting.All || dayGraphSettings.getTimeSetting() == TimeSetting.Today)
		{
			previousButton.setVisibility(View.GONE);
			nextButton.setVisibility(View.GONE);
			previousButtonLong.setVisibility(View.GONE);
			nextButtonLong.setVisibility(View.GONE);
		}
		else
		{
			previousButton.setVisibility(View.VISIBLE);
			previousButton.setBackgroundResource(R.drawable.ic_chevron_left_grey600_24dp);
			nextButton.setBackgroundResource(R.drawable.ic_chevron_right_grey600_24dp);
			nextButton.setVisibility(View.VISIBLE);
			previousButtonLong.setBackgroundResource(R.drawable.ic_chevron_double_left_grey600_24dp);
			previousButtonLong.setVisibility(View.VISIBLE);
			nextButtonLong.setBackgroundResource(R.drawable.ic_chevron_double_right_grey600_24dp);
			nextButtonLong.setVisibility(View.VISIBLE);
		}

		TextView button5 = (TextView) findViewById(R.id.Time_Button);
		button5.setText(dayGraphSettings.getTimeSettingLabel());
		TextView dateView = (TextView) findViewById(R.id.Date);
		dateView.setText(dayGraphSettings.getDateRangeText());

		String typeLabel = dayGraphSettings.getTypeLabel();
		TextView button6 = (TextView) findViewById(R.id.Type_Button);
		button6.setText(typeLabel);

		// The label and its expand icon both open the time picker; its result returns through
		// onActivityResult under ChangeTime.
		button5.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				DayGraphChangeTimeActivity.start(DayGraphActivity.this);
			}
		});

		findViewById(R.id.ExpandIcon).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				DayGraphChangeTimeActivity.start(DayGraphActivity.this);
			}
		});

		// The type picker also starts with the ChangeTime code, so closing it runs the same
		// updateStartDate-and-refresh path in onActivityResult.
		View.OnClickListener listener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				DayGraphChangeTypeActivity.start(DayGraphActivity.this);
			}
		};

		findViewById(R.id.Type_Button).setOnClickListener(listener);
		findViewById(R.id.TypeExpandIcon).setOnClickListener(listener);

		// A null item always takes the calculation branch.
		showGraph(null, null);
	}

	/**
	 * Without a matching result it starts a calculation for the current range; given a result for
	 * that range it binds the panels and renders the summary.
	 */
	private void showGraph(SummationResult item, List<SummationResult> items)
	{
		final Date startTime = dayGraphSettings.getStartDate();
		final Date endTime = dayGraphSettings.getEndDate();

		// Dates are compared by reference, so a result counts as current only if it holds the same
		// Date objects as the settings; a result for a range that has changed since starts another
		// calculation instead of being drawn.
		if (item == null || startTime != item.getStartDate() || endTime != item.getEndDate())
		{
			// Each request gets a new id, and later checks against calculationCounter ignore
			// placeholders and completions of earlier requests. The counter is static, so every
			// instance of this activity shares it.
			final int requestId = ++calculationCounter;
			calculating = true;
			new DayGraphCalculationThread(dayGraphSettings.getFilter(), startTime, endTime, this, requestId).start();
			// If the calculation has not finished within 1500 ms, showCalculating shows a
			// placeholder; a faster result clears calculating first, so the placeholder is
			// skipped.
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					showCalculating(startTime, endTime, requestId);
				}
			}, 1500);
		}
		else if (item != null)
		{
			((ViewGroup) findViewById(R.id.ContentView)).removeAllViews();
			if (currentView != null)
			{
				currentView.bind(item, items);
				SessionType sessionType = Navigator.getInstance().getSessionType();

				// HourAverage selects the graph panel and DayValue the list; any other type
				// returns after the first bind and renders no summary.
				if (dayGraphSettings.getType() == ValueType.HourAverage)
					currentView = hourAverageView;
				else if (dayGraphSettings.getType() == ValueType.DayValue)
					currentView = dayValueView;
				else
					return;

				currentView.bind(item, items);

				// The summary shows averages only together with the hour-average graph.
				boolean showAverages = currentView == hourAverageView;

				// The summary renderer is chosen by session type; for All the content area is only
				// cleared.
				if (sessionType == SessionType.Nursing)
					nursingLayout.renderSummary(this, item, showAverages);
				else if (sessionType == SessionType.Pumping)
					pumpingLayout.renderPumping(this, item, showAverages);
				else if (sessionType == SessionType.Sleeping)
					sleepingLayout.renderSleepCry(this, item, showAverages);
				else if (sessionType == SessionType.Event)
					eventLayout.renderAddon(this, item, showAverages);
				else if (sessionType == SessionType.All)
					allLayout.clearContent(this, item);
				currentView.refresh();
			}
		}
	}

	/**
	 * True while the latest request is running; showCalculating checks it before showing the
	 * placeholder.
	 */
	private boolean calculating = false;
	private static int calculationCounter = 0;

	/**
	 * Runs from the delayed runnable. It does nothing if a newer request has started or the latest
	 * result has already arrived. Otherwise it inflates the feeding summary layout as a
	 * placeholder, sets the calculating title and empties the settings' value list.
	 */
	private void showCalculating(final Date startTime, final Date endTime, final int requestId)
	{
		if (requestId != calculationCounter)
			return;
		if (calculating)
		{
			ViewGroup content = (ViewGroup) findViewById(R.id.ContentView);
			content.removeAllViews();
			ThemeManager.getInstance().inflateLayout(R.layout.part_summation_feeding, content, true);
			((TextView) findViewById(R.id.Title)).setText(R.string.label_graph_calculating_data_1);
			dayGraphSettings.setValues(new ArrayList<>());
		}
	}

	/**
	 * Entry changes and session switches are handled the same way: mark a refresh, and run it now
	 * only if resumed.
	 */
	@Override
	public void onSessionChanged(Change change)
	{
		refreshPending = true;
		refreshIfPending();
	}

	@Override
	public void onSessionChanged(SessionType sessionType)
	{
		refreshPending = true;
		refreshIfPending();
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent data)
	{
		super.onActivityResult(requestCode, responseCode, data);

		// Both picker activities report with this code. They have already written the settings, so
		// only updateStartDate runs before the views are redrawn.
		if (requestCode == ActivityRequestCode.ChangeTime.ordinal())
		{
			dayGraphSettings.updateStartDate();
			updateViews();
		}
		else if (requestCode == ActivityRequestCode.ChangeVisibility.ordinal())
		{
		}
	}

	/**
	 * Called on the calculation thread; the work is posted to the UI thread. The values list and
	 * the graph are updated for every non-null result, but calculating is cleared only for the
	 * latest request id.
	 */
	public void onCalculationFinished(final DayGraphActivity activity, final SummationResult item, final List<SummationResult> items, final int requestId)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// A null result leaves the view, the values and the calculating flag unchanged.
				if (item != null)
				{
					dayGraphSettings.setValues(item.getDistributionTypes());
					showGraph(item, items);

					if (requestId == calculationCounter)
						activity.calculating = false;
				}
			}
		});
	}
}
