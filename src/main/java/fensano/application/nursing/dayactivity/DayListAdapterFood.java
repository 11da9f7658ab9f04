package fensano.application.nursing.dayactivity;

import android.view.ViewGroup;

import fensano.application.nursing.R;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.data.StartObject;
import fensano.application.nursing.database.FoodCompositeDatabase;
import fensano.application.nursing.database.FoodEntryDatabase;
import fensano.application.nursing.layout.items.FoodLayout;
import fensano.application.nursing.model.BreastfeedingEntry;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.CompositeEntry;
import fensano.application.nursing.model.Entry;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.model.RunningEntry;
import fensano.application.nursing.navigation.options.Settings2;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.common.ViewUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Set;

/**
 * Adapter for the food list
 */

public class DayListAdapterFood extends DayListAdapterBase {
    /** Unique row factory */
    private FoodLayout foodRowFactory = null;
    /** Total duration of the left nursings */
    private long leftDuration = 0;
    /** Total duration of the right nursings */
    private long rightDuration = 0;
    /** Item in which the duration summaries are added */
    private CompositeEntry compositeItem = null;

    /**
     * Creates a new adapter
     *
     * @param activity The activity in which the list will be shown
     * @param showInProgress If true, an incomplete item will be shown if available
     */
    public DayListAdapterFood(BaseActivity activity, boolean showInProgress) {
        // The composite table also serves as the source that ensureLastComposite falls back on.
        super(activity,
                DatabaseRegistry.getInstance().getCompositeTable(Category.Food),
                DatabaseRegistry.getInstance().getCompositeDatabase(Category.Food),
                showInProgress);
        foodRowFactory = new FoodLayout(activity);
    }

    /**
     * Creates a duplicate for the current adapter (without updating the content)
     * The content will have to be updated separately if required
     *
     * @return a new adapter
     */
    @Override
    public DayListAdapterBase copy() {
        return new DayListAdapterFood(activity, showInProgress);
    }

    @Override
    public DayRowViews createRowViews(int position, ViewGroup parent) {
        return ViewUtils.buildDayActivityView(foodRowFactory, items,
                compositeItem, position, parent, useDateRange,
                resources.getString(R.string.label_left),
                resources.getString(R.string.label_right),
                null, true, true, true);
    }

    /**
     * Reloads all the data from the database and refreshes the whole view
     */
    @Override
    public synchronized void reload() {
        super.reload();
        useDateRange = Settings2.getInstance().getBoolean(Settings2.KeyShowOnlyCurrentDay);
        boolean startAtEnd = Settings2.getInstance().getBoolean(Settings2.KeyStartTimeAtEnd);
        // Reset all counters
        leftDuration = 0;
        rightDuration = 0;

        // Must come before items is cleared, because expansion is read from the current entries.
        Set<DayItemKey> selection = snapshotSelection();

        // This adapter clears and refills the same list instead of replacing it.
        items.clear();
        if (useDateRange)
            items.addAll(FoodCompositeDatabase.getInstance().getGroupsAt(babyId, new Date()));
        else
            items.addAll(FoodCompositeDatabase.getInstance().getGroups(babyId));

        // Add the last composite if necessary
        ensureLastComposite(startAtEnd);

        // Check if a feeding is running, if yes, add it to the list
        StartObject startObject = FoodEntryDatabase.getInstance().findStartObject(babyId);
        // Only an unsynced start record becomes a running row at the top; a synced one is not
        // shown.
        if (showInProgress && startObject != null && !startObject.isPaused()) {
            RunningEntry item = new RunningEntry(startObject);
            items.add(0, item);
        }

        // Taken from the unsorted list, which already holds the running row and any fallback
        // group.
        compositeItem = FoodCompositeDatabase.getInstance().previousGroupOf(items);

        // Newest first by start time. Equal start times compare as 0, and Collections.sort is
        // stable, so their order is kept.
        Collections.sort(items, new Comparator() {
            @Override
            public int compare(Object entryComposite1, Object entryComposite2) {
                return compareEntries((CompositeEntry)entryComposite1, (CompositeEntry)entryComposite2);
            }

            int compareEntries(CompositeEntry e1, CompositeEntry e2) {
                int result = 0;
                if (e2.getStartTime().after(e1.getStartTime()))
                    result = 1;
                else if (e2.getStartTime().before(e1.getStartTime()))
                    result = -1;
                return  result;
            }
        });

        // Only unlocked groups feed the sums and lastDate.
        lastDate = new Date();
        // Mark the last day
        for (CompositeEntry item: items) {
            if (!item.isLocked()) {
                for (Entry child: item.getChildren()) {
                    // Only breastfeeding children add to the durations; every child still moves
                    // lastDate.
                    if (child instanceof BreastfeedingEntry)
                        addEntryToSums((BreastfeedingEntry)child);
                    if (child.getEndTime().before(lastDate))
                        lastDate = child.getEndTime();
                }
            }
        }

        restoreSelection(selection, items);

        notifyDataSetChanged();
    }

    /**
     * Adds a specific entry to the sums
     *
     * @param entry The entry to handle
     */
    private void addEntryToSums(BreastfeedingEntry entry) {
        // The span comes from the summary the layout builds for the current range. Any kind other
        // than Nursing_Left counts toward the right side.
        BreastfeedingEntry filledEntry =
                foodRowFactory.adjustEntry(entry, useDateRange, true);

            if (filledEntry.getKind() == EntryKind.Nursing_Left) {
                leftDuration += filledEntry.getSpan();
            } else {
                rightDuration += filledEntry.getSpan();
            }
    }

    /**
     * @return The total duration of the right nursings
     */
    public long getRightDuration() {
        return rightDuration;
    }

    /**
     * @return Total duration of the left nursings
     */
    public long getLeftDuration() {
        return leftDuration;
    }

}
