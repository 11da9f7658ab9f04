/*
 * Starts this service once a minute through a repeating alarm and, when the navigator isn't busy,
 * starts a sync write and schedules an update. start() and stop() use the same PendingIntent, so
 * stop cancels what start armed.
 */
package fensano.application.nursing.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.format.DateUtils;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.Navigator;
import fensano.application.nursing.sync.rest.SyncWriterThread;

public class GuiUpdateService extends Service {

	/**
	 * Obtained once when the class loads, from the application context.
	 */
	private static AlarmManager alarmManager = (AlarmManager) MyApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
	
	public static void start() {
		// Cancelling first ensures that repeated start calls leave only one alarm.
		stop();
		// ELAPSED_REALTIME doesn't wake the device; the first run is immediate and then one
		// follows each minute.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), DateUtils.MINUTE_IN_MILLIS, createPendingIntent());
	}

	public static void stop() {		
		alarmManager.cancel(createPendingIntent());
	}

	private static PendingIntent createPendingIntent() {
		Context context = MyApplication.getAppContext();
		Intent serviceIntent = new Intent(context, GuiUpdateService.class);
		return PendingIntent.getService(context, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// While the navigator reports busy, this tick is skipped; the next one comes a minute
		// later.
		if (!Navigator.getInstance().isBusy()) {
			// Start update writer thread
			SyncWriterThread.syncFromService();
			// We start a new update thread
			UpdateScheduler.getInstance().scheduleUpdate(false);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}
}
