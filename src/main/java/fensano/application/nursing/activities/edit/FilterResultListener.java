package fensano.application.nursing.activities.edit;

/**
 * Interface that enables a listener to be notified about changes to filter results in a list view.
 */
public interface FilterResultListener {
	/**
	 * Receives a new array: either the filtered names or every name.
	 */
	public void onItemsChanged(String[] items);
}
