package fensano.application.nursing.services;

import fensano.application.nursing.data.Entry;
import fensano.application.nursing.dayactivity.DayListAdapterBase;

/**
 * Update listener arranged by the listener hub<br>
 * Implements callbacks for notifying events
 * 
 */
public interface UpdateListener {

	public void onDataLoaded(Entry entry);

	public void onEntryChanged(DayListAdapterBase adapter, Entry entry, int key);

	/**
	 * The only callback ListenerHub calls, with the flag passed to notifyListeners.
	 */
	public void onSyncStateChanged(boolean syncing);
}
