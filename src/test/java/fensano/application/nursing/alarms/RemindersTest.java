package fensano.application.nursing.alarms;

import static fensano.application.nursing.activities.ActivityRequestCode.EditLeft;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import fensano.application.nursing.AppHost;
import fensano.application.nursing.Navigator;
import fensano.application.nursing.R;
import fensano.application.nursing.SessionListener.SessionType;
import fensano.application.nursing.activities.edit.ChangeTimeActivity;
import fensano.application.nursing.dayactivity.DayAppState;
import fensano.application.nursing.database.FoodEntryDatabase;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.model.EntryType;
import fensano.application.nursing.model.Record;
import fensano.application.nursing.navigation.options.OptionReminderActivity;
import fensano.application.nursing.services.ReminderAlarmService;
import fensano.application.nursing.services.ReminderEventAlarmService;
import fensano.application.nursing.billing.UpgradeActivity;
import fensano.application.nursing.database.EventDatabase;
import fensano.application.nursing.model.Baby;
import fensano.library.utilities.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

/**
 * Reminders made in the options' dialogs, stored and scheduled by TodoAlarmManager, and the
 * notification posted when Android fires the alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    private static long profile() {
        return Navigator.getInstance().getActiveProfileId();
    }

    private static ShadowAlarmManager alarms() {
        // Robolectric's shadow of the system AlarmManager keeps a list of scheduled alarms the
        // tests can inspect and fire.
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /** The scheduled alarm that starts the given service (other parts of the app schedule alarms too). */
    private static ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> service) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            // Alarms without a PendingIntent are skipped; the rest are matched by the class name
            // of the component in the intent they wrap. The first match is returned.
            if (alarm.operation != null && service.getName().equals(
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) return alarm;
        }
        throw new AssertionError("no alarm for " + service.getSimpleName());
    }

    /** Options -> reminders -> add -> the type at the given row -> the alarm editor. */
    private static void openEditorFor(AppHost host, int typeRow) {
        OptionReminderActivity.launch((BaseActivity) host.top());
        host.settle();
        host.click(R.id.AddAlarmButton);
        assertTrue(host.started().toString(), host.top() instanceof ChooseAlarmTypeDialog);
        ListView types = (ListView) host.top().findViewById(R.id.AlarmList);
        // typeRow is passed as both position and id. The tests below use row 0 for feeding and row
        // 3 for event reminders.
        types.performItemClick(types.getAdapter().getView(typeRow, null, types), typeRow, typeRow);
        host.settle();
        assertTrue(host.started().toString(), host.top() instanceof EditAlarmDialog);
    }

    @Test
    public void dailyReminderIsStoredScheduledAndNotifiedWhenDue() throws Exception {
        AppHost host = DayAppState.startOn(SessionType.Nursing);
        openEditorFor(host, 0); // feeding

        // The reminder time is two hours ahead. Only the hour and minute fields (indexes 3 and 4
        // of day, month, year, hour, minute, second) are typed.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, 2);
        host.click(R.id.StartTime);
        assertTrue(host.top() instanceof ChangeTimeActivity);
        List<EditText> fields = host.timeFields();
        fields.get(3).setText("" + at.get(Calendar.HOUR_OF_DAY));
        fields.get(4).setText("" + at.get(Calendar.MINUTE));
        host.click(R.id.Button_OK);
        host.click(R.id.Button_Add);
        assertTrue(host.started().toString(), host.top() instanceof OptionReminderActivity);

        // Exactly one record of the daily nursing type must be stored, and the reminder list must
        // show one row.
        List<Record> stored = TodoAlarmManager.getInstance().getAlarmsForProfile(profile());
        assertEquals(1, stored.size());
        assertEquals(EntryType.Nursing_Daily, stored.get(0).getType());
        assertEquals(1, ((ListView) host.top().findViewById(R.id.ReminderListView)).getAdapter().getCount());

        // next occurrence of that time of day
        Calendar next = Calendar.getInstance();
        // The expected trigger is today's date at the picked hour and minute with seconds cleared,
        // moved to tomorrow when that time is not after now. For example, at 23:00 a picked 01:00
        // falls on the next day.
        next.set(Calendar.HOUR_OF_DAY, at.get(Calendar.HOUR_OF_DAY));
        next.set(Calendar.MINUTE, at.get(Calendar.MINUTE));
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        if (!next.getTime().after(new java.util.Date())) next.add(Calendar.DAY_OF_YEAR, 1);
        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(ReminderAlarmService.class);
        assertEquals(next.getTimeInMillis(), alarm.getTriggerAtMs());

        // Android fires the alarm: its service posts the notification
        alarms().fireAlarm(alarm);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ReminderAlarmService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(ReminderAlarmService.class, service).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        Context context = RuntimeEnvironment.getApplication();
        // The notification's RemoteViews are inflated into a throwaway FrameLayout so Widget_Text
        // can be read as shown.
        View shown = posted.get(0).contentView.apply(context, new FrameLayout(context));
        // A feeding reminder's text is the nursing feeding label.
        assertEquals(context.getString(R.string.label_addon_nursing_feeding),
                ((TextView) shown.findViewById(R.id.Widget_Text)).getText().toString());
    }

    @Test
    public void intervalReminderCountsFromTheLastFeeding() throws Exception {
        AppHost host = DayAppState.startOn(SessionType.Nursing);
        // A left nursing session started 20 minutes back and then stopped gives the last feeding
        // the interval counts from.
        host.click(R.id.Food_StartLeftButton);
        DayAppState.startedMinutesAgo(Category.Food, EntryKind.Nursing_Left, EditLeft, 20);
        host.click(R.id.Food_StopButton);
        // The expected trigger is this stored start plus the default 60 minutes, not the session's
        // end plus 60.
        long lastStart = FoodEntryDatabase.getInstance().listEntries(profile()).get(0).getStartTime().getTime();

        openEditorFor(host, 0);
        host.click(R.id.Interval); // every 60 minutes by default
        host.click(R.id.Button_Add);

        Record stored = TodoAlarmManager.getInstance().getAlarmsForProfile(profile()).get(0);
        assertEquals(EntryType.Nursing_Interval, stored.getType());
        Calendar expected = Calendar.getInstance();
        expected.setTimeInMillis(lastStart);
        expected.add(Calendar.MINUTE, 60);
        assertEquals(expected.getTimeInMillis(), alarmFor(ReminderAlarmService.class).getTriggerAtMs());
    }

    @Test
    public void weeklyEventReminderNeedsTheEventFeatureAndNotifiesWithTheTypeName() throws Exception {
        AppHost host = DayAppState.startOn(SessionType.Nursing);
        // The first event type the profile already holds; the reminder is later matched to it by
        // id and its notification by name.
        Baby fever = EventDatabase.getInstance().getEventTypes(profile()).get(0);
        OptionReminderActivity.launch((BaseActivity) host.top());
        host.settle();
        host.click(R.id.AddAlarmButton);
        ListView types = (ListView) host.top().findViewById(R.id.AlarmList);
        // The first tap on row 3 meets the upgrade screen. After it is closed, which starts the
        // trial, the same tap opens the editor.
        types.performItemClick(types.getAdapter().getView(3, null, types), 3, 3);
        host.settle();
        assertTrue(host.started().toString(), host.top() instanceof UpgradeActivity);
        host.click(R.id.Button_Upgrade_Close); // the trial
        types.performItemClick(types.getAdapter().getView(3, null, types), 3, 3);
        host.settle();
        assertTrue(host.started().toString(), host.top() instanceof EditAlarmDialog);

        host.click(R.id.Weekly);
        ((Spinner) host.top().findViewById(R.id.DayOfWeek)).setSelection(2); // Wednesday
        host.click(R.id.Button_Add);

        // Event reminders are looked up by the event type's id, not by the profile.
        Record stored = TodoAlarmManager.getInstance().getAlarmsForEvent(fever.getId()).get(0);
        assertEquals(EntryType.Event_Weekly, stored.getType());
        // The expected trigger is 08:00:00 on the first Wednesday from today, moved a week on if
        // that is today and 08:00 has passed. For example, on a Wednesday at 09:00 it is the
        // following Wednesday. No time is typed, so the editor's 08:00 is expected.
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, 8);
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        while (next.get(Calendar.DAY_OF_WEEK) != Calendar.WEDNESDAY) next.add(Calendar.DAY_OF_YEAR, 1);
        if (!next.getTime().after(new java.util.Date())) next.add(Calendar.DAY_OF_YEAR, 7);
        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(ReminderEventAlarmService.class);
        assertEquals(next.getTimeInMillis(), alarm.getTriggerAtMs());

        alarms().fireAlarm(alarm);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(ReminderEventAlarmService.class, service).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Context context = RuntimeEnvironment.getApplication();
        View shown = shadowOf(nm).getAllNotifications().get(0).contentView.apply(context, new FrameLayout(context));
        // An event reminder's notification carries the event type's name as its text.
        assertEquals(fever.getName(), ((TextView) shown.findViewById(R.id.Widget_Text)).getText().toString());
        // and it is set again for the week after
        assertEquals(next.getTimeInMillis(), alarmFor(ReminderEventAlarmService.class).getTriggerAtMs());
    }
}
