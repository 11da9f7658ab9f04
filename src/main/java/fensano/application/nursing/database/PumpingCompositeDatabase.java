/*
 * Singleton composite database for pumping, bound to PumpingDatabase, with the PumpingComposite
 * tables and PumpingEntryChanged events.
 */
package fensano.application.nursing.database;

import fensano.application.nursing.model.EntryKind;

public class PumpingCompositeDatabase extends CompositeDatabase {
	private static PumpingCompositeDatabase instance = null;

	public static PumpingCompositeDatabase getInstance () {
		if (instance == null) {
			instance = new PumpingCompositeDatabase();
		}
		return instance;
	}

	public PumpingCompositeDatabase() {
		super(PumpingDatabase.getInstance(), EntryKind.CompositePumping);
	}

}
