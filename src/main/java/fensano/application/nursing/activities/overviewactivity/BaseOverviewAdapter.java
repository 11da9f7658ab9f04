/*
 * Serves an ExpandableListView with one group per day and one child per grouped record of that
 * day. Groups, rows and summaries are loaded lazily and kept in per-date caches until clearCache
 * empties them and notifies the list. The day list comes from getDates and the rows from
 * getRecords, and both are overridden by AllAdapter. Each group header gets a date header plus the
 * views that the subclass's createSummaryViews builds from a cached SummationResult. Rows come
 * from the subclass's createItemView. attach registers the adapter for selection callbacks and
 * reloads; detach removes it.
 */
package fensano.application.nursing.activities.overviewactivity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ListView;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.Navigator;
import fensano.application.nursing.R;
import fensano.application.nursing.SessionListener;
import fensano.application.nursing.actions.EntryViewHelper;
import fensano.application.nursing.actions.SelectionListener;
import fensano.application.nursing.actions.SelectionManager;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.database.CompositeDatabase;
import fensano.application.nursing.database.SqlDatabase;
import fensano.application.nursing.database.PumpingDao;
import fensano.application.nursing.dayactivity.DayRowViews;
import fensano.application.nursing.layout.items.ListItemBuilder;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.CompositeEntry;
import fensano.application.nursing.model.Entry;
import fensano.application.nursing.summary.SummationResult;
import fensano.application.nursing.summary.SummaryCalculator;
import fensano.library.utilities.common.DateHelper;
import fensano.library.utilities.common.ViewUtils;
import fensano.library.utilities.icons.ThemeManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseOverviewAdapter extends BaseExpandableListAdapter
		implements SelectionListener {

	protected final ListItemBuilder layoutFactory;
	protected final SessionListener.SessionType mode;
	/**
	 * recordSource lists the days that have records; recordFinder returns grouped records. Both
	 * are resolved from the category and are null for Category.Undefined.
	 */
	protected SqlDatabase dataSource = DatabaseRegistry.getInstance()
			.getSqlDatabase();
	protected final PumpingDao recordSource;
	protected final CompositeDatabase recordFinder;
	protected final Context context;

	private EntryViewHelper actionHandler = null;

	/**
	 * Starts as an empty list rather than null, so getGroupCount reports zero until clearCache
	 * sets it to null and getDates reloads it; attach performs that reset.
	 */
	protected List<Date> dates = new ArrayList<Date>();
	/**
	 * Both maps are keyed by the day Date values returned from getDates; entries stay until
	 * clearCache.
	 */
	protected Map<Date, SummationResult> summaryCache = new HashMap<Date, SummationResult>();
	protected Map<Date, List<CompositeEntry>> itemCache = new HashMap<Date, List<CompositeEntry>>();

	public BaseOverviewAdapter(Context parentActivity,
			ListItemBuilder layoutFactory, SessionListener.SessionType mode, Category category) {
		// Falls back to the application context when no activity is given, so getResources calls
		// in subclasses still work.
		if (parentActivity != null) {
			this.context = parentActivity;
		} else {
			this.context = MyApplication.getAppContext();
		}

		this.layoutFactory = layoutFactory;
		this.mode = mode;

		if (category != Category.Undefined) {
			this.recordSource = DatabaseRegistry.getInstance()
					.getEntryTable(category);
			this.recordFinder = DatabaseRegistry.getInstance()
					.getCompositeDatabase(category);
		} else {
			recordSource = null;
			recordFinder = null;
		}
	}

	/**
	 * The order matters: any selection is cleared before this adapter becomes the listener, and
	 * clearCache then reloads the data and notifies the list.
	 */
	public void attach() {
		SelectionManager.getInstance().clearSelection();
		SelectionManager.getInstance().setSelectionListener(this);

		clearCache();
	}

	public void detach() {
		SelectionManager.getInstance().clearSelectionListener(this);
	}

	@Override
	public int getGroupCount() {
		return getDates().size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return getRecordsAt(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// The group object is the day's SummationResult, computed on first access and then cached.
		return getSummary(getDates().get(groupPosition));
	}

	/**
	 * Summarizes in this adapter's mode over one whole day, from its start up to the start of the
	 * next day, whatever time of day the date carries.
	 */
	protected SummationResult computeSummary(final java.util.Date date) {

		final java.util.Date startDate = DateHelper.getInstance().startOfDay(date);
		final java.util.Date endDate = DateHelper.getInstance()
				.startOfNextDay(date);

		SummaryCalculator sc = new SummaryCalculator();
		return sc.summarize(startDate, endDate, mode, false);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getRecordsAt(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Child ids come from the entry's database id, matching hasStableIds returning true; group ids
	 * are just positions.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return ((Entry) getChild(groupPosition, childPosition)).getId();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A new header view is inflated on every call; convertView is not reused.
		final Date startDate = getDates().get(groupPosition);

		View view = ThemeManager.getInstance().inflateLayout(
				R.layout.listitem_overview, parent, false);

		ViewUtils.bindDateHeader(null, startDate, view, false);

		ViewGroup parent_ = (ViewGroup) view.findViewById(R.id.SummationPanel);

		// Summary views go into the SummationPanel of the header; null lists and null entries are
		// skipped.
		final SummationResult result = (SummationResult) getGroup(groupPosition);
		List<View> views = createSummaryViews(groupPosition, result,
				getRecordsAt(groupPosition), parent);
		if (views != null) {
			for (View newView : views) {
				if (newView == null) {
					continue;
				}
				parent_.addView(newView);
			}
		}

		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final View view;

		final List<CompositeEntry> items = getRecordsAt(groupPosition);
		final CompositeEntry entry = items.get(childPosition);
		CompositeEntry nextEntry = null;
		// Only adapters with a category have a recordFinder, so AllAdapter rows always get a null
		// nextEntry.
		if (recordFinder != null) {
			// The last row of a day may continue a group that started earlier
			if (childPosition == items.size() - 1) {
				final Entry previous = recordFinder.previousEntryOf(items);

				// A preceding group is passed as nextEntry only when the entry before the day's
				// items exists and its key differs from this row's.
				if (previous != null && previous.getKey() != entry.getKey()) {
					nextEntry = recordFinder.previousGroupOf(items);
				}
			}
		}

		DayRowViews itemView = createItemView(items, entry, nextEntry,
				childPosition, parent, true);

		// Created once, from the first parent seen, and reused for every row and for the select
		// and deselect animations.
		if (actionHandler == null) {
			actionHandler = new EntryViewHelper((ListView) parent);
		}
		actionHandler.refreshViews(entry, itemView);

		view = itemView.getRowView();

		// Both spacers are forced visible on every row, whichever subclass built it.
		View leftSpace = view.findViewById(R.id.LeftSpace);
		leftSpace.setVisibility(View.VISIBLE);
		View leftSpaceOuter = view.findViewById(R.id.OuterLeftSpace);
		leftSpaceOuter.setVisibility(View.VISIBLE);

		return view;
	}

	/**
	 * Setting dates to null rather than clearing it makes getDates query the source again.
	 * notifyDataSetChanged makes the list ask for counts and views again.
	 */
	public void clearCache() {
		dates = null;
		summaryCache.clear();
		itemCache.clear();

		notifyDataSetChanged();
	}

	@Override
	public int getChildTypeCount() {
		return 5;
	}

	@Override
	public void onDeselected(Entry entry) {
		if (actionHandler != null) {
			actionHandler.animateDeselect(entry);
		}
	}

	@Override
	public void onSelected(Entry entry) {
		if (actionHandler != null) {
			actionHandler.animateSelect(entry);
		}
	}

	/**
	 * With no recordSource, a null dates stays null; subclasses without a category must override
	 * this method.
	 */
	protected List<Date> getDates() {
		if (dates == null && recordSource != null) {
			dates = recordSource.listDates(Navigator.getInstance()
					.getActiveProfileId());
		}

		return dates;
	}

	private SummationResult getSummary(final java.util.Date date) {
		// The summary is computed only once per day until clearCache runs.
		if (!summaryCache.containsKey(date)) {
			SummaryCalculator sc = new SummaryCalculator();

			SummationResult result = computeSummary(date);

			summaryCache.put(date, result);
		}

		return summaryCache.get(date);
	}

	/**
	 * The day's groups come from recordFinder for the active profile. The returned list is the
	 * cached instance, so callers that change it change the cache.
	 */
	protected List<CompositeEntry> getRecords(java.util.Date date) {
		if (!itemCache.containsKey(date)) {
			List<CompositeEntry> entries1 = recordFinder.getGroupsAt(Navigator
					.getInstance().getActiveProfileId(), date);
			itemCache.put(date, entries1);
		}

		return itemCache.get(date);
	}

	private List<CompositeEntry> getRecordsAt(int groupPosition) {
		return getRecords(getDates().get(groupPosition));
	}

	protected abstract DayRowViews createItemView(List<CompositeEntry> list,
			final CompositeEntry entry, final CompositeEntry nextEntry,
			int position, ViewGroup parent, Boolean isChild);

	protected abstract List<View> createSummaryViews(int groupPosition,
			SummationResult result, List<CompositeEntry> list, ViewGroup parent);
}
