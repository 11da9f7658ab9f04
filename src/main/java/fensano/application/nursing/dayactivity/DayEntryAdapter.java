/*
 * Builds the day list as one flat sequence. reload gathers composite groups from the food,
 * sleeping, pumping and event stores, each gated by its own setting, and sorts them newest first.
 * It then puts a RunningEntry row on top for each activity still in progress. createRowViews turns
 * each item into a row through the layout helper that matches the entry kind, and uses the
 * previous item to decide whether a new day begins. reload also records in positionByType the row
 * index of each running category, and getTypeIndex reports it, giving -1 while a reload is
 * rebuilding the list.
 */
package fensano.application.nursing.dayactivity;

import android.view.ViewGroup;

import fensano.application.nursing.R;
import fensano.application.nursing.data.LabeledValueEntry;
import fensano.application.nursing.data.PumpingEntry;
import fensano.application.nursing.data.StartObject;
import fensano.application.nursing.database.EventCompositeDatabase;
import fensano.application.nursing.database.FoodCompositeDatabase;
import fensano.application.nursing.database.FoodEntryDatabase;
import fensano.application.nursing.database.PumpingCompositeDatabase;
import fensano.application.nursing.database.PumpingDatabase;
import fensano.application.nursing.database.SleepingCompositeDatabase;
import fensano.application.nursing.database.SleepingDatabase;
import fensano.application.nursing.layout.ThemeColors;
import fensano.application.nursing.layout.items.EventItemBuilder;
import fensano.application.nursing.layout.items.FoodLayout;
import fensano.application.nursing.layout.items.PumpingLayout;
import fensano.application.nursing.layout.items.SleepingLayout;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.CompositeEntry;
import fensano.application.nursing.model.Entry;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.model.RunningEntry;
import fensano.application.nursing.navigation.options.Settings2;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.common.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DayEntryAdapter extends DayListAdapterBase {
	private FoodLayout foodView = null;
	private SleepingLayout sleepView = null;
	private PumpingLayout pumpingView = null;
	private EventItemBuilder eventView = null;
	/**
	 * Maps a category to the row index of its running entry; only categories that currently have a
	 * running row have a key.
	 */
	private Map<Category, Integer> positionByType = new HashMap<Category, Integer>();
	/**
	 * True only inside reload, so getTypeIndex reports -1 while items and positionByType are
	 * partly rebuilt.
	 */
	private boolean reloading = false;

	public DayEntryAdapter(BaseActivity host) {
		super(host, null, null, false);
		foodView = new FoodLayout(host);
		sleepView = new SleepingLayout(host);
		pumpingView = new PumpingLayout(host);
		eventView = new EventItemBuilder(host);
	}

	@Override
	public DayListAdapterBase copy() {
		// Creates a fresh adapter bound to the same activity; no items are carried over, so the
		// copy stays empty until its own reload runs.
		return new DayEntryAdapter(activity);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the entry's own database id, not its position, so ids stay stable when
		// rows move after a re-sort.
		return items.get(position).getId();
	}

	@Override
	public DayRowViews createRowViews(int position, ViewGroup parent) {
		DayRowViews views = null;
		Entry entry = items.get(position);
		boolean first = (position == 0);
		boolean last = (position == items.size() - 1);
		if (entry instanceof CompositeEntry) {
			CompositeEntry composite = (CompositeEntry) entry;
			// The first row has no predecessor, so null is passed; any other row is marked as a
			// new day when its entry falls on a different day than the row above it.
			boolean newDay = ViewUtils.isSameDay(composite, position > 0 ? items
					.get(position - 1) : null) == false;
			// Each composite row is editable only while its composite is not locked; the last
			// argument carries that flag.
			if (composite.getKind() == EntryKind.CompositeFood)
				views = foodView.createCompositeRow(parent, composite, null, null, useDateRange,
						first, last, newDay, !composite.isLocked());
			else if (composite.getKind() == EntryKind.CompositeSleeping)
				views = sleepView.createCompositeRow(parent, composite, null, null, useDateRange,
						first, last, newDay, !composite.isLocked());
			else if (composite.getKind() == EntryKind.CompositePumping)
				views = pumpingView.createCompositeRow(parent, composite, null, null,
						useDateRange, first, last, newDay, !composite.isLocked());
			else if (composite.getKind().getGroup() == Category.Event)
				views = eventView.createCompositeRow(parent, composite, null, null, useDateRange,
						first, last, newDay, !composite.isLocked());
			else if (composite.getKind() == EntryKind.CompositeRunning) {
				// Running rows wrap the live start record, and its concrete type picks the layout:
				// pumping records get a pumping row, labeled-value records a food summary with
				// left/right labels, and anything else a sleeping/crying summary with an empty
				// note, empty label and value 0.0.
				RunningEntry running = (RunningEntry) composite;
				StartObject entryData = running.getSource();
				if (entryData instanceof PumpingEntry) {
					PumpingEntry pumping = (PumpingEntry) entryData;
					views = pumpingView.createRow(parent, null, pumping);
				} else if (entryData instanceof LabeledValueEntry) {
					LabeledValueEntry data = (LabeledValueEntry) entryData;
					views = foodView.createSummaryRow(parent, null,
							resources.getString(R.string.label_left),
							resources.getString(R.string.label_right),
							data.getDate(), data.getKind(), data.getNote(),
							data.getLabel(), data.getValue());
				} else
					views = sleepView.createSummaryRow(parent, null,
							resources.getString(R.string.label_sleeping),
							resources.getString(R.string.label_crying),
							entryData.getDate(), entryData.getKind(), "", "", 0.0);

				// Running rows get the theme overlay color so they stand apart from the finished
				// groups below them.
				views.getRowView().setBackgroundColor(
						ThemeColors.getInstance().getOverlayColorValue());
			}
		}

		return views;
	}

	@Override
	public boolean isOutOfRange() {
		return false;
	}

	@Override
	public synchronized void reload() {
		super.reload();
		reloading = true;
		// Expanded groups are captured before the list is cleared and restored at the end, so a
		// reload does not collapse what the user had opened.
		Set<DayItemKey> expandedGroups = snapshotSelection();
		items.clear();
		// When this setting is on, each store is asked only for groups at the current moment
		// (getGroupsAt with new Date()); otherwise every group for the profile is loaded.
		useDateRange = Settings2.getInstance().getBoolean(Settings2.KeyShowOnlyCurrentDay);

		if (Settings2.getInstance().getBoolean("ShowNursing")) {
			if (useDateRange)
				items.addAll(FoodCompositeDatabase.getInstance().getGroupsAt(babyId,
						new Date()));
			else
				items.addAll(FoodCompositeDatabase.getInstance().getGroups(babyId));
		}

		if (Settings2.getInstance().getBoolean("ShowSleeping")) {
			if (useDateRange)
				items.addAll(SleepingCompositeDatabase.getInstance().getGroupsAt(babyId,
						new Date()));
			else
				items.addAll(SleepingCompositeDatabase.getInstance().getGroups(babyId));
		}

		if (Settings2.getInstance().getBoolean("ShowPumping")) {
			if (useDateRange)
				items.addAll(PumpingCompositeDatabase.getInstance().getGroupsAt(babyId,
						new Date()));
			else
				items.addAll(PumpingCompositeDatabase.getInstance().getGroups(babyId));
		}

		if (Settings2.getInstance().getBoolean("ShowEvent")) {
			if (useDateRange)
				items.addAll(EventCompositeDatabase.getInstance().getGroupsAt(babyId,
						new Date()));
			else
				items.addAll(EventCompositeDatabase.getInstance().getGroups(babyId));
		}

		// newest first
		Collections.sort(items, new Comparator() {
			@Override
			public int compare(Object arg0, Object arg1) {
				return compareEntries((Entry) arg0, (Entry) arg1);
			}

			public int compareEntries(Entry left, Entry right) {
				// Descending by start time: when right started later, it sorts before left. Equal
				// start times return 0, and Collections.sort is stable, so such entries keep their
				// loading order.
				if (right.getStartTime().after(left.getStartTime()))
					return 1;
				else if (right.getStartTime().before(left.getStartTime()))
					return -1;

				return 0;
			}
		});

		List<StartObject> runningEntries = new ArrayList<StartObject>();
		positionByType.clear();
		StartObject entry = FoodEntryDatabase.getInstance().findStartObject(babyId);
		// Food and sleeping starts count as running only while isPaused() is false. Any pumping
		// start record counts.
		if (entry != null && entry.isPaused() == false) {
			runningEntries.add(entry);
			// The category set here is the key positionByType uses below.
			entry.setType(Category.Food);
		}

		PumpingEntry pumping = PumpingDatabase.getInstance().getStartTimes(babyId);
		if (pumping != null) {
			runningEntries.add(pumping);
			pumping.setType(Category.Pumping);
		}

		entry = SleepingDatabase.getInstance().getStartObject(babyId);
		if (entry != null && entry.isPaused() == false) {
			runningEntries.add(entry);
			entry.setType(Category.Sleeping);
		}

		// Sorted oldest first, because the loop below inserts each running entry at index 0, so
		// the last one inserted, the newest, ends up on top.
		Collections.sort(runningEntries, new Comparator<StartObject>() {
			@Override
			public int compare(StartObject left, StartObject right) {
				Date leftTime = dateOf(left);
				Date rightTime = dateOf(right);
				if (leftTime.before(rightTime))
					return -1;
				else if (leftTime.after(rightTime))
					return 1;

				return 0;
			}

			// pumping entries use the earlier of their two start times
			private Date dateOf(StartObject entry) {
				Date date;
				if (entry instanceof PumpingEntry) {
					PumpingEntry pumping = (PumpingEntry) entry;
					if (pumping.getLeftStart() == null)
						date = pumping.getRightStart();
					else if (pumping.getRightStart() == null)
						date = pumping.getLeftStart();
					else if (pumping.getRightStart().before(
							pumping.getLeftStart()))
						date = pumping.getRightStart();
					else
						date = pumping.getLeftStart();
				} else
					date = entry.getDate();
				return date;
			}
		});

		// running entries go on top; track the row index of each category
		positionByType.clear();
		// Each insertion pushes every running row already placed down by one. Example: food
		// started at 10:00 and sleeping at 11:00 sort as [food, sleeping]; after food the map is
		// {Food:0}, and after sleeping it becomes {Food:1, Sleeping:0}.
		for (StartObject running : runningEntries) {
			items.add(0, new RunningEntry(running));
			for (Category category : positionByType.keySet())
				positionByType.put(category, positionByType.get(category) + 1);

			positionByType.put(running.getType(), 0);
		}

		restoreSelection(expandedGroups, items);
		reloading = false;
	}

	public int getTypeIndex(Category type) {
		if (reloading == true)
			return -1;

		// A category with no running row gives -1; otherwise the index recorded by the last
		// completed reload is returned.
		if (positionByType == null || positionByType.containsKey(type) == false)
			return -1;

		return positionByType.get(type);
	}

}
