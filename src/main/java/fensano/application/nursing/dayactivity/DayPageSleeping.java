/*
 * Drives the sleeping page, where a sleeping or crying session is started, paused and stopped.
 * setupViews inflates the page when standalone, wires the start, stop and pause buttons, and then
 * calls handleEvent once with SleepingEntryChanged to set the initial state. handleEvent reads the
 * active profile's start record to choose among the running, paused and stopped layouts. It then
 * re-tints the buttons and refreshes the totals shown on the start buttons of the visible layout.
 * In the running state it hands the record to onDataLoaded, which shows the live duration through
 * the shared label.
 */
package fensano.application.nursing.dayactivity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.Navigator;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.activities.edit.EditEntryActivity;
import fensano.application.nursing.billing.Feature;
import fensano.application.nursing.billing.LicenseManager;
import fensano.application.nursing.billing.UpgradeActivity;
import fensano.application.nursing.data.StartObject;
import fensano.application.nursing.database.FoodEntryDatabase;
import fensano.application.nursing.database.SleepingDatabase;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.model.EntryListener.Change;
import fensano.application.nursing.model.SleepingEntry;
import fensano.application.nursing.navigation.options.Settings2;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.common.TextFormatter;
import fensano.library.utilities.common.ViewUtils;
import fensano.library.utilities.icons.ThemeManager;

import java.util.Date;

public class DayPageSleeping extends DayActivityBaseActivity {

	public DayPageSleeping() {
		super(Category.Sleeping);
	}

	public DayPageSleeping(BaseActivity host) {
		super(host, Category.Sleeping);
	}

	@Override
	public void setupViews() {
		LinearLayout layout = (LinearLayout) host.findViewById(R.id.ControlArea);
		if (standalone)
			ThemeManager.getInstance().inflateLayout(R.layout.page_day_sleeping, layout, true);

		// The adapter is created even when not standalone, because handleEvent and updateTotals
		// both use it; it is attached to the list only when standalone.
		listView = (ListView) host.findViewById(R.id.Main_EntryListView);
		adapter = new DayListAdapterSleeping(host, true);
		if (standalone)
			listView.setAdapter(adapter);

		// A short press starts this kind of session; a long press opens the entry editor in pause
		// mode for that kind within a sleeping composite, for the active profile.
		bindStartButton(R.id.StartSleepingButton, EntryKind.Sleeping,
				new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						EditEntryActivity.launchPauseForResult(host, EntryKind.Sleeping,
								EntryKind.CompositeSleeping, Navigator.getInstance().getActiveProfileId(),
								ActivityRequestCode.Edit, false);

						return true;
					}
				});
		bindStartButton(R.id.StartCryingButton, EntryKind.Crying,
				new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						EditEntryActivity.launchPauseForResult(host, EntryKind.Crying,
								EntryKind.CompositeSleeping, Navigator.getInstance().getActiveProfileId(),
								ActivityRequestCode.Edit, false);

						return true;
					}
				});

		// The start buttons in the pause layout share the short-press behavior but have no
		// long-press action.
		bindStartButton(R.id.StartSleepingButtonPause, EntryKind.Sleeping, null);
		bindStartButton(R.id.StartCryingButtonPause, EntryKind.Crying, null);

		// Both stop buttons pass false and the pause button passes true as the last argument to
		// the shared binder.
		bindClickListener(SleepingDatabase.getInstance(), R.id.Sleeping_StopButton, false);
		bindClickListener(SleepingDatabase.getInstance(), R.id.Sleeping_StopButtonPause, false);
		bindClickListener(SleepingDatabase.getInstance(), R.id.Sleeping_PauseButton, true);

		hideAllActivityTexts();
		handleEvent(Change.SleepingEntryChanged);
	}

	@Override
	protected void handleEvent(Change change) {
		StartObject current = SleepingDatabase.getInstance().getStartObject(Navigator.getInstance().getActiveProfileId());
		// Layout visibility is switched only for changes that can alter the session state;
		// UpdateTime ticks leave the layouts as they are.
		boolean changedActivity = change == Change.SleepingEntryChanged
				|| change == Change.ProfileUpdated;
		int sleepingId = -1;
		int cryingId = -1;

		// Running means a start record that is not paused. The button ids stay -1 here, so
		// updateTotals below reloads the list but writes no totals.
		if (current != null && current.isPaused() == false) {
			// running
			if (changedActivity)
				setVisibilities(R.id.SleepingRunningLayout,
						R.id.SleepingStoppedLayout, R.id.SleepingPauseLayout, View.VISIBLE,
						View.GONE, View.GONE);

			onDataLoaded(current);
		} else if (current != null && current.isPaused() == true) {
			// paused
			if (changedActivity)
				setVisibilities(R.id.SleepingRunningLayout,
						R.id.SleepingStoppedLayout, R.id.SleepingPauseLayout, View.GONE,
						View.GONE, View.VISIBLE);

			// Paused: the latest entry is shown for editing, and totals go to the start buttons
			// inside the pause layout.
			showEntryForEdit((SleepingEntry) SleepingDatabase.getInstance()
					.getLatest(Navigator.getInstance().getActiveProfileId()));
			sleepingId = R.id.StartSleepingButtonPause;
			cryingId = R.id.StartCryingButtonPause;
		} else if (current == null) {
			// stopped
			if (changedActivity)
				setVisibilities(R.id.SleepingRunningLayout,
						R.id.SleepingStoppedLayout, R.id.SleepingPauseLayout, View.GONE,
						View.VISIBLE, View.GONE);

			// Stopped: the entry with the latest end is shown, and totals go to the main start
			// buttons.
			showEntry((SleepingEntry) SleepingDatabase.getInstance()
					.getLatestEnd(Navigator.getInstance().getActiveProfileId()));
			sleepingId = R.id.StartSleepingButton;
			cryingId = R.id.StartCryingButton;
		}

		ViewUtils.applyTypeTint(host, R.id.StartSleepingButton, EntryKind.Sleeping);
		ViewUtils.applyTypeTint(host, R.id.StartCryingButton, EntryKind.Crying);
		ViewUtils.applyTypeTint(host, R.id.StartSleepingButtonPause, EntryKind.Sleeping);
		ViewUtils.applyTypeTint(host, R.id.StartCryingButtonPause, EntryKind.Crying);
		ViewUtils.applyTypeTint(host, R.id.Sleeping_StopButtonPause, EntryKind.Undefined);
		
		ViewUtils.applyTypeTint(host, R.id.Sleeping_StopButton, EntryKind.Undefined);		
		ViewUtils.applyTypeTint(host, R.id.Sleeping_PauseButton, EntryKind.Undefined);
		if (change == Change.SleepingEntryChanged
				|| change == Change.ProfileUpdated || change == Change.UpdateTime)
			updateTotals(sleepingId, cryingId);

		// A day list that has run past its range triggers an UpdateTime broadcast; the check on
		// change keeps an UpdateTime event from starting another one.
		if (change != Change.UpdateTime && adapter.isOutOfRange())
			repository.notifyObservers(Change.UpdateTime);
	}

	private void updateTotals(int sleepingId, int cryingId) {
		adapter.reload();
		// Titles are written only when both ids are set, which happens only in the paused and
		// stopped states. The cast holds because setupViews always assigns a
		// DayListAdapterSleeping.
		if (sleepingId > 0 && cryingId > 0) {
			DayListAdapterSleeping sleep = (DayListAdapterSleeping) adapter;
			TextFormatter.setViewTitle(host, R.string.label_sleeping, sleep.getSleepDuration(),
					-1.0, sleepingId, false);
			TextFormatter.setViewTitle(host, R.string.label_crying, sleep.getCryDuration(),
					-1.0, cryingId, false);
		}
	}

	private void bindStartButton(int id, final EntryKind category,
                                 View.OnLongClickListener longListener) {
		TextView button = (TextView) host.findViewById(id);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without the Sleeping feature, a press opens the upgrade screen and starts
				// nothing.
				if (LicenseManager.getInstance().isFeatureAvailable(Feature.Sleeping) == true) {
					// With this setting on, starting sleep or crying first cancels any running
					// nursing start for the same profile.
					if (Settings2.getInstance().getBoolean("StopNursingIfSleeping"))
						FoodEntryDatabase.getInstance().cancelStart(Navigator.getInstance().getActiveProfileId());

					// The session is recorded as starting now, tagged with the kind bound to this
					// button.
					SleepingDatabase.getInstance().startPressed(new Date(), category,
							Navigator.getInstance().getActiveProfileId());
				} else
					UpgradeActivity.startUpgrade(host, EntryKind.Sleeping);
			}
		});
		if (longListener != null)
			button.setOnLongClickListener(longListener);
	}

	@Override
	public void onDataLoaded(StartObject data) {
		// Routes through onEntryChanged with tag 0, so the initial load and later changes share
		// one label path.
		onEntryChanged(adapter, data, 0);
	}

	@Override
	public void onEntryChanged(DayListAdapterBase adapter, StartObject entry, int tag) {
		showDurationLabel(adapter, resources.getString(R.string.label_sleeping),
				resources.getString(R.string.label_crying), tag);
	}
}
