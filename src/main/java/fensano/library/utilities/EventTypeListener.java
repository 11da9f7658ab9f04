/*
 * Callback that EventTypeManager calls with the affected Baby whenever an event type's visibility
 * is changed.
 */
package fensano.library.utilities;

import fensano.application.nursing.model.Baby;

public interface EventTypeListener
{
	public void onEventTypeChanged(Baby baby);
}
