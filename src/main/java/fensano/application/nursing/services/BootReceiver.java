package fensano.application.nursing.services;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import fensano.application.nursing.alarms.TodoAlarmManager;
import fensano.application.nursing.widget.NursingWidget;
import fensano.application.nursing.widget.NursingWidgetBig;
import fensano.application.nursing.widget.PumpingWidget;
import fensano.application.nursing.widget.PumpingWidgetBig;
import fensano.application.nursing.widget.SleepingWidget;
import fensano.application.nursing.widget.SleepingWidgetBig;
import fensano.application.nursing.widget.event.EventWidget;

/**
 * broadcast receiver to reschedule alarms on reboot
 * 
 */
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		try {
			// Set the alarm here.
			CopyDatabaseService.scheduleBackups();
			TodoAlarmManager.getInstance().rescheduleAllAlarms();
			// Start GUI update if required
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			int[] widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, EventWidget.class));
			int count = widgetIds.length;
			// Each later provider is queried only while the count is still zero, so the search
			// stops at the first provider that has widgets.
			if (count == 0) {
				widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, NursingWidget.class));
				count += widgetIds.length;
			}
			if (count == 0) {
				widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, NursingWidgetBig.class));
				count += widgetIds.length;
			}
			if (count == 0) {
				widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, SleepingWidget.class));
				count += widgetIds.length;
			}
			if (count == 0) {
				widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, SleepingWidgetBig.class));
				count += widgetIds.length;
			}
			if (count == 0) {
				widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, PumpingWidget.class));
				count += widgetIds.length;
			}
			if (count == 0) {
				widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, PumpingWidgetBig.class));
				count += widgetIds.length;
			}
			// Start new UpdateThread if required
			if (count > 0)
				UpdateScheduler.getInstance().scheduleUpdate(true);
		}
		catch (Exception ex) {}
	}
}
