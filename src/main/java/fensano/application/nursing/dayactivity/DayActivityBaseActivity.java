/*
 * Abstract base for the day screens: one list of entries plus a set of "last activity" text views
 * and a spacer, tied to the entry table of a single Category. It works either as a standalone
 * activity or as a helper inside another host activity, and every view lookup goes through that
 * host. onResume registers the adapter and the listeners and then forces a ProfileUpdated refresh;
 * onPause undoes each registration. Subclasses supply setupViews and handleEvent, and the helpers
 * here show running, paused or latest entries and toggle the spacer.
 */
package fensano.application.nursing.dayactivity;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import fensano.application.nursing.Navigator;
import fensano.application.nursing.R;
import fensano.application.nursing.activities.ButtonBaseActivity;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.data.StartObject;
import fensano.application.nursing.database.EntryDatabaseBase;
import fensano.application.nursing.database.SqlDatabase;
import fensano.application.nursing.database.PumpingDao;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.Entry;
import fensano.application.nursing.model.EntryListener;
import fensano.application.nursing.model.RunningEntry;
import fensano.application.nursing.navigation.options.Refreshable;
import fensano.application.nursing.navigation.options.Settings2;
import fensano.application.nursing.services.ListenerHub;
import fensano.application.nursing.services.UpdateListener;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.common.StatusDisplay;

/**
 * Provides the structure of an activity with a list
 */
@SuppressWarnings({"deprecation", "rawtypes"})
public abstract class DayActivityBaseActivity extends ButtonBaseActivity implements Refreshable, UpdateListener {
	protected SqlDatabase repository;
    // True only when this instance is its own host; showEntryForEdit passes the negated value to
    // updatePauseView.
    protected final boolean standalone;

	// Activity whose view tree every findViewById here searches: this instance when standalone,
	// otherwise the activity given to the constructor.
	protected BaseActivity host = null;
	/** List to be filled with the data items */
	protected ListView listView = null;
	protected Resources resources = null;
	
	protected DayListAdapterBase adapter = null;
	// Target view for showEntry, showEntryForEdit and showDurationLabel; subclasses can redirect
	// it with setLastActivityTextId.
	protected int lastActivityTextId = R.id.LastActivityText;
	protected final PumpingDao eventRepository;
	// The spacer and the four text views are looked up once by updateSpacer and cached here.
	private View spacerView = null;
	private View lastActivityText = null;
	private View lastActivityText2 = null;
	private View lastActivityText3 = null;
	private View lastActivityText4 = null;

	/**
	 * Creates a new instance of the day adapter base to be used as an activity
	 *
	 */
	protected DayActivityBaseActivity(Category category) {
        repository = DatabaseRegistry.getInstance().getSqlDatabase();

        // In standalone mode resources stays null until onCreate assigns it.
        standalone = true;
		host = this;
		eventRepository = DatabaseRegistry.getInstance().getEntryTable(category);
	}

	/**
	 * Creates a new instance of the day adapter base
	 *
	 * @param activity the host activity
	 */
	protected DayActivityBaseActivity(BaseActivity activity, Category category) {
        repository = DatabaseRegistry.getInstance().getSqlDatabase();

        standalone = false;
		host = activity;
		resources = activity.getResources();
		eventRepository = DatabaseRegistry.getInstance().getEntryTable(category);
	}

	/**
	 * Sets the resource id of the view which will show the latest entry text
	 *
	 * @param lastActivityTextId resource id of the text view
	 */
	public void setLastActivityTextId(int lastActivityTextId) {
		this.lastActivityTextId = lastActivityTextId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the field is already set while the superclass's
		// onCreate runs.
		resources = getResources();
		super.onCreate(savedInstanceState);
		setupViews();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The adapter may not exist yet; register clears the selection, makes the adapter the
		// selection listener and reloads it.
		if (adapter != null)
			adapter.register();

		ListenerHub.getInstance().addListener(this);
		Settings2.getInstance().addListener(this);
		repository.addObserver((EntryListener)this);

		// Listeners are detached while paused, so changes in that time are never delivered; this
		// call catches the screen up.
		handleEvent(EntryListener.Change.ProfileUpdated);
	}

	@Override
	protected void onPause() {
		if (adapter != null) {
			adapter.unregister();
		}

		ListenerHub.getInstance().removeListener(this);
		Settings2.getInstance().removeListener(this);
		repository.removeObserver((EntryListener)this);

		// Unregistration happens before the superclass pause so no callback arrives after it.
		super.onPause();
	}

    /**
     * Handles a change in the data model
     *
     * @param action The action which caused the change
     */
	protected abstract void handleEvent(EntryListener.Change action);

    /**
     * Sets up the views for the the activity
     */
    protected abstract void setupViews();

	@Override
	public void onSessionChanged(EntryListener.Change action) {
		// Events that arrive while not resumed are dropped; the refresh in onResume covers them.
		if (resumed)
			handleEvent(action);
	}

	// The repository parameter shadows the field. The active profile id is read when the view is
	// clicked, not when the listener is bound, so a later profile switch is respected.
	protected void bindClickListener(final EntryDatabaseBase repository, int viewId, final boolean pause) {
		TextView textView = ((TextView)host.findViewById(viewId));
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pause)
					repository.pausePressed(Navigator.getInstance().getActiveProfileId());
				else
					repository.stopPressed(Navigator.getInstance().getActiveProfileId());
			}
		});
	}
	
	protected void showDurationLabel(DayListAdapterBase adapter, String labelLeft, String labelRight, int running) {
		// The last-activity text is hidden even when the running row below cannot be updated.
		hideActivityText(lastActivityTextId);
		// getChildAt indexes visible children, not adapter positions; the two match only while the
		// list is scrolled to the top, so the lookup is skipped otherwise.
		if (adapter != null && adapter.getCount() > running &&
                listView.getFirstVisiblePosition() == 0) {
			Object itemAtPosition = adapter.getItem(running);
			if (itemAtPosition instanceof RunningEntry) {
				RunningEntry item = (RunningEntry)itemAtPosition;
				View entry = listView.getChildAt(running);
				if (entry != null) {
					View view = entry.findViewById(R.id.Duration);
					if (view != null) {
						String text = StatusDisplay.getInstance().getSinceText(item);
						((TextView)view).setText(text);
						TextView left = (TextView)entry.findViewById(R.id.SumLeft);
						TextView right = (TextView)entry.findViewById(R.id.SumRight);
						// If the kind is neither left nor right, both labels keep their previous
						// visibility and text.
						if (item.getSource().getKind().isLeftSide()) {
							left.setVisibility(View.VISIBLE);
							right.setVisibility(View.INVISIBLE);
							left.setText(labelLeft + "\n" + text);
						} else if (item.getSource().getKind().isRightSide()) {
							right.setVisibility(View.VISIBLE);
							left.setVisibility(View.INVISIBLE);
							right.setText(labelRight + "\n" + text);
						}
					}
				}
			}
		}
	}

	protected void hideActivityText(int viewId) {
		View view = host.findViewById(viewId);
		if (view != null) {
			view.setVisibility(View.GONE);
		}
		updateSpacer();
	}

	// The spacer is shown only when all four last-activity texts are GONE. If any of the five
	// views is missing, its visibility is left unchanged, and while the spacer itself is missing
	// the lookups repeat on every call.
	private void updateSpacer() {
		if (spacerView == null) {
			spacerView = host.findViewById(R.id.Spacer);
			lastActivityText = host.findViewById(R.id.LastActivityText);
			lastActivityText2 = host.findViewById(R.id.LastActivityText2);
			lastActivityText3 = host.findViewById(R.id.LastActivityText3);
			lastActivityText4 = host.findViewById(R.id.LastActivityText4);
		}
		if (spacerView != null && lastActivityText != null && lastActivityText2 != null
				&& lastActivityText3 != null && lastActivityText4 != null) {
			if (lastActivityText.getVisibility() == View.GONE
					&& lastActivityText2.getVisibility() == View.GONE
					&& lastActivityText3.getVisibility() == View.GONE
					&& lastActivityText4.getVisibility() == View.GONE) {
				spacerView.setVisibility(View.VISIBLE);
			} else {
				spacerView.setVisibility(View.GONE);
			}
		}
	}

	// Each of the three views is optional; an id not found in the host is skipped.
	protected void setVisibilities(int labelId, int timerId, int buttonsId,
                                 int labelVisibility, int timerVisibility, int buttonVisibility) {
		View label = host.findViewById(labelId);

		if (label != null)
			label.setVisibility(labelVisibility);

		View timer = host.findViewById(timerId);

		if (timer != null)
			timer.setVisibility(timerVisibility);

		View buttons = host.findViewById(buttonsId);

		if (buttons != null)
			buttons.setVisibility(buttonVisibility);

	}

	/**
	 * Hides all the 4 last activity texts
	 */
	protected void hideAllActivityTexts() {
		hideActivityText(R.id.LastActivityText);
		hideActivityText(R.id.LastActivityText2);
		hideActivityText(R.id.LastActivityText3);
		hideActivityText(R.id.LastActivityText4);
	}

	@Override
	public void updateLayout() {
		// Expects the adapter to have been created, normally in setupViews, before a layout update
		// arrives.
		adapter.reload();
		handleEvent(EntryListener.Change.ProfileUpdated);
	}

	@Override
	public int getLayoutId() {
		return R.layout.page_day;
	}

	@Override
	public void onSyncStateChanged(boolean isSyncing) {
        // Three cases: syncing with no start object shows the latest entry read-only; a paused
        // start object shows the latest entry for editing; a running start object shows a
        // RunningEntry for editing. When not syncing and nothing is started, nothing changes.
        long babyId = Navigator.getInstance().getActiveProfileId();
		StartObject entry = eventRepository.getStartObject(babyId);
		if (isSyncing && entry == null) {
			Entry latest = eventRepository.getLatest(babyId);
			showEntry(latest);
		} else if (entry != null && entry.isPaused()) {
			Entry latest = eventRepository.getLatest(babyId);
			showEntryForEdit(latest);
		} else if (entry != null && !entry.isPaused()) {
			showEntryForEdit(new RunningEntry(entry));
		}
	}

	public void showEntry(Entry entry){
		StatusDisplay.getInstance().updateView(host.findViewById(lastActivityTextId), entry, false);
		updateSpacer();
	}

	public void showEntryForEdit(Entry entry){
		// Like showEntry, but it uses the pause view and passes whether the screen is hosted by
		// another activity.
		StatusDisplay.getInstance().updatePauseView(host.findViewById(lastActivityTextId), entry, !standalone);

		updateSpacer();
	}
}
