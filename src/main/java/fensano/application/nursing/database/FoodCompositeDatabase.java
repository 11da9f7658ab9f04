/*
 * Composite database for food, bound to FoodEntryDatabase. It overrides moving and cloning so that
 * feeding entries are saved with their details, description and amount instead of as bare interval
 * records.
 */
package fensano.application.nursing.database;

import fensano.application.nursing.model.BreastfeedingEntry;
import fensano.application.nursing.model.CompositeEntry;
import fensano.application.nursing.model.Entry;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.model.FeedingEntry;

public class FoodCompositeDatabase extends CompositeDatabase {

	private static FoodCompositeDatabase instance = null;

	public static FoodCompositeDatabase getInstance () {
		if (instance == null) {
			instance = new FoodCompositeDatabase();
		}
		return instance;
	}

	public FoodCompositeDatabase () {
		super(FoodEntryDatabase.getInstance(), EntryKind.CompositeFood);
	}

	// Feeding entries carry extra data and are saved through the food database
	@Override
	protected void moveEntries(long oldKey, long newKey) {
		CompositeEntry oldComposite = getGroup(oldKey);
		if (oldComposite != null) {
			// Breastfeeding entries are checked first and saved as plain interval records;
			// children of neither kind stay under the old key.
			for (Entry entry : oldComposite.getChildren()) {
				if (entry instanceof BreastfeedingEntry) {
					BreastfeedingEntry bfEntry = (BreastfeedingEntry) entry;
					entryTable.saveEntry(new IntervalRecord(bfEntry.getId(), bfEntry.getProfileId(),
							bfEntry.getStartTime(),
							bfEntry.getEndTime(), bfEntry.getKind(), newKey), false);
				} else if (entry instanceof FeedingEntry) {
					FeedingEntry dtEntry = (FeedingEntry) entry;
					// Saves through saveFeedingByName so details, description and amount are kept;
					// passes the raw end time and does not notify.
					FoodEntryDatabase.getInstance().saveFeedingByName(dtEntry.getId(), dtEntry.getProfileId(), dtEntry.getStartTime(),
							dtEntry.getRawEndTime(),
							dtEntry.getDetails(), dtEntry.getFoodDescription(), dtEntry.getAmount(),
							newKey, dtEntry.getKind(), false);
				}
			}
		}
	}

	@Override
	public void cloneIntoNewGroup(long profileId, EntryKind type) {
		// Feeding kinds are looked up and cast to FeedingEntry, so findEntryOfType must return
		// that class for them; other kinds take the base path.
		if (type.isFeeding()) {
			FeedingEntry source = (FeedingEntry) FoodEntryDatabase.getInstance().findEntryOfType(profileId, type);
			if (source != null) {
				long actual = createGroup();
				// The found entry keeps its id and is moved under the new key, with notification.
				FoodEntryDatabase.getInstance().saveFeedingByName(source.getId(), source.getProfileId(), source.getStartTime(),
						source.getRawEndTime(),
						source.getDetails(), source.getFoodDescription(), source.getAmount(),
						actual, source.getKind(), true);
			}
		}
		else {
			super.cloneIntoNewGroup(profileId, type);
		}
	}

}
