/*
 * Feeds an alarm-type picker with a fixed row for each of feeding, pumping and sleeping, followed
 * by one row per event type loaded for a profile. The list is read once in the constructor, so
 * event types added later appear only in a new adapter. Position arithmetic is shared by every
 * method: rows below the fixed-label count are the built-in types, and the rest index into the
 * event-type list after that count is subtracted.
 */
package fensano.application.nursing.alarms;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.database.EventDatabase;
import fensano.application.nursing.model.Baby;
import fensano.application.nursing.model.EntryType;
import fensano.library.utilities.icons.ThemeManager;

import java.util.Arrays;
import java.util.List;

public class AlarmTypeAdapter extends BaseAdapter
{
    /**
     * Snapshot of the profile's event types, shown after the three fixed rows.
     */
    private final List<Baby> eventTypes;
    private final List<Integer> alarmTypeLabels = Arrays.asList(R.string.label_addon_nursing_feeding,
                                                                R.string.label_pumping,
                                                                R.string.label_sleeping);

    public AlarmTypeAdapter(long profileId)
    {
        this.eventTypes = EventDatabase.getInstance().getEventTypes(profileId);
    }

    @Override
    public int getCount()
    {
        return alarmTypeLabels.size() + eventTypes.size();
    }

    @Override
    public Object getItem(int i)
    {
        // Fixed rows have no backing object and yield null; for example, position 4 maps to event
        // type index 1.
        return i < alarmTypeLabels.size() ? null : eventTypes.get(i - alarmTypeLabels.size());
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent)
    {
        Resources resources = parent.getResources();
        // A fresh row is inflated on every call, and the recycled view is not reused.
        View v = ThemeManager.getInstance().inflateLayout(R.layout.listitem_alarm, parent, false);

        String txt = i < alarmTypeLabels.size()
                ? resources.getString(alarmTypeLabels.get(i))
                : ((Baby) getItem(i)).getName();

        TextView typeView = (TextView) v.findViewById(R.id.TypeView);
        typeView.setText(txt);

        return v;
    }

    /**
     * Positions 0 to 2 map to the built-in daily types in label order, and any later position is
     * an event row, so it maps to Event_Daily.
     */
    public EntryType getAlarmType(int position) {
        switch (position)
        {
            case 0:
                return EntryType.Nursing_Daily;
            case 1:
                return EntryType.Pumping_Daily;
            case 2:
                return EntryType.Sleeping_Daily;
            default:
                return EntryType.Event_Daily;
        }
    }

    /**
     * Returns -1 for built-in rows, which have no event type, and otherwise returns the id of the
     * event type shown at that row.
     */
    public long getEventTypeId(int position) {
        return position < alarmTypeLabels.size()
                ? -1
                : eventTypes.get(position - alarmTypeLabels.size()).getId();
    }
}
