package fensano.application.nursing.alarms;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.widget.RemoteViews;

import fensano.application.nursing.ApplicationInititalizeActivity;
import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.database.EventDatabase;
import fensano.application.nursing.database.SqlDatabase;
import fensano.application.nursing.database.PumpingDao;
import fensano.application.nursing.database.QueryCursor;
import fensano.application.nursing.layout.ThemeColors;
import fensano.application.nursing.model.Baby;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.Entry;
import fensano.application.nursing.model.EntryRecord;
import fensano.application.nursing.model.EntryType;
import fensano.application.nursing.model.Record;
import fensano.application.nursing.services.OffsetHelper;
import fensano.application.nursing.services.ReminderAlarmService;
import fensano.application.nursing.services.ReminderEventAlarmService;
import fensano.application.nursing.widget.WidgetAction;
import fensano.application.nursing.widget.event.EventWidget;
import fensano.application.nursing.widget.event.HandleEventActions;
import fensano.library.utilities.common.AppLogger;
import fensano.library.utilities.common.DateHelper;
import fensano.library.utilities.common.ViewUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TodoAlarmManager
{
	private static TodoAlarmManager instance = null;
	
	private SqlDatabase database = DatabaseRegistry.getInstance().getSqlDatabase();
	/**
	 * Added to the row id to form a pending-intent request code, so each alarm row gets its own
	 * distinct intent slot.
	 */
	private static int requestCodeOffset = 1000;
	
	/**
	 * Lazily creates the single shared instance; synchronized so concurrent first calls cannot
	 * build two.
	 */
	public static synchronized TodoAlarmManager getInstance()
	{
		if(instance == null)
			instance = new TodoAlarmManager();
		
		return instance;
	}
	
	public void deleteAlarm(long alarmId)
	{
		// Cancel must come first, because it looks the row up to rebuild the pending intent and
		// would find nothing once the row is deleted.
		cancelAlarm(alarmId);
		database.deleteRecord("Todo", alarmId);
	}
	
	public void deleteAlarmsForEvent(long eventRef)
	{
		//delete alarms of event
		String queryString = "Select Id FROM Todo WHERE EventRef = " + eventRef;
		QueryCursor query = database.queryWithoutArgs(queryString);		
		
		// Each system alarm is cancelled while its row still exists, before the bulk delete below
		// removes the rows.
		while(query.moveToNext())
		{
			long id = query.getLong("Id");
			cancelAlarm(id);
		}		
		
        String sql = "DELETE FROM Todo WHERE EventRef=" + eventRef;
        database.execSql(sql);
	}
	
	public Record getAlarmById(long id)
	{
		List<Record> todos = queryAlarms("Id=" + id);
		// Returns null both for a missing id and for an unexpected multi-row match.
		if(todos.size() != 1)
			return null;
		
		return todos.get(0);
	}
		
	public List<Record> getAlarmsForEvent(long eventRef)
	{
		return queryAlarms("EventRef = " + eventRef);
	}
	
	/**
	 * Includes alarms stored directly against the profile and alarms tied through EventRef to any
	 * event type owned by that profile.
	 */
	public List<Record> getAlarmsForProfile(long profileRef)
	{
		return queryAlarms("ProfileRef=" + profileRef
				+ " OR EventRef IN (SELECT Id FROM EventType WHERE ProfileRef=" + profileRef +")");
	}
	
	/**
	 * Builds a comma list of the codes of every entry type whose group equals mainType; for
	 * example, two matching types give "TYPE IN (a,b)".
	 */
	public List<Record> getAlarmsByType(Category mainType, long profileRef) {
        EntryType[] values = EntryType.values();
        String typeCondition = "";
        for (int i = 0; i < values.length; i++) {
            if (values[i].getGroup() == mainType) {
                if (!typeCondition.isEmpty())
                    typeCondition += ",";

                typeCondition += values[i].getCode();
            }
        }

        return queryAlarms("ProfileRef=" + profileRef + " AND TYPE IN (" + typeCondition + ")");
	}
	
    /**
     * Selects only the interval type belonging to the given category, so it is used to re-arm
     * reminders measured from the latest entry.
     */
    private List<Record> loadAlarmsByMainType(Category mainType) {
        String type = "";
        if (mainType == Category.Food)
            type += EntryType.Nursing_Interval.getCode();
        else if (mainType == Category.Pumping)
            type += EntryType.Pumping_Interval.getCode();
        else if (mainType == Category.Sleeping)
            type += EntryType.Sleeping_Interval.getCode();
        else if (mainType == Category.Event)
            type += EntryType.Event_Interval.getCode();

        return queryAlarms("Type=" + type);
	}
	
	/**
	 * A negative alarmId inserts a new row and returns its generated id; otherwise the row is
	 * updated in place and the same id is returned.
	 */
	public long saveAlarm(long alarmId, EntryType type, Date date, int info, long eventRef, long profileRef, EntryType.Category mainType)
	{
        // A null category is stored as Unknown, so the column is always filled.
        int mainTypeValue = mainType == null ? EntryType.Category.Unknown.getCode() : mainType.getCode();

		ContentValues values = new ContentValues();
		values.put("Type", type.getCode());
		values.put("Time", date.getTime());
		values.put("Info", info);
		values.put("EventRef", eventRef);
		values.put("ProfileRef", profileRef);
        values.put("AlarmEntryType", mainTypeValue);
		values.put("LastCheck", (new Date()).getTime());
		
		// The stored row is read back before scheduling, so the trigger is computed from exactly
		// what was persisted.
		if(alarmId < 0)
		{
			alarmId = database.insertRecord("Todo", values);
			
			AppLogger.logMessage("insert new alarm: type: " + type + ", time: " + DateHelper.getInstance().formatDateTime(date) + ", info: " + info + ", eventRef: " + eventRef + " => newId=" + alarmId);
			scheduleAlarm(getAlarmById(alarmId));
		}
		else
		{
			database.updateRecordById("Todo", values, alarmId);
			AppLogger.logMessage("update alarm: type: " + type + ", time: " + DateHelper.getInstance().formatDateTime(date) + ", info: " + info + ", eventRef: " + eventRef + " => id=" + alarmId);
			scheduleAlarm(getAlarmById(alarmId));
		}
		
		return alarmId;
	}
	
	/**
	 * Rebuilds the system alarm for one row; a null record, for example a lookup that found
	 * nothing, is ignored.
	 */
	@SuppressLint("NewApi")
	private void scheduleAlarm(Record record)
	{
		if(record == null)
			return;
		
		// The old alarm is cancelled before the new time is checked, so a row whose next time is
		// null or in the past ends up with no alarm at all.
		cancelAlarm(record.getRowId());
		Date date = computeNextTriggerTime(record);

		AppLogger.logMessageFor(this, "time for next check: " + date);
		
		if(date != null)
		{
            // Mainly interval alarms reach this branch, because their time is derived from a past
            // entry; daily, weekly and monthly times are pushed past now.
            if (date.before(new Date())) {
                AppLogger.logMessageFor(this, "time is in past -> nothing to do");
                return;
            }

			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			PendingIntent pendingIntent = getPendingIntent(record);
			
			AlarmManager manager = (AlarmManager) MyApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
			manager.cancel(pendingIntent);
			
			// setExact is used from KitKat on because plain set may be batched and delayed there.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
				manager.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
			else
				manager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);

			AppLogger.logMessageFor(this, "setNextAlarm::setting alarm to: " + DateHelper.getInstance().formatDateTimeSeconds(cal.getTime()) + " for todo: " + record.getRowId() + " with event type id: " + record.getSourceId());
		}
	}
	
	/**
	 * The pending intent is rebuilt from the stored row, so this has to run while the row still
	 * exists.
	 */
	public void cancelAlarm(long recordId)
	{
		PendingIntent pendingIntent = getPendingIntentById(recordId);
		
		AlarmManager manager = (AlarmManager) MyApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
		manager.cancel(pendingIntent);
	}
	
	private PendingIntent getPendingIntentById(long id)
	{
		Record record = getAlarmById(id);
		if(record == null)
			return null;
		
		return getPendingIntent(record);		
	}
	
	private PendingIntent getPendingIntent(Record record)
	{
		return ((record.getType().isEvent())
				? getEventServicePendingIntent(record)
				: getServicePendingIntent(record));
	}
	
	private PendingIntent getServicePendingIntent(Record record)
	{
		Context context = MyApplication.getAppContext();
		
		Intent intent = new Intent(context, ReminderAlarmService.class);
		intent.putExtra("AlarmId", record.getRowId());
		// FLAG_UPDATE_CURRENT together with the per-row request code means rescheduling the same
		// row replaces its extras instead of creating a second intent.
		return PendingIntent.getService(context, getRequestCode(record), intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	private PendingIntent getEventServicePendingIntent(Record record)
	{
		Context context = MyApplication.getAppContext();
		
		Intent intent = new Intent(context, ReminderEventAlarmService.class);
		intent.putExtra("TodoId", record.getRowId());
		intent.putExtra("EventTypeId", record.getSourceId());
		return PendingIntent.getService(context, getRequestCode(record), intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

    /**
     * Example: row 7 gives request code 1007.
     */
    private int getRequestCode(Record record) {
        return (int) record.getRowId() + requestCodeOffset;
    }

    public void rescheduleAllAlarms() {
        List<Record> todos = queryAlarms("");

        for (Record todo : todos)
            scheduleAlarm(todo);
    }

	/**
	 * Event-owned alarms are found through each event type, and a second pass catches every row
	 * whose EventRef matches no event type.
	 */
	public void cancelAllAlarms() {
        List<Baby> eventTypes = EventDatabase.getInstance().getAllEventTypes();
        List<Baby> events = new ArrayList<Baby>(eventTypes);

        for (Baby event : events) {
            List<Record> todos = event.getAlarms();

            for (Record todo : todos)
                cancelAlarm(todo.getRowId());
        }
        // Feeding, pumping and sleeping reminders belong to no event type.
        for (Record todo : queryAlarms("EventRef NOT IN (SELECT Id FROM EventType)"))
            cancelAlarm(todo.getRowId());
    }
	
	/**
	 * The condition is appended verbatim after WHERE, and null or empty means no filter. Each row
	 * becomes a Record with its codes decoded through EntryType.fromCode and Category.fromCode.
	 */
	private List<Record> queryAlarms(String conditions)
	{
        String queryString = conditions == null || conditions.isEmpty()
                ? "Select Id, Time, Type, Info, EventRef, ProfileRef, AlarmEntryType FROM Todo"
                : "Select Id, Time, Type, Info, EventRef, ProfileRef, AlarmEntryType FROM Todo WHERE " + conditions;

		QueryCursor query = database.queryWithoutArgs(queryString);
				
		List<Record> list = new ArrayList<Record>();
		while(query.moveToNext())
		{
			long rowId = query.getLong("Id");
			Date date = new Date(query.getLong("Time"));
			int type = query.getInt("Type");
			int info = query.getInt("Info");		
			long eventRef = query.getLong("EventRef");
			long profileRef = query.getLong("ProfileRef");
			int mainType = query.getInt("AlarmEntryType");

			list.add(new Record(rowId, date, EntryType.fromCode(type), info, eventRef, profileRef, EntryType.Category.fromCode(mainType)));
		}
		
		return list;
	}
	
	/**
	 * Returns the next firing time in minute precision, or null when an interval alarm has no
	 * reference entry. When none of the type checks match, the result is today at the stored time
	 * of day.
	 */
	private Date computeNextTriggerTime(Record todo)
	{
		Date now = new Date();

		// seconds are ignored

        Calendar dateCal = Calendar.getInstance();
        // Seconds and milliseconds are zeroed on both calendars, so comparisons against now work
        // at whole minutes.
        setCalendarTimeKeepingMinutes(dateCal, todo.getDate());

        Calendar nextCal = Calendar.getInstance();
        setCalendarTimeKeepingMinutes(nextCal, now);

        // take the time of day from the stored date
        nextCal.set(Calendar.HOUR_OF_DAY, dateCal.get(Calendar.HOUR_OF_DAY));
        nextCal.set(Calendar.MINUTE, dateCal.get(Calendar.MINUTE));

        // Daily example: a stored time of 07:30 checked at 09:00 gives today 07:30, which is not
        // after now, so the result moves to tomorrow 07:30.
        if (todo.getType().isDaily())
        {
            if (!nextCal.getTime().after(now))
                nextCal.add(Calendar.DAY_OF_YEAR, 1);
        }
        else if (todo.getType().isMonthly())
        {
            // The stored position is a zero-based day of month, clamped to the month's length; for
            // example, position 30 in February gives the 28th or 29th.
            int maxDays = nextCal.getActualMaximum(Calendar.DAY_OF_MONTH);
            nextCal.set(Calendar.DAY_OF_MONTH, Math.min(todo.getPosition() + 1, maxDays));

            // The day is clamped again after moving a month, because the next month may be shorter
            // or longer.
            if (!nextCal.getTime().after(now))
            {
                nextCal.add(Calendar.MONTH, 1);
                maxDays = nextCal.getActualMaximum(Calendar.DAY_OF_MONTH);
                nextCal.set(Calendar.DAY_OF_MONTH, Math.min(todo.getPosition() + 1, maxDays));
            }
        }
        else if (todo.getType().isWeekly())
        {
            // Walks forward at most six days to reach the wanted weekday, keeping the stored time
            // of day.
            advanceToDayOfWeek(nextCal, todo.getPosition());

            // If today is the wanted weekday but the time has passed, the alarm moves a full week
            // ahead.
            if (!nextCal.getTime().after(now))
                nextCal.add(Calendar.DAY_OF_YEAR, 7);
        }
        else if (todo.getType().isInterval())
        {
            // The entry table is chosen by the alarm type's category.
            PumpingDao table = DatabaseRegistry.getInstance().getEntryTable(todo.getType().getGroup());
            long tableId = todo.getParentId();

            Entry entry = null;
            if (todo.getType().isEvent())
            {
                Baby eventType = EventDatabase.getInstance().getEventType(todo.getSourceId());
                if (eventType == null)
                    return null;

                long profileId = eventType.getProfileId();
                entry = EventDatabase.getInstance().getEntryOfType(profileId, eventType);
            }
            else
            {
                entry = table.findEntry(tableId, todo.getCategory());
            }

            if (entry == null)
                return null;

            // For interval alarms the position counts minutes after the reference entry's
            // effective date; for example, an entry at 10:00 with 90 gives 11:30.
            int minutes = todo.getPosition();
            nextCal.setTime(entry.getEffectiveDate());
            nextCal.add(Calendar.MINUTE, minutes);
        }

        return nextCal.getTime();
    }
	
	/**
	 * Record.toCalendarDay converts the stored weekday into a Calendar constant; the loop never
	 * moves backwards.
	 */
	private void advanceToDayOfWeek(Calendar cal, int dayOfWeek)
	{
        int calDayOfWeek = Record.toCalendarDay(dayOfWeek);
		while(cal.get(Calendar.DAY_OF_WEEK) != calDayOfWeek)
			cal.add(Calendar.DAY_OF_YEAR, 1);
	}
	
	private void setCalendarTimeKeepingMinutes(Calendar cal, Date date)
	{
		cal.setTime(date);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * Re-arms only the interval alarms of one category, for example after a new entry changes
	 * their reference time.
	 */
	public void scheduleAlarmsOfType(Category type) {
        List<Record> todos = loadAlarmsByMainType(type);

        for (Record todo : todos)
            scheduleAlarm(todo);
	}
	
	public void rescheduleAlarm(long alarmId) {
        Record alarm = getAlarmById(alarmId);
        scheduleAlarm(alarm);
	}

	/**
	 * Builds and posts the reminder notification for one alarm row. Nothing is shown if the row is
	 * gone, if its event type is missing, or if the profile is missing.
	 */
	public void showAlarmNotification(long alarmId)
	{
		TodoAlarmManager manager = TodoAlarmManager.getInstance();
		Record alarm = manager.getAlarmById(alarmId);
		
		if(alarm == null)
			return;
		
        Category mainType = alarm.getType().getGroup();
		long profileId = alarm.getParentId();
		Baby eventType = null;
		
		// Event alarms take their profile from the event type instead of from the alarm row.
		if(mainType == Category.Event)
		{
			eventType = EventDatabase.getInstance().getEventType(alarm.getSourceId());
			if(eventType == null)
			{
				AppLogger.logMessageFor("AlarmHandler", "invalid alarm: mainType is event but no eventType is set");
				return;
			}	
			
			profileId = eventType.getProfileId();
		}
		
		SqlDatabase sql = DatabaseRegistry.getInstance().getSqlDatabase();
		
		AppLogger.logMessage("Add Notification for mainType: " + mainType + " and profileRef: " + profileId);
		
		Context context = MyApplication.getAppContext();
		Resources res = context.getResources();
		
		// Event reminders use a layout with an add button, and all other categories use the plain
		// alarm layout.
		int layout = (mainType == Category.Event ? R.layout.notifications_event : R.layout.notifications_alarm);
		RemoteViews views = new RemoteViews(context.getPackageName(), layout);
		
		EntryRecord profile = sql.getProfile(profileId);
		if(profile == null)
		{
			AppLogger.logMessageFor("AlarmHandler", "invalid alarm: profileData = null");
		}
		else
		{
			DatabaseRegistry.getInstance().getSqlDatabase().getBitmap(profileId);
			ViewUtils.updateNotificationProfile(views, context, profile);
			
			String title = res.getString(R.string.label_addon_nursing_feeding);
			String intentType = "OpenAppNursing";
			int icon = R.drawable.icon_nursing_white;
			
			// Stays 0 except for event alarms, where it carries the event type id into the
			// open-app action.
			long subProfileId = 0;
			
			if (mainType == Category.Pumping)
			{
				title = res.getString(R.string.label_pumping);
				intentType = "OpenAppPumping";
				icon = R.drawable.icon_pumping_white;
			}
			else if (mainType == Category.Sleeping)
			{
				title = res.getString(R.string.label_sleeping);
				intentType = "OpenAppSleeping";
				icon = R.drawable.icon_sleeping_white;
			}
			else if(mainType == Category.Event)
			{
				title = eventType.getName();
				intentType = "OpenAppEvent";
				subProfileId = eventType.getId();
				icon = R.drawable.icon_event_white;
			}
				
			views.setTextViewText(R.id.Widget_Date, DateHelper.getInstance().formatDateTime(new Date()));
			views.setTextViewText(R.id.Widget_Text, title);
	
			//subProfileId == event type id
			Intent openAppIntent = new Intent(context, HandleEventActions.class);
			// The click target is encoded into the intent action together with the profile and
			// event type ids.
			openAppIntent.setAction(WidgetAction.encode(intentType, profileId, subProfileId));
			
			TaskStackBuilder openAppBuilder = TaskStackBuilder.create(context);
			openAppBuilder.addParentStack(ApplicationInititalizeActivity.class);			
			openAppBuilder.addNextIntent(openAppIntent);		
			
			// Request code 0 for the open action and 1 for the activity-based add action keep the
			// two pending intents distinct.
			PendingIntent pendingOpenAppIntent = openAppBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.MainPanel, pendingOpenAppIntent);	
			
			if(mainType == Category.Event)
			{
				// Event types with type 0 are added directly through a broadcast to EventWidget,
				// and other types open the app to add the entry.
				if(eventType.getType() == 0)
				{
					Intent addIntent = new Intent(context, EventWidget.class);
					WidgetAction.applyTo(addIntent, "AddEvent", eventType.getProfileId(), eventType.getId());
					PendingIntent pendingAddEventIntent = PendingIntent.getBroadcast(context, 0, addIntent, 0);
					views.setOnClickPendingIntent(R.id.AddButton, pendingAddEventIntent);
				}
				else
				{
					Intent addIntent = new Intent(context, HandleEventActions.class);
					addIntent.setAction(WidgetAction.encode("AddEvent", eventType.getProfileId(), eventType.getId()));
					
					TaskStackBuilder addBuilder = TaskStackBuilder.create(context);
					addBuilder.addParentStack(ApplicationInititalizeActivity.class);			  
					addBuilder.addNextIntent(addIntent);		
					
					PendingIntent pendingAddEventIntent = addBuilder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT);
					views.setOnClickPendingIntent(R.id.AddButton, pendingAddEventIntent);
				}
				
				views.setInt(R.id.AddButton, "setBackgroundColor", ThemeColors.getInstance().getAccentColor());
			}
			
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);	
			notificationBuilder.setSmallIcon(icon).setPriority(NotificationCompat.PRIORITY_HIGH).setContent(views);			
			notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
	
			try
			{
				NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				// The id comes from the alarm record, so cancelAlarmNotifications can later remove
				// exactly this notification.
				mNotificationManager.notify(OffsetHelper.offsetOf(alarm), notificationBuilder.build());
			}
			catch(Exception e) 
			{
				// A failure while posting is logged and swallowed, so the caller is not
				// interrupted.
				AppLogger.logMessageFor("AlarmHandler", "notify exception: " + e + ":" + (e == null ? "" : e.getMessage()));
			}
		}
	}

    /**
     * Clears the posted notification of every alarm in the category for the profile, using the
     * same id scheme as showAlarmNotification.
     */
    public void cancelAlarmNotifications(Category mainType, long profileId)
    {
        TodoAlarmManager alarmManager = TodoAlarmManager.getInstance();
        List<Record> alarms = alarmManager.getAlarmsByType(mainType, profileId);

        for (Record alarm : alarms)
        {
            NotificationManager nManager = (NotificationManager) MyApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            nManager.cancel(OffsetHelper.offsetOf(alarm));
        }
    }
}
