/*
 * Singleton composite database for sleeping, bound to SleepingDatabase, with the SleepingComposite
 * tables and SleepingEntryChanged events.
 */
package fensano.application.nursing.database;

import fensano.application.nursing.model.EntryKind;

public class SleepingCompositeDatabase extends CompositeDatabase {

	private static SleepingCompositeDatabase instance = null;

	public static SleepingCompositeDatabase getInstance () {
		if (instance == null) {
			instance = new SleepingCompositeDatabase();
		}
		return instance;
	}

	public SleepingCompositeDatabase() {
		super(SleepingDatabase.getInstance(), EntryKind.CompositeSleeping);
	}

}
