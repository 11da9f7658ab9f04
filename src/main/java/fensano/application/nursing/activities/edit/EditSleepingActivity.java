/*
 * Edits the children of a composite sleeping entry, with each tab titled sleeping for the Sleeping
 * kind and crying for any other kind. A new child gets a one-second interval that ends now.
 * currentProfileId saves every TimedEntry child as an IntervalRecord, resolves the group id when
 * the root had none, broadcasts SleepingEntryChanged and returns the root id.
 */
package fensano.application.nursing.activities.edit;

import android.view.View;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.database.IntervalRecord;
import fensano.application.nursing.model.Entry;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.model.EntryListener;
import fensano.application.nursing.model.SleepingEntry;
import fensano.application.nursing.model.TimedEntry;

import java.util.Calendar;
import java.util.Date;

/**
 * An activity that allows the user to edit sleeping entries.
 */
public class EditSleepingActivity extends EditCompositeEntryActivity {

	@Override
	protected void onTabSelected(final Entry item) {
		super.onTabSelected(item);

		final TextView label= (TextView) findViewById(R.id.HeadLine);
		if (item.getKind() == EntryKind.Sleeping) {
			label.setText(R.string.label_sleeping);
		} else {
			label.setText(R.string.label_crying);
		}

		label.setVisibility(View.VISIBLE);
	}

	@Override
	protected Entry findEntry(final long rootId) {
		// Example: at 10:00:00 the new entry runs from 09:59:59 to 10:00:00.
		final Calendar calendar= Calendar.getInstance();
		final Date end= calendar.getTime();

		calendar.add(Calendar.SECOND, -1);

		final Date start= calendar.getTime();

		return new SleepingEntry(-1, rootId, start, end, entryType, -1);
	}

	@Override
	protected long currentProfileId() {
		// A negative id means the composite root has not been stored yet.
		long rootId= entry.getId();

		for (final Entry e : entry.getChildren()) {
			long id= -1;

			// Only TimedEntry children are written to the timed store.
			if (e instanceof TimedEntry) {
				final IntervalRecord entity=
					new IntervalRecord(e.getId(), e.getProfileId(), e.getStartTime(), e.getEndTime(), e.getKind(), e
						.getKey());

				id= timedStore.saveEntry(entity, false);
			}

			// The first pass resolves the root group id, and later children reuse it.
			if (rootId < 0) {
				// Store root id first after inserting an initial entry
				final Entry root= timedStore.findEntryOfType(id, entryType);
				rootId= repository.getGroup(root.getKey()).getId();
			}
		}

		// Observers are notified once, after all children are saved.
		DatabaseRegistry.getInstance().getSqlDatabase().notifyObservers(EntryListener.Change.SleepingEntryChanged);

		return rootId;
	}
}
