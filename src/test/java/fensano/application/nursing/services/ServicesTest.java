/*
 * Starts the app past its services' start-up work, then drives its background components the way
 * Android would. A boot broadcast goes straight to BootReceiver. ReminderAlarmService is built
 * with the intent of a scheduled reminder alarm. Checks read Robolectric's alarm and notification
 * shadows. alarmsFor picks scheduled alarms by the class named in each PendingIntent's saved
 * intent.
 */
package fensano.application.nursing.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import fensano.application.nursing.AppHost;
import fensano.application.nursing.Navigator;
import fensano.application.nursing.SessionListener.SessionType;
import fensano.application.nursing.alarms.TodoAlarmManager;
import fensano.application.nursing.model.EntryType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The background components as Android starts them: the boot broadcast and a reminder's alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private static AlarmManager alarms() {
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    /** The scheduled alarms' intents that start the given service. */
    private static List<Intent> alarmsFor(Class<?> service) {
        List<Intent> result = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(service.getName())) {
                result.add(intent);
            }
        }
        return result;
    }

    /**
     * Saves a daily nursing reminder for the active profile 86,400,000 ms (one day) ahead. The
     * returned id is the one later expected as the alarm's AlarmId extra.
     */
    private static long nursingReminderTomorrow() {
        return TodoAlarmManager.getInstance().saveAlarm(-1, EntryType.Nursing_Daily,
                new Date(System.currentTimeMillis() + 86400000L), 0, -1,
                Navigator.getInstance().getActiveProfileId(), EntryType.Category.Nursing);
    }

    @Test
    public void bootBroadcastReschedulesStoredRemindersAndBackups() throws Exception {
        AppHost host = ServicesAppState.startOn(SessionType.Nursing);
        long reminder = nursingReminderTomorrow();
        // a reboot drops every alarm
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) {
            // Cancelling each alarm empties the shadow's list, so every alarm found after the
            // broadcast was scheduled by the boot handling.
            alarms().cancel(alarm.operation);
        }
        assertEquals(0, shadowOf(alarms()).getScheduledAlarms().size());

        new BootReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        // runFor lets work the receiver posted to the main looper run before the alarms are read.
        host.runFor(100);

        List<Intent> reminders = alarmsFor(ReminderAlarmService.class);
        assertEquals(1, reminders.size());
        assertEquals(reminder, reminders.get(0).getLongExtra("AlarmId", -1));
        // The boot handling must restore exactly one reminder alarm carrying the stored id, plus
        // three CopyDatabaseService alarms.
        assertEquals(3, alarmsFor(CopyDatabaseService.class).size());
    }

    @Test
    public void reminderAlarmStartsTheServiceThatPostsItsNotification() throws Exception {
        AppHost host = ServicesAppState.startOn(SessionType.Nursing);
        long reminder = nursingReminderTomorrow();
        Intent fired = alarmsFor(ReminderAlarmService.class).get(0);

        // create() then startCommand with flags 0 and start id 1, as the system does for the
        // alarm's intent.
        Robolectric.buildService(ReminderAlarmService.class, fired).create().startCommand(0, 1);
        host.runFor(100);

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the alarm id plus 100, cast to int. For example, alarm 7 posts
        // notification 107.
        assertNotNull(shadowOf(nm).getNotification((int) reminder + 100));
        assertNotNull(shadowOf(nm).getNotification((int) reminder + 100).contentView);
    }
}
