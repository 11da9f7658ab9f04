/*
 * Edits the children of a composite pumping entry and adds a left/right type selector and an
 * amount field to each tab. A new child gets a one-second interval that ends now. Amount edits
 * open ChangeDecimalAttributeActivity, and onActivityResult writes the converted volume into the
 * current tab's entry and redraws that tab. currentProfileId saves every child as an
 * AmountIntervalRecord, resolves the group id when the root had none, broadcasts
 * PumpingEntryChanged and returns the root id.
 */
package fensano.application.nursing.activities.edit;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.activities.ActivityResultCode;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.database.AmountIntervalRecord;
import fensano.application.nursing.database.PumpingDatabase;
import fensano.application.nursing.model.Entry;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.model.EntryListener;
import fensano.application.nursing.model.PumpingEntry;
import fensano.library.utilities.common.MeasurementUnits;
import fensano.library.utilities.common.ViewUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * An activity that allows the user to edit pumping entries.
 */
public class EditPumpingActivity extends EditCompositeEntryActivity {

	@Override
	protected Entry findEntry(final long rootId) {
		// Example: at 10:00:00 this creates an entry from 09:59:59 to 10:00:00, so a new entry
		// never has an empty span.
		final Calendar calendar= Calendar.getInstance();
		final Date end= calendar.getTime();

		calendar.add(Calendar.SECOND, -1);

		final Date start= calendar.getTime();

		return new PumpingEntry(-1, rootId, start, end, entryType, 0, -1);
	}

	@Override
	protected void onTabSelected(final Entry item) {
		super.onTabSelected(item);
		findViewById(R.id.LabelType).setVisibility(View.VISIBLE);
		findViewById(R.id.TypeGroup).setVisibility(View.VISIBLE);

		// The radio group toggles the tab's entry between the two pumping kinds.
		ViewUtils.bindTypeRadioGroup(this, (PumpingEntry) item, EntryKind.Pumping_Left, EntryKind.Pumping_Right);

		findViewById(R.id.Label_DecimalView).setVisibility(View.VISIBLE);

		final EditText edit= (EditText) findViewById(R.id.Edit_DecimalView);
		edit.setText(((PumpingEntry) item).getFormattedAmount());
		edit.setVisibility(View.VISIBLE);
		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The stored amount is converted with normalizeVolumeValue before editing, and the
				// edited value is converted back with normalizeVolume when it returns.
				ChangeDecimalAttributeActivity.start(EditPumpingActivity.this,
					MeasurementUnits.getInstance().normalizeVolumeValue(((PumpingEntry) item).getAmount()),
					ActivityRequestCode.EditAmount);
			}
		});
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for the amount request is handled here; every other result is left to
		// the superclass call above.
		if (requestCode == ActivityRequestCode.EditAmount.ordinal()
			&& resultCode == ActivityResultCode.Ok_Pressed.ordinal()) {
			// A result without a "Value" extra sets the amount to 0.
			final double amount= data.getDoubleExtra("Value", 0);

			((PumpingEntry) currentItem).setAmount(MeasurementUnits.getInstance().normalizeVolume(amount));

			// Re-running the tab binding refreshes the amount text from the updated entry.
			onTabSelected(currentItem);
		}
	}

	@Override
	protected long currentProfileId() {
		// A negative id means the composite root has not been stored yet.
		long rootId= entry.getId();

		for (final Entry e : entry.getChildren()) {
			final PumpingEntry item= (PumpingEntry) e;

			final AmountIntervalRecord entity=
				new AmountIntervalRecord(item.getId(), item.getProfileId(), item.getKind(), item.getStartTime(),
					item.getEndTime(), item.getKey(), item.getAmount());

			// Each child is saved even if unchanged; the returned id is the stored record's id and
			// is used below to find its group.
			final long id= timedStore.saveEntry(entity, false);

			// Only the first child resolves the root; after that rootId is non-negative and later
			// children skip the lookup.
			if (rootId < 0) {
				// Store root id first after inserting an initial entry
				final Entry root= timedStore.findEntryOfType(id, entryType);
				rootId= repository.getGroup(root.getKey()).getId();
			}
		}

		// Observers are notified once, after all children are saved.
		DatabaseRegistry.getInstance().getSqlDatabase().notifyObservers(EntryListener.Change.PumpingEntryChanged);

		return rootId;
	}

	@Override
	protected void updateLastEntryTime() {
		// Records the current tab's start time and kind as the latest pumping start for its
		// profile.
		PumpingDatabase.getInstance()
			.startPumping(currentItem.getStartTime(), currentItem.getKind(), currentItem.getProfileId());
	}

	@Override
	protected Entry findPreviousEntry() {
		// The previous entry is the latest pumping entry for the same profile id.
		return PumpingDatabase.getInstance().getLatest(currentItem.getProfileId());
	}
}
