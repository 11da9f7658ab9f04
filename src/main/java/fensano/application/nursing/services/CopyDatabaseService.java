/*
 * Makes dated copies of the database on daily, weekly and yearly alarms and keeps those alarms
 * chained. scheduleBackups computes the next time for each enabled type, and scheduleAlarm arms a
 * PendingIntent that starts this service with the type and the time as extras. onStartCommand
 * writes a copy under a rotating name, optionally a second one on external storage, and then calls
 * scheduleBackups again. copyAutomaticBackup and replaceDatabase make a time-stamped copy before
 * the database is swapped.
 */
package fensano.application.nursing.services;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import fensano.application.nursing.ApplicationInititalizeActivity;
import fensano.application.nursing.MyApplication;
import fensano.application.nursing.Navigator;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.database.SqlDatabase;
import fensano.application.nursing.navigation.options.Settings2;
import fensano.library.utilities.common.AppLogger;
import fensano.library.utilities.common.DateHelper;
import fensano.library.utilities.common.FileHelper;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("NewApi")
public class CopyDatabaseService extends Service {

	/**
	 * The numbers match the alarm ids: 0 daily, 1 weekly, 2 yearly.
	 */
	public static String getTypeName(int type) {
		return type == 0 ? "Daily" : type == 1 ? "Weekly" : type == 2 ? "Yearly" : "Unknown";
	}

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		try {
			// A null intent returns at once without reaching scheduleBackups, so this start
			// re-arms no alarms.
			if (intent == null)
				return super.onStartCommand(intent, flags, startId);

			SqlDatabase database = DatabaseRegistry.getInstance().getSqlDatabase();

			// create dump directories, if necessary
			File dumpPath = FileHelper.getBackupCopyDirectory();
			// The copy is made only if exportDatabase on the dump directory reports success.
			if (!database.exportDatabase(dumpPath)) {
				AppLogger.reportError("Database", "Cannot create dump directory: " + (dumpPath != null ? dumpPath.getAbsoluteFile() : "null"));
			}
			else {
				// copy database
				int type = intent.getIntExtra("Type", -1);
				long time = intent.getLongExtra("Time", -1);
				if (type > -1 && time > -1) {

					Calendar cal = Calendar.getInstance();
					cal.setTime(new Date(time));

					String name = "Nursing_Copy";
					// DAY_OF_WEEK runs 1 to 7, so there are seven daily files, each overwritten a
					// week later.
					if (type == 0) {
						int day = cal.get(Calendar.DAY_OF_WEEK);
						name = "Nursing_Daily_" + day;
					}
					else if (type == 1) {
						int week = cal.get(Calendar.WEEK_OF_YEAR);
						// Five weeks rotate through files 1 to 5, while a week divisible by six
						// keeps its own file; for example, week 13 writes Nursing_Weekly_1, and
						// week 12 writes Nursing_Weekly_P_12.
						int slot = week % 6;
						if (slot == 0)
							name = "Nursing_Weekly_P_" + week;
						else
							name = "Nursing_Weekly_" + slot;
					}
					else if (type == 2) {
						int year = cal.get(Calendar.YEAR);
						name = "Nursing_Yearly_" + year;
					}

					File newFile = new File(dumpPath.getAbsolutePath(), name);
					// An existing file of the same name is deleted first, so the rotation replaces
					// the older copy.
					if (newFile.exists())
						newFile.delete();

					DatabaseRegistry.getInstance().getSqlDatabase().importDatabaseNamed(newFile.getAbsolutePath());
					AppLogger.logWarningAndStore("CopyDatabaseService: copy created: " + newFile.getAbsolutePath());

					// Also backup to SD card, if available
					File backupPath = FileHelper.getDatabaseCopyDirectory();
					// A null directory means no second copy is made on external storage.
					if (backupPath != null) {
						// copy to the sd backup folder
						File backupFile = new File(backupPath.getAbsolutePath(), name);
						if (backupFile.exists())
							backupFile.delete();

						DatabaseRegistry.getInstance().getSqlDatabase().importDatabaseNamed(backupFile.getAbsolutePath());
						AppLogger.logWarningAndStore("CopyDatabaseService: copy  to sd card created: " + backupFile.getAbsolutePath());
					}
				}
			}
		}
		catch (Exception ex) {
			AppLogger.logThrowable("CopyDatabaseService", ex);
		}

		// Schedule next copy creation
		scheduleBackups();

		return super.onStartCommand(intent, flags, startId);
	}

	public static void scheduleBackups() {

		Date now = new Date();
		
		// daily
		if (Settings2.getInstance().getBoolean("BackupDaily")) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(now);
			// Example: at 02:59 the copy is set for 03:00 today, and at 03:00 or later it is set
			// for 03:00 tomorrow.
			if (cal.get(Calendar.HOUR_OF_DAY) > 2)
				cal.add(Calendar.DAY_OF_YEAR, 1);
			cal.set(Calendar.HOUR_OF_DAY, 3);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			scheduleAlarm(0, cal.getTime());
		}
		else {
			cancelAlarm(0);
		}

		// weekly
		if (Settings2.getInstance().getBoolean("BackupWeekly")) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(now);
			// Example: on Wednesday at 03:30 the copy runs at 04:00 that day, and on Wednesday at
			// 10:00 it moves to Thursday and then on to next Wednesday at 04:00.
			if (cal.get(Calendar.HOUR_OF_DAY) > 3)
				cal.add(Calendar.DAY_OF_YEAR, 1);
			while (cal.get(Calendar.DAY_OF_WEEK) != Calendar.WEDNESDAY)
				cal.add(Calendar.DAY_OF_YEAR, 1);
			cal.set(Calendar.HOUR_OF_DAY, 4);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			scheduleAlarm(1, cal.getTime());
		}
		else {
			cancelAlarm(1);
		}

		// yearly
		if (Settings2.getInstance().getBoolean("BackupYearly")) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(now);
			// The copy falls on the current year's January 1 at 05:00 only if that day is still
			// before 05:00; otherwise it goes to next January 1.
			if (cal.get(Calendar.HOUR_OF_DAY) > 4 || cal.get(Calendar.DAY_OF_YEAR) > 1)
				cal.add(Calendar.YEAR, 1);
			cal.set(Calendar.DAY_OF_YEAR, 1);
			cal.set(Calendar.MONTH, Calendar.JANUARY);
			cal.set(Calendar.HOUR_OF_DAY, 5);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			scheduleAlarm(2, cal.getTime());
		}
		else {
			cancelAlarm(2);
		}
	}

	public static void scheduleAlarm(int id, Date time) {

		cancelAlarm(id);

		Calendar cal = Calendar.getInstance();
		cal.setTime(time);
		
		// scheduling an alarm - we need a pending intent to execute
		// to execute when the alarm fires, in this case firing the intent for
		// our service.
		PendingIntent pending = createAlarmIntent(id, time.getTime());

		AlarmManager alarmManager = (AlarmManager) MyApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
		
		alarmManager.cancel(pending);
		
		// From KitKat on, set() may be deferred by the system, so setExact keeps the alarm on
		// time; RTC_WAKEUP wakes the device.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pending);
		}
		else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pending);
		}
		
		AppLogger.logMessage("setting copy database alarm to: " + DateHelper.getInstance().formatDateTimeSeconds(cal.getTime())
				+ " for type: "+getTypeName(id)+ " id = "+id);
	}

	public static void cancelAlarm(int id) {

		AppLogger.logMessage("CopyDatabaseService::cancelAlarm type = " + id);
		
		// Time -1 doesn't matter, because PendingIntent matching ignores extras; the request code
		// id alone selects the alarm to cancel.
		PendingIntent alarmIntent = createAlarmIntent(id, -1);

		AlarmManager alarmManager = (AlarmManager) MyApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(alarmIntent);
	}

	private static PendingIntent createAlarmIntent(int id, long time) {
		
		Context context = MyApplication.getAppContext();
		Intent serviceIntent = new Intent(context, CopyDatabaseService.class);
		serviceIntent.putExtra("Type", id);
		serviceIntent.putExtra("Time", time);
		// The request code is the alarm id, so the three types keep separate alarms, and
		// FLAG_UPDATE_CURRENT replaces the extras of an existing one.
		return PendingIntent.getService(context, id, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public static void copyAutomaticBackup() {

		// The name carries a file time stamp, so automatic copies don't overwrite each other
		// unless two share the same stamp.
		String name = "Backup_Automatic_" + DateHelper.getInstance().formatFileStamp(new Date());
		
		// copy to internal storage
		File backupPath = FileHelper.getBackupCopyDirectory();
		
		File newFile = new File(backupPath, name);
		if (newFile.exists())
			newFile.delete();

		DatabaseRegistry.getInstance().getSqlDatabase().importDatabaseNamed(newFile.getAbsolutePath());
		AppLogger.logWarningAndStore("CopyDatabaseService: automatic copy  to internal storage created: " + newFile.getAbsolutePath());
	
		// Also backup to SD card, if available
		backupPath = FileHelper.getDatabaseCopyDirectory();
		if (backupPath != null) {
			// copy to the sd backup folder
			newFile = new File(backupPath.getAbsolutePath(), name);
			if (newFile.exists())
				newFile.delete();

			DatabaseRegistry.getInstance().getSqlDatabase().importDatabaseNamed(newFile.getAbsolutePath());
			AppLogger.logWarningAndStore("CopyDatabaseService: automatic copy  to sd card created: " + newFile.getAbsolutePath());
		}
	}

	public static void replaceDatabase(File file) {
		// save current database as copy
		AppLogger.logMessage("replaceDatabase: " + file.getAbsolutePath());
		// The current database is copied before the restore starts, so it stays recoverable.
		copyAutomaticBackup();
		// close current database and replace to given one
		ApplicationInititalizeActivity.restoreDatabaseAndRestart(Navigator.getInstance().getSessionType(), Navigator.getInstance().getViewType(), file);
	}
}
