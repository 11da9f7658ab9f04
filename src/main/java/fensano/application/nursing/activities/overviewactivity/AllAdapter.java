/*
 * Merges the nursing, sleeping, pumping and event overviews into one day-by-day list by holding
 * one adapter per category and delegating to them. The day list is the union of every category's
 * dates, newest first. A day's rows are all categories' groups for that day, newest start time
 * first. Each row is drawn by the adapter that owns the entry's category group. The day header
 * stacks whatever summary views each category adapter returns. Clearing the cache cascades to all
 * four child adapters, so a refresh of this view also refreshes them.
 */
package fensano.application.nursing.activities.overviewactivity;

import android.view.View;
import android.view.ViewGroup;

import fensano.application.nursing.Navigator;
import fensano.application.nursing.SessionListener;
import fensano.application.nursing.database.EventCompositeDatabase;
import fensano.application.nursing.database.EventDatabase;
import fensano.application.nursing.database.FoodCompositeDatabase;
import fensano.application.nursing.database.FoodEntryDatabase;
import fensano.application.nursing.database.PumpingCompositeDatabase;
import fensano.application.nursing.database.PumpingDatabase;
import fensano.application.nursing.database.SleepingCompositeDatabase;
import fensano.application.nursing.database.SleepingDatabase;
import fensano.application.nursing.dayactivity.DayRowViews;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.CompositeEntry;
import fensano.application.nursing.summary.SummationResult;
import fensano.library.utilities.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AllAdapter extends BaseOverviewAdapter {
	/**
	 * One adapter per category; each keeps its own date, summary and record caches, which
	 * clearCache resets together with this adapter's.
	 */
	private NursingAdapter nursingAdapter = null;
	private SleepingAdapter sleepingAdapter = null;
	private PumpingAdapter pumpingAdapter = null;
	private EventAdapter eventAdapter = null;
	
	public AllAdapter(BaseActivity parentActivity) {
		// Category.Undefined leaves recordSource and recordFinder null in the base class, which is
		// why getDates and getRecords are overridden here and why getChildView never looks up a
		// continuing group for this adapter.
		super(parentActivity, null, SessionListener.SessionType.All, Category.Undefined);
		
		nursingAdapter = new NursingAdapter(parentActivity);
		sleepingAdapter = new SleepingAdapter(parentActivity);
		pumpingAdapter = new PumpingAdapter(parentActivity);
		eventAdapter = new EventAdapter(parentActivity);
	}
	
	@Override
	protected DayRowViews createItemView(final List<CompositeEntry> entries, final CompositeEntry entry, final CompositeEntry nextEntry, final int position, final ViewGroup parent, Boolean isChild) {

		// Dispatch on the category group of the entry's kind; isChild is forced to false for every
		// delegate. Any other group gets null.
		if (entry.getKind().getGroup() == Category.Food) {
			return nursingAdapter.createItemView(entries, entry, nextEntry, position, parent, false);
		} else if (entry.getKind().getGroup() == Category.Sleeping) {
			return sleepingAdapter.createItemView(entries, entry, nextEntry, position, parent, false);
		} else if (entry.getKind().getGroup() == Category.Pumping) {
			return pumpingAdapter.createItemView(entries, entry, nextEntry, position, parent, false);
		} else if (entry.getKind().getGroup() == Category.Event) {
			return eventAdapter.createItemView(entries, entry, nextEntry, position, parent, false);
		}

		return null;
	}

	@Override
	protected List<java.util.Date> getDates() {
		// The base class sets dates to null only in clearCache, so the merged list is built once
		// per cache reset.
		if (dates == null) {
			List<java.util.Date> startDates1 = SleepingDatabase
					.getInstance()
					.listDates(
							Navigator.getInstance().getActiveProfileId());
			List<java.util.Date> startDates2 = FoodEntryDatabase
					.getInstance()
					.listDates(
							Navigator.getInstance().getActiveProfileId());
			List<java.util.Date> startDates3 = PumpingDatabase
					.getInstance().listDates(
							Navigator.getInstance().getActiveProfileId());
			List<java.util.Date> startDates4 = EventDatabase.getInstance().listDates(Navigator.getInstance().getActiveProfileId());
			
			// Appending into the list returned by the sleeping database yields one combined list
			// that may hold the same day several times, once per category with records that day.
			startDates1.addAll(startDates2);
			startDates1.addAll(startDates3);
			startDates1.addAll(startDates4);
			
			// The HashSet drops days that several categories share; order is then restored by the
			// sort below.
			Set<Date> startDateSet = new HashSet<java.util.Date>(startDates1);
			dates = new ArrayList<java.util.Date>(startDateSet);

			// A later day compares as -1, so it comes first: of two days, the later one is placed
			// above the earlier one.
			Collections.sort(dates, new Comparator<java.util.Date>() {
				@Override
				public int compare(java.util.Date lhs, java.util.Date rhs) {
					return lhs.after(rhs) ? -1 : 1;
				}
			});
		}

		return dates;
	}
	
	@Override
	protected List<CompositeEntry> getRecords(java.util.Date date) {
		
		// The rows are built once per day and then served from itemCache until clearCache runs.
		if (!itemCache.containsKey(date)) {
			// Each category adapter resolves the day through its own composite database and cache;
			// the other three categories' groups are appended to the nursing list.
			List<CompositeEntry> children = nursingAdapter.getRecords(date);
			children.addAll(pumpingAdapter.getRecords(date));
			children.addAll(sleepingAdapter.getRecords(date));
			children.addAll(eventAdapter.getRecords(date));
			
			// Comparing rhs to lhs sorts by descending start time, so the latest group of the day
			// is at position 0 whatever its category.
			Collections.sort(children, new Comparator<CompositeEntry>() {
				@Override
				public int compare(CompositeEntry lhs, CompositeEntry rhs) {
					return rhs.getStartTime().compareTo(lhs.getStartTime());
				}
			});
			
			itemCache.put(date, children);
		} 
		
		return itemCache.get(date);
	}
	
	@Override
	public List<View> createSummaryViews(int groupPosition, SummationResult result, List<CompositeEntry> entries, ViewGroup parent_) {
		boolean hasGroupSummary = true;
		List<View> views = new ArrayList<View>();
		
		final Date startDate = getDates().get(groupPosition);
		
		// The entries argument is not used. Each category's groups for the day are fetched fresh,
		// because nursing and pumping decide whether to return null from the size of this list.
		// All four adapters read their named totals from the same combined SummationResult.
		hasGroupSummary = appendSummary(groupPosition, hasGroupSummary, views, nursingAdapter, result, parent_, FoodCompositeDatabase.getInstance()
		.getGroupsAt(Navigator.getInstance().getActiveProfileId(), startDate));
		hasGroupSummary = appendSummary(groupPosition, hasGroupSummary, views, sleepingAdapter, result, parent_, SleepingCompositeDatabase.getInstance()
				.getGroupsAt(Navigator.getInstance().getActiveProfileId(), startDate));
		hasGroupSummary = appendSummary(groupPosition, hasGroupSummary, views, pumpingAdapter, result, parent_, PumpingCompositeDatabase.getInstance()
				.getGroupsAt(Navigator.getInstance().getActiveProfileId(), startDate));
		hasGroupSummary = appendSummary(groupPosition, hasGroupSummary, views, eventAdapter, result, parent_, EventCompositeDatabase.getInstance()
				.getGroupsAt(Navigator.getInstance().getActiveProfileId(), startDate));
		
		return views;
	}
	
	/**
	 * Appends the adapter's views only when it returns a list. Nursing and pumping return null for
	 * a day without groups, sleeping returns null when both totals are zero, and event always
	 * returns one view.
	 */
	private boolean appendSummary(int groupPosition, boolean hasGroupSummary, List<View> views, BaseOverviewAdapter adapter, SummationResult result, ViewGroup parent, List<CompositeEntry> entries) {
		List<View> subViews = adapter.createSummaryViews(groupPosition, result, entries, parent);
		if (subViews != null) {
			hasGroupSummary = false;
			views.addAll(subViews);
		}
		return hasGroupSummary;
	}
	
	@Override
	public void clearCache() {
		// The null checks guard calls that can arrive before the constructor has assigned the
		// children, such as a clearCache reached from a base class method. super.clearCache runs
		// last, so its notifyDataSetChanged comes after every child cache is empty.
		if (nursingAdapter != null) {
			nursingAdapter.clearCache();
		}
		if (sleepingAdapter != null) {
			sleepingAdapter.clearCache();
		}
		if (pumpingAdapter != null) {
			pumpingAdapter.clearCache();
		}
		if (eventAdapter != null) {
			eventAdapter.clearCache();
		}
		
		super.clearCache();
	}
}
