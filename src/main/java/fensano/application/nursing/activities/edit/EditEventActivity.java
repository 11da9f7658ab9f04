/*
 * Editor for a single event entry, built on EditEntryActivity by overriding its hooks. start opens
 * the editor only when the license enables events and otherwise opens the upgrade screen. The
 * EventId extra is passed to getEventType, so it selects an event type rather than an existing
 * entry: findEntry always builds a new EventEntry with id -1 for the active profile at the current
 * time. onTabSelected shows the type name and, for type 1, a decimal value. The pickers it
 * launches report back through onActivityResult, which updates the entry and redraws.
 * currentProfileId saves the entry and returns what saveEntry returns.
 */
package fensano.application.nursing.activities.edit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.activities.ActivityResultCode;
import fensano.application.nursing.model.Baby;
import fensano.application.nursing.model.Entry;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.model.EventEntry;
import fensano.application.nursing.billing.LicenseManager;
import fensano.application.nursing.billing.UpgradeActivity;
import fensano.application.nursing.database.EventDatabase;
import fensano.application.nursing.database.EventRecord;
import fensano.application.nursing.Navigator;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.common.TextFormatter;

import java.util.Date;

public class EditEventActivity extends EditEntryActivity {
	
	/**
	 * Event type id from the intent; -1 when absent, which makes findEntry use a default type.
	 */
	private long eventId = -1;

	public static void start(BaseActivity activity, long eventId) {
		
		// only open the editor when events are unlocked
		if (LicenseManager.getInstance().isEntryEnabled(EntryKind.Event)) {
			Intent startActivityIntent = new Intent(activity, EditEventActivity.class);
			startActivityIntent.putExtra("EntryType", EntryKind.Event.getCode());
			startActivityIntent.putExtra("EntryTypeComp", EntryKind.CompositeEvent.getCode());
			startActivityIntent.putExtra("IsPause", false);
			startActivityIntent.putExtra("EventId", eventId);
			activity.startActivityForRequest(startActivityIntent, ActivityRequestCode.Undefined);
		}
		else {
			UpgradeActivity.startUpgrade(activity, EntryKind.Event);
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		// Assigned before super.onCreate, so findEntry sees the id if the base class calls it
		// during creation.
		this.eventId = intent.getLongExtra("EventId", -1);

		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onTabSelected(Entry entry) {
		super.onTabSelected(entry);
		
		// hide panel
		findViewById(R.id.EndDatePanel).setVisibility(View.GONE);
		
		// show the event type
		final EventEntry event = (EventEntry) entry;
		TextView labelText = (TextView) findViewById(R.id.Label_TextView);
		labelText.setText(R.string.label_text);
		labelText.setVisibility(View.VISIBLE);
		
		EditText editText = (EditText) findViewById(R.id.Edit_TextView);
		editText.setText(event.getTypeName());
		editText.setVisibility(View.VISIBLE);
		editText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Mode 0 of ValueSelectionActivity answers under EditName; the returned Value is
				// read as an event type id.
				ValueSelectionActivity.start(EditEventActivity.this, 0, ActivityRequestCode.EditName);
			}
		});
		
		// Only type 1 carries a decimal value, so only it shows the decimal field; for any other
		// type both decimal views are hidden.
		if (event.getType().getType() == 1) {
			findViewById(R.id.Label_DecimalView).setVisibility(View.VISIBLE);
			
			editText = (EditText) findViewById(R.id.Edit_DecimalView);
			editText.setText(TextFormatter.getPlainFormat().format(event.getValue()));
			editText.setVisibility(View.VISIBLE);
			editText.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					ChangeDecimalAttributeActivity.start(EditEventActivity.this, event.getValue(), ActivityRequestCode.EditAmount);
				}
			});
		}
		else {
			findViewById(R.id.Label_DecimalView).setVisibility(View.GONE);
			findViewById(R.id.Edit_DecimalView).setVisibility(View.GONE);
		}
	}

	@Override
	protected long currentProfileId() {
		// save event in database
		EventEntry entry = (EventEntry) this.currentItem;
		// Saves the current entry as an EventRecord (id, profile, start time, type id, value) and
		// returns saveEntry's long result as this hook's value.
		EventDatabase database = EventDatabase.getInstance();
		return database.saveEntry(new EventRecord(entry.getId(), entry.getProfileId(), entry.getStartTime(),
				entry.getType().getId(), entry.getValue()), true);
	}

	@Override
	protected Entry findEntry(final long entryId) {
		Baby babyEventType = null;
		// A negative id (including the -1 default) gives a fresh default type instead of a
		// database lookup.
		if (this.eventId < 0) {
			babyEventType = Baby.createDefault();
		}
		else {
			// find item with given id
			EventDatabase database = EventDatabase.getInstance();
			babyEventType = database.getEventType(this.eventId);
		}
		// entryId is not used; the entry is always new, has id -1, a value of 0, and uses the
		// active profile and the current time.
		return new EventEntry(-1, babyEventType, Navigator.getInstance().getActiveProfileId(), new Date(), 0);
	}
	
	@Override
	protected void setStartDate(Date time) {
		((EventEntry) this.currentItem).setTime(time);
	}
	
	/**
	 * Same action as setStartDate, since an event keeps only one time.
	 */
	@Override
	protected void setEndDate(Date time) {
		((EventEntry) this.currentItem).setTime(time);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		EventEntry entry = (EventEntry) this.currentItem;
		
		// Only an OK result with data applies anything. EditAmount reads Value as a double (0.0 if
		// missing); EditName reads Value as a type id and ignores -1 or lower.
		if (data != null && resultCode == ActivityResultCode.Ok_Pressed.ordinal()) {
			if (requestCode == ActivityRequestCode.EditAmount.ordinal()) {
				double value = data.getDoubleExtra("Value", 0.0);
				entry.setValue(value);
			}
			else if (data != null && requestCode == ActivityRequestCode.EditName.ordinal()) {
				// set the event type
				long eventTypeId = data.getLongExtra("Value", -1);
				if (eventTypeId > -1) {
					entry.setType(EventDatabase.getInstance().getEventType(eventTypeId));
				}
			}

			// update current item
			this.onTabSelected(this.currentItem);
		}
		
		// Runs after the local update, so the base handling sees the entry with its new value or
		// type.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
