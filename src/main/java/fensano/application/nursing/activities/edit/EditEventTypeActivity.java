/*
 * Screen for creating or editing an event type (name, color, value kind) and listing its alarms.
 * An Id of -1 means add: a default type is used and first stored when an attribute changes.
 * Otherwise the type is loaded, its alarms are attached and a delete action is shown. Each
 * attribute view opens a picker; onActivityResult applies the returned value, saves the type right
 * away through saveEventType, and redraws through onTabSelected(null). The alarm list is reloaded
 * when an AddTodo request returns.
 */
package fensano.application.nursing.activities.edit;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.activities.ActivityResultCode;
import fensano.application.nursing.activities.NursingSubActivity;
import fensano.application.nursing.alarms.AlarmListAdapter;
import fensano.application.nursing.alarms.TodoAlarmManager;
import fensano.application.nursing.model.Record;
import fensano.application.nursing.model.Baby;
import fensano.application.nursing.model.Entry;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.database.EventDatabase;
import fensano.application.nursing.layout.ColorWheelDialog;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.dialog.CustomAlertDialog;
import fensano.library.utilities.icons.ColorIconFactory;
import fensano.library.utilities.icons.ThemeManager;

public class EditEventTypeActivity extends NursingSubActivity {
	
	/**
	 * From the Id extra; any negative value means add mode, and only a non-negative id loads a
	 * stored type.
	 */
	private long eventTypeId;
	
	private AlarmListAdapter alarmAdapter = null;
	
	/**
	 * Working copy of the type; every attribute change is saved from it at once rather than on
	 * leaving the screen.
	 */
	private Baby eventType = null;
	
	public static void start(long typeId, BaseActivity activity, ActivityRequestCode requestCode) {
		Intent startActivityIntent = new Intent(activity, EditEventTypeActivity.class);
		startActivityIntent.putExtra("Id", typeId);
		activity.startActivityForRequest(startActivityIntent, requestCode);
	}

	@Override
	protected void setupLayout(FrameLayout baseFrame, TextView headerTitle) {
		ThemeManager.getInstance().inflateLayout(R.layout.page_edit_event_type, baseFrame, true);
		
		// set the title
		this.eventTypeId = this.getIntent().getLongExtra("Id", -1);
		if (this.eventTypeId < 0) {
			headerTitle.setText(R.string.label_add);
		}
		else {
			headerTitle.setText(R.string.label_edit);
			// The delete action only exists in edit mode, when the type was loaded from the
			// database.
			this.addActionBarButton(R.drawable.ic_action_discard_dark, new View.OnClickListener() {
				
				public void onClick(View v) {
					// When deleteEventType returns false the screen stays open and an error dialog
					// names the type through the {ItemName} placeholder.
					boolean deleted = EventDatabase.getInstance().deleteEventType(EditEventTypeActivity.this.eventType.getId(), true);
					if (deleted) {
						finish();
					}
					else {
						String message = EditEventTypeActivity.this.getResources().getString(R.string.label_error_delete_event)
								.replace("{ItemName}", EditEventTypeActivity.this.eventType.getName());
						CustomAlertDialog.show(EditEventTypeActivity.this, R.string.label_delete, message, 
								ActivityRequestCode.Undefined, true, false, false);
					}
				}
			});
		}
		
		// Start from a default type and replace it only when an existing id was passed.
		this.eventType = Baby.createDefault();
		if (this.eventTypeId > -1L) {
			this.eventType = EventDatabase.getInstance().getEventType(this.eventTypeId);
			
			// Alarms registered for this type are attached to the loaded object.
			for (Record alarm: TodoAlarmManager.getInstance().getAlarmsForEvent(this.eventType.getId())) {
				this.eventType.addAlarm(alarm);
			}
		}
		
		// show alarms
		this.alarmAdapter = new AlarmListAdapter(this, TodoAlarmManager.getInstance().getAlarmsForEvent(this.eventType.getId()), this.eventType.getId(), this.eventType.getProfileId());
		ListView lv = (ListView) findViewById(R.id.MainView);
		lv.setAdapter(this.alarmAdapter);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> view, View view2, int position, long id) {
				// A tap opens the alarm at that list position through the adapter.
				EditEventTypeActivity.this.alarmAdapter.openItem(position);
			}
		});

		// No entry is involved here; the call fills the name, color and type views from eventType.
		onTabSelected(null);
	}

	@Override
	protected void onTabSelected(Entry entry) {
		super.onTabSelected(entry);
		// set name
		TextView edit = (TextView) findViewById(R.id.Edit_TextView);
		edit.setText(this.eventType.getName());
		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The new name comes back as the Value string under EditName.
				ChangeTextAttributeActivity.start(EditEventTypeActivity.this, EntryKind.Undefined, EditEventTypeActivity.this.getResources().getString(R.string.label_text),
						EditEventTypeActivity.this.eventType.getName(), FilterableListAdapter.MODE_NONE, "", ActivityRequestCode.EditName);
			}
		});
		
		// set color
		ImageView colorView = (ImageView) findViewById(R.id.Edit_ColorView);
		// The color swatch is drawn from the type's color with an empty text.
		ColorIconFactory.setTextIcon(false, colorView, "", this.eventType.getColor());
		colorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ColorWheelDialog.start(EditEventTypeActivity.this, ActivityRequestCode.EditColor);
			}
		});
		
		// set type (position)
		String typeName = this.getResources().getString(R.string.label_event_type_0);
		// Type 1 shows the second label and every other value shows the first; mode 1 of
		// ValueSelectionActivity returns the new type as an int Value under EditType.
		if (this.eventType.getType() == 1) {
			typeName = this.getResources().getString(R.string.label_event_type_1);
		}
		TextView typeView = (TextView) findViewById(R.id.Edit_TypeView);
		typeView.setText(typeName);
		typeView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ValueSelectionActivity.start(EditEventTypeActivity.this, 1, ActivityRequestCode.EditType);
			}
		});

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == ActivityResultCode.Ok_Pressed.ordinal()) {
			if (requestCode == ActivityRequestCode.EditColor.ordinal()) {
				// Falls back to the first wheel color when the Color extra is missing.
				int newColor = data.getIntExtra("Color", this.getResources().getColor(R.color.Color_Wheel_Color_0));
				this.eventType.setColor(newColor);
				this.saveEventType();
				onTabSelected(null);
			}
			else if (requestCode == ActivityRequestCode.EditName.ordinal()) {
				this.eventType.setName(data.getStringExtra("Value"));
				this.saveEventType();
				onTabSelected(null);
			}
			else if (data != null && requestCode == ActivityRequestCode.EditType.ordinal()) {
				// A missing Value gives type 0.
				int value = data.getIntExtra("Value", 0);
				this.eventType.setType(value);
				this.saveEventType();
				onTabSelected(null);
			}
			else if (requestCode == ActivityRequestCode.AddTodo.ordinal()) {
				// Alarms are not stored on eventType here; the list is rebuilt from the manager
				// after an alarm was added.
				this.alarmAdapter.setAlarms(TodoAlarmManager.getInstance().getAlarmsForEvent(this.eventType.getId()));
			}
		}
	}
	
	private void saveEventType() {
		// The id returned by the database is written back, so a type created on this screen keeps
		// its stored id for later saves and alarm lookups.
		this.eventType.setId(EventDatabase.getInstance().saveEventType(this.eventType.getId(), this.eventType.getName(), 
				this.eventType.getColor(), this.eventType.getPosition(), false, this.eventType.getProfileId(), this.eventType.getType(), true));
	}
	
}
