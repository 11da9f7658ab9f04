package fensano.application.nursing.alarms;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.database.EventDatabase;
import fensano.application.nursing.model.EntryType;
import fensano.application.nursing.model.Record;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.common.DateHelper;
import fensano.library.utilities.common.ViewUtils;
import fensano.library.utilities.icons.ButtonBackgrounds;
import fensano.library.utilities.icons.ThemeManager;

import java.util.List;

public class AlarmListAdapter extends BaseAdapter {
	/**
	 * Held by reference, so a delete from a row also removes the record from the list the caller
	 * passed in.
	 */
	private List<Record> alarms;
	private final BaseActivity owner;
	/**
	 * Event type id handed to the editor when the add row is opened; -1 means name-only mode with
	 * no add row.
	 */
	private long eventTypeId = -1;
	private boolean noEventType = false;
	/**
	 * Profile id handed to the editor for alarms created from the add row.
	 */
	private long profileRef = -1;
	
	public AlarmListAdapter(BaseActivity activity, List<Record> items, long entryType, long profileId) {
		this.owner = activity;
		this.alarms = items;
		noEventType = entryType == -1;
		eventTypeId = entryType;
		noEventType = eventTypeId == -1;
		profileRef = profileId;
	}
	
	// With an event type, an extra "add" row follows the alarms
	@Override
	public int getCount() {
		return noEventType ? alarms.size() : alarms.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Resources resources = owner.getResources();
		
		final int itemCount = getCount();
		// With an event type and 3 alarms, getCount is 4: positions 0 to 2 are alarms and position
		// 3 is the add row.
		if(noEventType || position != itemCount-1) {
			return buildAlarmView(resources, alarms.get(position), parent);
		} else {
			return buildAddView(resources, parent);
		}
	}

	/**
	 * A new row is inflated on every call and convertView is not reused. In name-only mode an
	 * event record shows the name of the event type looked up by its source id, and any other
	 * record shows its type label.
	 */
	private View buildAlarmView(Resources resources, final Record alarm, ViewGroup parent) {
		View item = null;
		if(noEventType) {
			item = ThemeManager.getInstance().inflateLayout(R.layout.listitem_alarm_name, parent, false);
		} else {
			item = ThemeManager.getInstance().inflateLayout(R.layout.listitem_alarm, parent, false);
		}
		if(noEventType) {
			TextView eventName = (TextView)item.findViewById(R.id.NameView);
			EntryType rt = alarm.getType();
			eventName.setText(rt.isEvent() ? EventDatabase.getInstance().getEventType(alarm.getSourceId()).getName() : rt.getLabel());
		}
		TextView type = (TextView)item.findViewById(R.id.TypeView);
		type.setText(alarm.getTypeLabel());

		TextView date = (TextView)item.findViewById(R.id.DateView);
		// Interval alarms hide the time view; every other alarm shows its date formatted as a time
		// of day.
		if(alarm.getType().isInterval()) {
			date.setVisibility(View.GONE);
		} else {
			date.setVisibility(View.VISIBLE);
			date.setText(DateHelper.getInstance().formatTime(alarm.getDate()));
		}
		TextView info = (TextView)item.findViewById(R.id.InfoView);
		info.setText(alarm.getDetailLabel());
		
		ImageView action = (ImageView)item.findViewById(R.id.DeleteButton);
		ButtonBackgrounds.setImageButtonBackground(action, R.attr.icon_action_discard);
		action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The record is removed from the list before notifyDataSetChanged, so getCount
				// already reflects the shorter list when the view refreshes.
				alarms.remove(alarm);
				TodoAlarmManager.getInstance().deleteAlarm(alarm.getRowId());
				notifyDataSetChanged();
			}
		});
		return item;
	}

	private View buildAddView(Resources resources, ViewGroup parent) {
		TextView addAlarmButton = (TextView) ThemeManager.getInstance().inflateLayout(R.layout.listitem_button, parent, false);
		addAlarmButton.setText(R.string.label_add_todo);
		return addAlarmButton;
	}

	/**
	 * Alarm rows open the editor by row id; the add row opens it for a new Event_Daily alarm bound
	 * to eventTypeId and profileRef. Both use the AddTodo request code.
	 */
	public void openItem(int position) {
		final int itemCount = getCount();
		if(noEventType || position != itemCount-1) {
			Record alarm = alarms.get(position);
			EditAlarmDialog.startForAlarm(owner, alarm.getRowId(), ActivityRequestCode.AddTodo);
		} else {
			EditAlarmDialog.startWithType(owner, EntryType.Event_Daily, eventTypeId, profileRef, ActivityRequestCode.AddTodo);
			notifyDataSetChanged();
		}
	}

	/**
	 * Replaces the backing list by reference and redraws the rows.
	 */
	public void setAlarms(List<Record> items) {
		this.alarms = items;
		notifyDataSetChanged();
	}
}
