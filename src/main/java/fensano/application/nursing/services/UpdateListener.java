package fensano.application.nursing.services;

import fensano.application.nursing.data.StartObject;
import fensano.application.nursing.dayactivity.DayListAdapterBase;

/**
 * Update listener arranged by the listener hub<br>
 * Implements callbacks for notifying events
 * 
 */
public interface UpdateListener {

	public void onDataLoaded(StartObject entry);

	public void onEntryChanged(DayListAdapterBase adapter, StartObject entry, int key);

	/**
	 * The only callback ListenerHub calls, with the flag passed to notifyListeners.
	 */
	public void onSyncStateChanged(boolean syncing);
}
