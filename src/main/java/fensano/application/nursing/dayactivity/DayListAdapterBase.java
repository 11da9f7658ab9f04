/*
 * Base list adapter for the day screens. It holds the composite entries to display, resolves which
 * profile to show and turns each row into views through createRowViews and EntryViewHelper.
 * Subclasses fill items in their own reload after calling this reload. The base keeps expanded
 * rows expanded across reloads through snapshotSelection and restoreSelection keyed by DayItemKey,
 * and it follows SelectionManager between register and unregister.
 */
package fensano.application.nursing.dayactivity;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.Navigator;
import fensano.application.nursing.actions.EntryViewHelper;
import fensano.application.nursing.actions.SelectionListener;
import fensano.application.nursing.actions.SelectionManager;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.database.CompositeDatabase;
import fensano.application.nursing.database.SqlDatabase;
import fensano.application.nursing.database.PumpingDao;
import fensano.application.nursing.model.CompositeEntry;
import fensano.application.nursing.model.Entry;
import fensano.application.nursing.model.RunningEntry;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.common.AppLogger;
import fensano.library.utilities.common.DateHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressWarnings({"WeakerAccess", "rawtypes", "unchecked"})
public abstract class DayListAdapterBase extends BaseAdapter implements SelectionListener{
    // Replaced or refilled by subclass reloads; row positions, ids and getView all index into it.
    protected List<CompositeEntry> items;
    protected boolean useDateRange = true;
    protected BaseActivity activity = null;
    // Set by subclasses to the earliest end time among unlocked entries; isOutOfRange uses it when
    // useDateRange is false.
    protected Date lastDate = null;

    protected long babyId = -1;
    // -1 means "follow the active profile"; any other value pins babyId.
    private long overrideBabyId = -1;

    protected boolean showInProgress = false;
    private EntryViewHelper actionHandler = null;

    protected final PumpingDao activityRepository;
    protected SqlDatabase repository;

    protected final CompositeDatabase compositeRepository;
    protected Resources resources = null;

    public DayListAdapterBase(BaseActivity activity,
                              PumpingDao activityRepository,
                              CompositeDatabase baseRepository,
                              boolean showInProgress) {

        repository = DatabaseRegistry.getInstance().getSqlDatabase();
        items = new ArrayList<>();
        this.activity = activity;
        this.activityRepository = activityRepository;
        this.showInProgress = showInProgress;
        this.compositeRepository = baseRepository;
        // Without an activity, resources come from the application context.
        if (activity != null) {
            resources = activity.getResources();
        } else {
            resources = MyApplication.getAppContext().getResources();
        }
        resolveBabyId();
    }

    private void resolveBabyId() {
        if (overrideBabyId == -1) {
            babyId = Navigator.getInstance().getActiveProfileId();
        } else {
            babyId = overrideBabyId;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is built on every call; convertView is not reused.
        DayRowViews views = createRowViews(position, parent);

        Entry entry = items.get(position);

        // The helper is created lazily with the first parent, which must be a ListView, and is
        // reused for later rows and for select and deselect animations.
        if (actionHandler == null)
            actionHandler = new EntryViewHelper((ListView)parent);

        actionHandler.refreshViews(entry, views);
        return views.getRowView();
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
        return items.get(position).getId();
    }

    // Empty lists are never out of range. In date-range mode the result is false only when both
    // the first and the last real items overlap today. Otherwise it compares lastDate with the
    // same time one day ago; for example, at 10:00 a lastDate of yesterday 09:00 is out of range,
    // but 11:00 is not.
    public boolean isOutOfRange() {
        boolean result = true;
        if (items == null || items.size() == 0)
            return false;

        if (useDateRange) {
            Date now = new Date();
            CompositeEntry first = findFirstItem();
            CompositeEntry last = findLastItem();
            // Only locked and running items exist, so there is nothing to judge.
            if (first == null || last == null)
                return false;
            boolean firstOutside = !DateHelper.getInstance().overlapsDay(now, first.getStartTime(), first.getEndTime());
            if (DateHelper.getInstance().overlapsDay(now, last.getStartTime(), last.getEndTime()))
                result = firstOutside;
        } else if (lastDate != null) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_YEAR, -1);
            if (!cal.getTime().after(lastDate))
                result = false;
        } else {
            result = false;
        }
        return result;
    }

    private CompositeEntry findFirstItem() {
        CompositeEntry result = null;
        for(int i = 0; i < items.size(); i++) {
            CompositeEntry item = items.get(i);
            // Locked composites from ensureLastComposite and running entries are skipped because
            // neither belongs to the loaded range.
            if(!item.isLocked() && !(item instanceof RunningEntry)) {
                result = item;
                break;
            }
        }
        return result;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every row layout createRowViews can return.
        return 3;
    }

    abstract protected DayRowViews createRowViews(int position, ViewGroup parent);

    private CompositeEntry findLastItem() {
        CompositeEntry result = null;
        for(int i = items.size()-1; i >= 0; i--) {
            CompositeEntry item = items.get(i);
            if(!item.isLocked() && !(item instanceof RunningEntry)) {
                result = item;
                break;
            }
        }
        return result;
    }

    public abstract DayListAdapterBase copy();


    // Only expanded rows are recorded, as id-and-kind keys, because reloads create new entry
    // objects.
    protected Set<DayItemKey> snapshotSelection() {
        HashSet<DayItemKey> selection = new HashSet<>();
        for(CompositeEntry entry: items)
            if(entry.isExpanded())
                selection.add(new DayItemKey(entry));

        return selection;
    }

    // Only sets expanded; rows missing from the snapshot keep whatever state they were loaded
    // with.
    protected void restoreSelection(Set<DayItemKey> selection, List<CompositeEntry> items){
        for(CompositeEntry entry: items)
            if(selection.contains(new DayItemKey(entry)))
                entry.setExpanded(true);
    }

    public void reload(){
        resolveBabyId();
        // Adapters showing an in-progress row drop the current selection on each reload.
        if(showInProgress)
            SelectionManager.getInstance().clearSelection();
        notifyDataSetChanged();
    }

    // Runs only when the query returned nothing. It then shows the group of the latest finished
    // entry, locked so the range checks and the subclass sums ignore it; a missing group is
    // reported and leaves the list empty.
    protected void ensureLastComposite(boolean startAtEnd){
        if(items.size() == 0) {
            Entry entry = activityRepository.getLatestEnd(babyId);
            if (entry != null) {
                CompositeEntry lastComposite = compositeRepository.getGroup(entry.getKey());
                if(lastComposite != null) {
                    lastComposite.setLocked(true);
                    items.add(lastComposite);
                }
                else
                    AppLogger.reportError("DayListAdapterBase", "Last Composite is null!!!");
            }
        }
    }

    // Clears the selection before taking over as listener so no stale selection is animated; the
    // reload then loads fresh data.
    public void register() {
        SelectionManager.getInstance().clearSelection();
        SelectionManager.getInstance().setSelectionListener(this);
        reload();
    }

    public void unregister() {
        SelectionManager.getInstance().clearSelectionListener(this);
    }

    @Override
    public void onDeselected(Entry entry) {
        if(actionHandler != null)
            actionHandler.animateDeselect(entry);
    }

    @Override
    public void onSelected(Entry entry) {
        if(actionHandler != null)
            actionHandler.animateSelect(entry);
    }

    // Passing -1 returns to following the active profile.
    public void setBabyId(long babyId){
        overrideBabyId = babyId;
        resolveBabyId();
    }
}
