/*
 * Pumping list adapter: each reload loads the pumping groups for today or for all time, adds a
 * locked fallback group and a running session when needed, and sums left and right duration and
 * volume over the unlocked entries. The sums are kept in fields, and observers get
 * PumpingSumChanged only when a sum actually changes. reloadData lets callers refresh without that
 * notification.
 */
package fensano.application.nursing.dayactivity;

import android.view.ViewGroup;

import fensano.application.nursing.R;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.database.PumpingCompositeDatabase;
import fensano.application.nursing.database.PumpingDatabase;
import fensano.application.nursing.layout.items.PumpingLayout;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.CompositeEntry;
import fensano.application.nursing.model.Entry;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.model.EntryListener;
import fensano.application.nursing.model.PumpingEntry;
import fensano.application.nursing.model.RunningEntry;
import fensano.application.nursing.navigation.options.Settings2;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.common.ViewUtils;

import java.util.Date;
import java.util.Set;

public class DayListAdapterPumping extends DayListAdapterBase {
    private PumpingLayout pumpingRowFactory = null;
    /**
     * Despite their names, leftAmount and rightAmount hold the summed durations returned by
     * getLeftDuration and getRightDuration; the volumes are kept in leftVolume and rightVolume.
     */
    private long leftAmount = 0;
    private long rightAmount = 0;
    private double leftVolume = 0;
    private double rightVolume = 0;

    /**
     * Group immediately preceding the loaded items, passed to every row build.
     */
    private CompositeEntry compositeItem = null;

    public DayListAdapterPumping(BaseActivity activity, boolean showInProgress) {
        super(activity,
                DatabaseRegistry.getInstance().getEntryTable(Category.Pumping),
                PumpingCompositeDatabase.getInstance(),
                showInProgress);

        pumpingRowFactory = new PumpingLayout(activity);
    }

    @Override
    public DayListAdapterBase copy() {
        return new DayListAdapterPumping(activity, showInProgress);
    }

    @Override
    public DayRowViews createRowViews(int position, ViewGroup parent) {
        return ViewUtils.buildDayActivityView(pumpingRowFactory, items,
                compositeItem, position, parent, useDateRange,
                resources.getString(R.string.label_left),
                resources.getString(R.string.label_right),
                null, true, true, true);
    }

    @Override
    public synchronized void reload(){
        // The public reload always notifies observers when the sums change.
        reloadData(false);
    }

    /**
     * Reloads all the data from the database and refreshes the whole view
     */
    void reloadData(boolean suppressNotifications) {
        // The base reload resolves the profile id that the queries below use.
        super.reload();
        useDateRange = Settings2.getInstance().getBoolean(Settings2.KeyShowOnlyCurrentDay);

        // Taken before items is replaced so the expanded rows can be found again afterwards.
        Set<DayItemKey> selection = snapshotSelection();

        // The list returned by the query is used directly, so it must accept the insertions below.
        if (useDateRange) {
            items = PumpingCompositeDatabase.getInstance().getGroupsAt(babyId, new Date());
        } else {
            items = PumpingCompositeDatabase.getInstance().getGroups(babyId);
        }

        // Computed from the query results only, before the fallback group and the running entry
        // are added.
        compositeItem = PumpingCompositeDatabase.getInstance().previousGroupOf(items);

        // Add the last composite if necessary
        ensureLastComposite(Settings2.getInstance().getBoolean(Settings2.KeyStartTimeAtEndPumping));
        // Check if a Pumping is running, if yes, add it to the list
        fensano.application.nursing.data.PumpingEntry startObject = PumpingDatabase.getInstance().getStartTimes(babyId);
        // Unlike the other adapters there is no pause check: any start times found produce a
        // running row at the top.
        if (showInProgress && startObject != null) {
            RunningEntry item = new RunningEntry(startObject);
            items.add(0, item);
        }

        // These locals shadow the fields: the longs hold durations and the doubles hold volumes.
        // They are compared with the stored values at the end.
        lastDate = new Date();
        long leftDuration = 0;
        long rightDuration = 0;
        double leftAmount = 0;
        double rightAmount = 0;
        // Locked groups add nothing to the sums or to lastDate. Entries go through adjustEntry
        // first, so the sums use the adjusted spans; kinds other than left or right are not
        // summed.
        for(CompositeEntry composite: items) {
            // Mark the last day
            if (!composite.isLocked()) {
                for (Entry child: composite.getChildren()) {
                    PumpingEntry entry = (PumpingEntry)child;
                    PumpingEntry filledEntry =
                            pumpingRowFactory.adjustEntry(entry, useDateRange, true);
                    if (filledEntry.getKind() == EntryKind.Pumping_Left) {
                        leftDuration += filledEntry.getSpan();
                        leftAmount += filledEntry.getAmount();
                    } else if (filledEntry.getKind() == EntryKind.Pumping_Right) {
                        rightDuration += filledEntry.getSpan();
                        rightAmount += filledEntry.getAmount();
                    }

                    // lastDate ends as the earliest child end time, or now if no unlocked child
                    // exists.
                    if (child.getEndTime().before(lastDate))
                        lastDate = child.getEndTime();
                }
            }
        }

        restoreSelection(selection, items);

        // Durations are compared exactly and volumes with a tolerance, so observers fire only on a
        // real change.
        if (leftDuration != this.leftAmount || rightDuration != this.rightAmount ||
                !almostEqual(leftAmount,this.leftVolume) || !almostEqual(rightAmount,this.rightVolume)) {
            this.leftAmount = leftDuration;
            this.rightAmount = rightDuration;
            this.leftVolume = leftAmount;
            this.rightVolume = rightAmount;
            if (!suppressNotifications)
                repository.notifyObservers(EntryListener.Change.PumpingSumChanged);
        }

        notifyDataSetChanged();
    }

    /**
     * Compares 2 double numbers
     * @param a double 1
     * @param b double 2
     * @return if double1 and double2 are almost equal
     */
    private boolean almostEqual(double a, double b) {
        // Example: 12.00001 and 12.0 differ by 0.00001, so they count as equal and trigger no
        // notification.
        return Math.abs(a-b) < 0.0001;
    }

    /**
     * @return Total duration of the left pumpings
     */
    public long getLeftDuration() {
        // The field named leftAmount holds the left duration total.
        return leftAmount;
    }

    /**
     * @return The total duration of the right pumpings
     */
    public long getRightDuration() {
        return rightAmount;
    }

    public double getLeftVolume() {
        return leftVolume;
    }

    public double getRightVolume() {
        return rightVolume;
    }
}
