package fensano.application.nursing.dayactivity;

import android.view.ViewGroup;

import fensano.application.nursing.database.EventCompositeDatabase;
import fensano.application.nursing.database.EventDatabase;
import fensano.application.nursing.layout.items.EventItemBuilder;
import fensano.application.nursing.model.Baby;
import fensano.application.nursing.model.CompositeEntry;
import fensano.application.nursing.model.EventEntry;
import fensano.application.nursing.navigation.options.Settings2;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.common.ViewUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Adapter for the composite event list
 */

public class DayListAdapterComposite extends DayListAdapterBase {
    /**
     * Unique row factory
     */
    private final EventItemBuilder compositeRowFactory;

    /**
     * Listener which will be notified about changes in the content of the list
     */
    private CompositeCountsListener countsListener = null;

    /**
     * Creates a new adapter
     *
     * @param activity The activity in which the list will be shown
     * @param countsListener Listener which receives the composite counts after each reload
     */
    public DayListAdapterComposite(BaseActivity activity, CompositeCountsListener countsListener) {
        // Event lists never show an in-progress entry.
        super(activity, EventDatabase.getInstance(), EventCompositeDatabase.getInstance(), false);
        compositeRowFactory = new EventItemBuilder(activity);
        this.countsListener = countsListener;
    }

    /**
     * Creates a duplicate for the current adapter (without updating the content)
     * The content will have to be updated separately if required
     *
     * @return a new adapter
     */
    @Override
    public DayListAdapterBase copy() {
        // The copy reports to the same counts listener.
        return new DayListAdapterComposite(activity, countsListener);
    }

    @Override
    public DayRowViews createRowViews(int position, ViewGroup parent) {
        CompositeEntry item = items.get(position);
        // The first row compares against null. Every other row compares with the row above, and a
        // day header is drawn when the day differs.
        CompositeEntry previousItem = position > 0 ? items.get(position - 1) : null;
        return compositeRowFactory.createCompositeRow(parent, item, null, null, useDateRange,
                false, false, !ViewUtils.isSameDay(item, previousItem), !item.isLocked());
    }

    /**
     * Reloads all the data from the database and refreshes the whole view
     */
    @Override
    public synchronized void reload() {
        // super.reload resolves babyId before the query below uses it.
        super.reload();
        useDateRange = Settings2.getInstance().getBoolean(Settings2.KeyShowOnlyCurrentDay);
        if(useDateRange)
            items = EventCompositeDatabase.getInstance().getGroupsAt(babyId, new Date());
        else
            items = EventCompositeDatabase.getInstance().getGroups(babyId);

        // lastDate starts at now and moves back to the earliest end time among unlocked groups.
        lastDate = new Date();
        // Mark the last day
        for (CompositeEntry item: items)
            if (!item.isLocked()) {
                if (item.getEndTime().before(lastDate))
                    lastDate = item.getEndTime();
            }

        Map<Baby, Integer> countMap = new HashMap<>();
        for (CompositeEntry item: items) {
            // Keyed by the type of the first child. Every group needs at least one child, and that
            // child must be an EventEntry, or this line throws.
            Baby key = ((EventEntry)item.getChildren().get(0)).getType();
            int count = 1;
            if (countMap.containsKey(key))
                count = countMap.get(key) + 1;
            countMap.put(key, count);
        }
        // The listener gets a fresh map on every reload, including an empty one.
        if (countsListener != null)
            countsListener.onCountsChanged(countMap);

        notifyDataSetChanged();
    }
}
