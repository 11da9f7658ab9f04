/*
 * Callback that tells a listener which kind of data changed, named by a Change value.
 */
package fensano.application.nursing.model;

public interface EntryListener {
	public enum Change {
		FoodEntryChanged,
		UpdateTime,
		SleepingEntryChanged,
		ProfileUpdated,
		PumpingEntryChanged,
		PumpingSumChanged,
		EventEntryChanged,
		EventTypeChanged,
		MeasurementEntryChanged,
	}

	public void onSessionChanged(Change change);
}
