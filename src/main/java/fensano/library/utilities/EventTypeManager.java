/*
 * Changes whether event types, held as Baby objects, are visible and notifies the registered
 * listeners. setEventTypeChecked hides a type both in memory and in the database, then cancels the
 * notifications of its alarms. setEventTypeCheckedById marks a stored type visible in the
 * database, tells the listeners and reloads the list of any placed event widget. Both methods
 * iterate the same listener set directly.
 */
package fensano.library.utilities;

import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.alarms.TodoAlarmManager;
import fensano.application.nursing.database.EventDatabase;
import fensano.application.nursing.model.Baby;
import fensano.application.nursing.model.Record;
import fensano.application.nursing.services.OffsetHelper;
import fensano.application.nursing.widget.event.EventWidget;
import fensano.library.utilities.common.AppLogger;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class EventTypeManager
{
	private static EventTypeManager instance = null;
	/**
	 * A HashSet, so registering the same listener twice keeps a single entry. Listeners must not
	 * add or remove listeners from inside onEventTypeChanged, because the set is iterated directly
	 * while they run.
	 */
	private Set<EventTypeListener> listeners = new HashSet<EventTypeListener>();

	private EventTypeManager()
	{
	}

	public static synchronized EventTypeManager getInstance()
	{
		if (instance == null)
		{
			instance = new EventTypeManager();
		}
		return instance;
	}

	public void addListener(EventTypeListener listener)
	{
		this.listeners.add(listener);
	}

	public void removeListener(EventTypeListener listener)
	{
		this.listeners.remove(listener);
	}
	
	private void cancelEventNotifications(Baby eventType)
	{
		for (Record alarm : TodoAlarmManager.getInstance().getAlarmsForEvent(eventType.getId()))
		{
			// The notification id passed to cancel is the OffsetHelper offset of each alarm
			// record.
			int requestCode = OffsetHelper.offsetOf(alarm);
			Context context = MyApplication.getAppContext();
			NotificationManager mNotificationManager = 
			    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			mNotificationManager.cancel(requestCode);
		}
	}

	public void setEventTypeChecked(Baby eventType, Date newEventStartTime)
	{
		AppLogger.logMessageFor(this, "setEventTypeChecked: " + eventType.getName());
		// Both the object and its database row are updated, so listeners receiving this object see
		// it as hidden.
		eventType.setVisible(false);
		EventDatabase.getInstance().setVisible(eventType.getId(), false);
		cancelEventNotifications(eventType);
		for (EventTypeListener listener : listeners)
		{
			listener.onEventTypeChanged(eventType);
		}
	}

	public void setEventTypeCheckedById(long id)
	{
		Baby eventType = EventDatabase.getInstance().getEventType(id);
		// An unknown id does nothing: no database write, no listener call and no widget refresh.
		if (eventType != null)
		{
			// Only the database row becomes visible. Listeners receive the object as it was loaded
			// before this update.
			EventDatabase.getInstance().setVisible(id, true);
			for (EventTypeListener listener : listeners)
			{
				listener.onEventTypeChanged(eventType);
			}
			Context context = MyApplication.getAppContext();
			int[] widgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(
					new ComponentName(context, EventWidget.class));
			// Only widgets that are actually placed are refreshed, and only their
			// Widget_ButtonListView collection is told to reload.
			if (widgetIds.length > 0)
			{
				AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(
						widgetIds, R.id.Widget_ButtonListView);
			}
		}
	}
}
