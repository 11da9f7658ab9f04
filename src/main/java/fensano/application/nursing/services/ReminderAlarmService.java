package fensano.application.nursing.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import fensano.application.nursing.alarms.TodoAlarmManager;

/**
 * Service to show notification for a todo alarm
 * 
 */
public class ReminderAlarmService extends Service {

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	/**
	 * A null intent is ignored.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// get the todo id from the intent and show notification panel
		if (intent == null)
			return super.onStartCommand(intent, flags, startId);

		// A missing AlarmId reaches showAlarmNotification as -1.
		long todoId = intent.getLongExtra("AlarmId", -1);
		TodoAlarmManager.getInstance().showAlarmNotification(todoId);

		return super.onStartCommand(intent, flags, startId);
	}
}
