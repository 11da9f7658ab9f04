/*
 * Supplies the rows of the measurement list, which are the active profile's entries loaded lazily
 * from the measurement database. Each row is built from its entry, the profile, and the next later
 * entries that carry a weight, length or head value. A needsReload flag delays loading until the
 * list next asks for a count, item or view, and database or profile changes only set the flag and
 * notify the list. Selection events from SelectionManager are passed to the row animation helper.
 */
package fensano.application.nursing.measurement;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import fensano.application.nursing.Navigator;
import fensano.application.nursing.actions.EntryViewHelper;
import fensano.application.nursing.actions.SelectionListener;
import fensano.application.nursing.actions.SelectionManager;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.database.MeasurementDatabase;
import fensano.application.nursing.dayactivity.DayRowViews;
import fensano.application.nursing.layout.items.MeasurementItemBuilder;
import fensano.application.nursing.model.Entry;
import fensano.application.nursing.model.EntryListener;
import fensano.application.nursing.model.MeasurementEntry;
import fensano.application.nursing.model.EntryRecord;
import fensano.application.nursing.navigation.options.Refreshable;
import fensano.library.utilities.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MeasurementListAdapter extends BaseAdapter implements SelectionListener, EntryListener, Refreshable {
    private MeasurementItemBuilder rowBuilder = null;
    private List<MeasurementEntry> entries = new ArrayList<MeasurementEntry>();
    /**
     * True until the first load, and set again by every change notification.
     */
    private boolean needsReload = true;
    private EntryRecord profile = null;
    private EntryViewHelper actionHandler = null;

    public MeasurementListAdapter(BaseActivity a) {
        rowBuilder = new MeasurementItemBuilder(a);
    }

    public void register() {
        SelectionManager.getInstance().setSelectionListener(this);
        SelectionManager.getInstance().clearSelection();
    }

    public void unregister() {
        SelectionManager.getInstance().clearSelectionListener(this);
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        loadEntriesIfNeeded();

        MeasurementEntry entry = entries.get(position);
        View row = rowBuilder.createView(parent, entry, findNextEntryWith(position, MeasurementType.Weight),
                findNextEntryWith(position, MeasurementType.Length),
                findNextEntryWith(position, MeasurementType.Head),
                profile);

        // Built from the first parent ListView seen and reused for all later rows.
        if (actionHandler == null) {
            actionHandler = new EntryViewHelper((ListView) parent);
        }

        actionHandler.refreshViews(entry, new DayRowViews(row));
        return row;
    }

    /**
     * Scans forward from the row after position and returns the first entry with a value of type,
     * or null if there is none. Example: with entries [A weight, B length only, C weight],
     * position 0 and Weight give C, and position 2 gives null.
     */
    private MeasurementEntry findNextEntryWith(int position, MeasurementType type) {
        MeasurementEntry next = null;

        for (int i = position + 1, n = entries.size(); i < n; i++) {
            MeasurementEntry entry = entries.get(i);
            if ((entry != null) && (entry.getValue(type) != null)) {
                next = entry;
                break;
            }
        }

        return next;
    }

    public void loadEntriesIfNeeded() {
        if (needsReload) {
            // Cleared before loading so that the notifyDataSetChanged below, which makes the list
            // ask for counts and views again, does not trigger a second reload.
            needsReload = false;
            profile = DatabaseRegistry.getInstance().getSqlDatabase().getProfile(Navigator.getInstance().getActiveProfileId());

            List<Entry> list = MeasurementDatabase.getInstance().listByProfileOrdered(Navigator.getInstance().getActiveProfileId(), true);

            entries = new ArrayList<MeasurementEntry>();
            for (Entry entry : list) {
                // Every item in the list must be a MeasurementEntry, or this cast throws.
                entries.add((MeasurementEntry) entry);
            }

            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        loadEntriesIfNeeded();
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        loadEntriesIfNeeded();
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        loadEntriesIfNeeded();
        // Ids are row positions, so they do not stay fixed across reloads.
        return position;
    }

    @Override
    public void onSessionChanged(Change change) {
        // Only these two changes affect the rows; any other change is ignored.
        if (change == Change.MeasurementEntryChanged || change == Change.ProfileUpdated) {
            needsReload = true;
            notifyDataSetChanged();
        }
    }

    @Override
    public void updateLayout() {
        // Forces a reload on the next data request, as a measurement change does.
        needsReload = true;
        notifyDataSetChanged();
    }

    @Override
    public void onDeselected(Entry entry) {
        // Until a row has been drawn and the helper exists, selection events are dropped.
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

}
