package fensano.application.nursing.dayactivity;

import android.view.ViewGroup;

import fensano.application.nursing.R;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.data.StartObject;
import fensano.application.nursing.database.SleepingCompositeDatabase;
import fensano.application.nursing.database.SleepingDatabase;
import fensano.application.nursing.layout.items.SleepingLayout;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.CompositeEntry;
import fensano.application.nursing.model.Entry;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.model.RunningEntry;
import fensano.application.nursing.model.SleepingEntry;
import fensano.application.nursing.navigation.options.Settings2;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.common.ViewUtils;

import java.util.Date;
import java.util.Set;

/**
 * Adapter for the sleeping list
 */

public class DayListAdapterSleeping extends DayListAdapterBase {
    /**
     * Unique row factory
     */
    private SleepingLayout sleepRowFactory = null;
    /**
     * Total amount of sleeping in ms
     */
    private long sleepDuration = 0;
    /**
     * Total amount of crying in ms
     */
    private long cryDuration = 0;

    /**
     * Item in which the duration summaries are added
     */
    private CompositeEntry compositeItem = null;

    /**
     * Creates a new adapter
     *
     * @param activity The activity in which the list will be shown
     * @param showInProgress If true, an incomplete item will be shown if available
     */
    public DayListAdapterSleeping(BaseActivity activity, boolean showInProgress) {
        // The composite table also serves as the source that ensureLastComposite falls back on.
        super(activity,
                DatabaseRegistry.getInstance().getCompositeTable(Category.Sleeping),
                DatabaseRegistry.getInstance().getCompositeDatabase(Category.Sleeping),
                showInProgress);
        sleepRowFactory = new SleepingLayout(activity);
    }

    /**
     * Creates a duplicate for the current adapter (without updating the content)
     * The content will have to be updated separately if required
     *
     * @return a new adapter
     */
    @Override
    public DayListAdapterBase copy() {
        return new DayListAdapterSleeping(activity, showInProgress);
    }

    @Override
    public DayRowViews createRowViews(int position, ViewGroup parent) {
        return ViewUtils.buildDayActivityView(sleepRowFactory, items,
                compositeItem, position, parent, useDateRange,
                resources.getString(R.string.label_sleeping),
                resources.getString(R.string.label_crying),
                EntryKind.Sleeping, true, true, true);
    }

    /**
     * Reloads all the data from the database and refreshes the whole view
     */
    @Override
    public synchronized void reload() {
        super.reload();
        useDateRange = Settings2.getInstance().getBoolean(Settings2.KeyShowOnlyCurrentDay);

        // Reset all counters
        sleepDuration = 0;
        // Totals are rebuilt from zero on each reload.
        cryDuration = 0;

        // Must come before items is replaced, because expansion is read from the current entries.
        Set<DayItemKey> selection = snapshotSelection();

        if (useDateRange)
            items = SleepingCompositeDatabase.getInstance().getGroupsAt(babyId, new Date());
        else {
            items = SleepingCompositeDatabase.getInstance().getGroups(babyId);
        }

        // When the query finds no groups, the group of the latest finished sleep is shown locked.
        ensureLastComposite(true);

        // Check if a sleeping is running, if yes, add it to the list
        StartObject startObject = SleepingDatabase.getInstance().getStartObject(babyId);
        // Only an unsynced start record becomes a running row at the top.
        if (showInProgress && startObject != null && !startObject.isPaused()) {
            RunningEntry item = new RunningEntry(startObject);
            items.add(0, item);
        }

        // Taken after the fallback group and the running row have been added.
        compositeItem = SleepingCompositeDatabase.getInstance().previousGroupOf(items);

        lastDate = new Date();
        for (CompositeEntry item: items) {
            // Mark the last day
            if (!item.isLocked()) {
                for (Entry child: item.getChildren()) {
                    // Every child of an unlocked group must be a SleepingEntry, or the cast
                    // throws.
                    SleepingEntry entry = (SleepingEntry)child;
                    SleepingEntry filledEntry =
                            sleepRowFactory.adjustEntry(entry, useDateRange, true);
                    // Kinds other than Sleeping and Crying add to neither total. Both totals are
                    // in ms.
                    if (filledEntry.getKind() == EntryKind.Sleeping) {
						sleepDuration += filledEntry.getSpan();
                    } else if (filledEntry.getKind() == EntryKind.Crying) {
						cryDuration += filledEntry.getSpan();
					}

                    if (child.getEndTime().before(lastDate))
                        lastDate = child.getEndTime();
                }
            }
        }

        // Runs after the new list is complete, so restored entries are the ones shown.
        restoreSelection(selection, items);

        notifyDataSetChanged();
    }

    /**
     * @return The total amount of sleeping in ms
     */
    public long getSleepDuration() {
        return sleepDuration;
    }

    /**
     * @return The total amount of crying in ms
     */
    public long getCryDuration() {
        return cryDuration;
    }

}
