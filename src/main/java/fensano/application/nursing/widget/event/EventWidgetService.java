/*
 * Creates a new EventWidgetFactory for each list binding, passing the application context and the
 * request intent that carries the widget id.
 */
package fensano.application.nursing.widget.event;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class EventWidgetService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new EventWidgetFactory(getApplicationContext(), intent);
	}
}
