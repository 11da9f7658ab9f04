package fensano.application.nursing.services;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the attached update listeners and notifies them when the sync state changes.
 * 
 */
public class ListenerHub {

	/**
	 * Created on first use; only getInstance is synchronized, not the listener set.
	 */
	private static ListenerHub instance = null;

	/**
	 * A HashSet keeps a listener once however often it is added; notification order is not
	 * defined.
	 */
	private Set<UpdateListener> listeners = new HashSet<UpdateListener>();

	public static synchronized ListenerHub getInstance() {

		if (instance == null)
			instance = new ListenerHub();
		return instance;
	}

	/**
	 * add a listener to the listening set
	 * 
	 * @param listener
	 *            listener to add
	 */
	public void addListener(UpdateListener listener) {

		listeners.add(listener);
	}

	/**
	 * remove a listener from the listening set
	 * 
	 * @param listener
	 *            listener to remove
	 */
	public void removeListener(UpdateListener listener) {

		listeners.remove(listener);
	}

	public void notifyListeners(boolean syncing) {
		// Listeners must not add or remove listeners inside the callback, because changing the set
		// during this loop makes the iterator throw.
		for (UpdateListener listener : listeners) {
			listener.onSyncStateChanged(syncing);
		}
	}
}
