package fensano.application.nursing.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import fensano.application.nursing.alarms.TodoAlarmManager;
import fensano.library.utilities.EventTypeManager;

/**
 * Service to show todo panel for a todo which started an event
 * 
 */
public class ReminderEventAlarmService extends Service {

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// get the todo id from the intent and show notification panel
		if (intent == null)
			return super.onStartCommand(intent, flags, startId);

		long todoId = intent.getLongExtra("TodoId", -1);
		long eventTypeId = intent.getLongExtra("EventTypeId", -1);

		// Both ids are required, or nothing happens. The event type is checked first, then the
		// notification is shown, then the alarm is set again.
		if (todoId >= 0 && eventTypeId >= 0) {
			EventTypeManager.getInstance().setEventTypeCheckedById(eventTypeId);

			// Show notification
			TodoAlarmManager.getInstance().showAlarmNotification(todoId);
			// Reschedule alarm	
			TodoAlarmManager.getInstance().rescheduleAlarm(todoId);
		}

		return super.onStartCommand(intent, flags, startId);
	}
}
