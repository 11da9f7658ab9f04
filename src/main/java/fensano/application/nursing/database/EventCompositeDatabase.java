/*
 * Singleton composite database for events, bound to EventDatabase; CompositeEvent takes the
 * constructor's last branch, which uses the event comment tables.
 */
package fensano.application.nursing.database;

import fensano.application.nursing.model.EntryKind;

public class EventCompositeDatabase extends CompositeDatabase {
	private static EventCompositeDatabase instance = null;

	public static EventCompositeDatabase getInstance () {
		if (instance == null) {
			instance = new EventCompositeDatabase();
		}
		return instance;
	}

	public EventCompositeDatabase() {
		super(EventDatabase.getInstance(), EntryKind.CompositeEvent);
	}


}
