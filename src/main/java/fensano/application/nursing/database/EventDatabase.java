package fensano.application.nursing.database;

import android.content.ContentValues;

import fensano.application.nursing.alarms.TodoAlarmManager;
import fensano.application.nursing.data.DatabaseUtils;
import fensano.application.nursing.model.Baby;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.Entry;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.model.EntryListener;
import fensano.application.nursing.model.EventEntry;
import fensano.application.nursing.model.Record;
import fensano.application.nursing.model.EntryType;
import fensano.library.utilities.common.AppLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class EventDatabase extends NursingDefaults implements PumpingDao {
    private static EventDatabase instance = null;

    /**
     * Created on the first call and reused by every later call.
     */
    public static EventDatabase getInstance(){
        if (instance == null){
            instance = new EventDatabase();
        }
        return instance;
    }

    /**
     * Takes the interval from day-1 23:59:59.999 to day+1 00:00:00.000, both bounds exclusive.
     */
    @Override
    public List<Entry> listByDate(long profileId, Date day){
        // With both bounds exclusive, every Time within the calendar day of day, in the default
        // time zone, is kept; results come newest first.
        Calendar helper = Calendar.getInstance();
        helper.setTime(day);

        helper.set(Calendar.HOUR_OF_DAY, 23);
        helper.set(Calendar.MINUTE, 59);
        helper.set(Calendar.SECOND, 59);
        helper.set(Calendar.MILLISECOND, 999);

        helper.add(Calendar.DAY_OF_YEAR, -1);
        long starttime = helper.getTime().getTime();

        // These fields are set on the previous day, so adding 2 days lands on the midnight that
        // ends day.
        helper.set(Calendar.HOUR_OF_DAY, 0);
        helper.set(Calendar.MINUTE, 0);
        helper.set(Calendar.SECOND, 0);
        helper.set(Calendar.MILLISECOND, 0);
        helper.add(Calendar.DAY_OF_YEAR, 2);
        long endtime = helper.getTime().getTime();

        return queryEntries(profileId, "Time > '" + starttime + "' AND Time < '" + endtime + "'", true, "");
    }

    @Override
    public List<Entry> listByProfile(long profileId) {
        // Entries of the profile from the last 24 hours.
        Calendar helper = Calendar.getInstance();
        // Stepping back one calendar day from now gives the lower bound; results come newest
        // first.
        helper.add(Calendar.DAY_OF_YEAR, -1);
        long latest = helper.getTime().getTime();
        return queryEntries(profileId, "Time > " + latest, true, "");
    }

    @Override
    public List<Entry> listForDay(long profileId){
        // The profile id is passed as the Event row Id, so the list always holds one element,
        // which is null when no event has that Id.
        List<Entry> result = new ArrayList<>();
        result.add(findEntryOfType(profileId, EntryKind.Event));
        return result;
    }

    @Override
    public Entry getFirst(long profileId) {
        // false gives ascending order, so LIMIT 1 yields the oldest event; getLatest passes true
        // for the newest. Both return null when the profile has no events.
        List<Entry> list = queryEntries(profileId, "", false, "LIMIT 1");
        if (list == null || list.size() == 0) {
            return null;
        }
        return list.get(0);
    }

    @Override
    public Entry getLatest(long profileId){
        List<Entry> list = queryEntries(profileId, "", true, "LIMIT 1");
        if (list == null || list.size() == 0){
            return null;
        }
        return list.get(0);
    }

    @Override
    public List<Entry> listEntries(long profileId) {
        return queryEntries(profileId, "", false, "");
    }

    /**
     * Both bounds are exclusive, and results come oldest first.
     */
    public List<Entry> getEntriesBetween(long profileId, Date start, Date end){
        String condition = "Time > " + start.getTime() + " AND Time < " + end.getTime();
        return queryEntries(profileId, condition, false, "");
    }

    @Override
    public long saveEntry(BaseRecord record, boolean doNotify){
        long id = -1;
        if (record instanceof EventRecord) {
            EventRecord entry = (EventRecord)record;
            // getId is called on the result, so eventTypeId must name an existing type.
            Baby type = getEventType(entry.eventTypeId);

            ContentValues values = new ContentValues();
            values.put("Time", entry.date.getTime());
            // The stored type ref comes from the looked-up type, not straight from eventTypeId.
            values.put("EventTypeRef", type.getId());
            values.put("ProfileRef", entry.profileRef);
            values.put("Value", entry.amount);

            if (entry.id < 0) {
                //this is a new entry
                id = sharedDatabase.insertRecord("Event", values);

                if (doNotify) {
                    sharedDatabase.notifyObservers(EntryListener.Change.EventEntryChanged);
                }

                // Event alarms are rescheduled on both paths, whether or not doNotify is set.
                TodoAlarmManager.getInstance().scheduleAlarmsOfType(Category.Event);
            } else {
                //this is an existing entry
                sharedDatabase.updateRecordById("Event", values, record.id);

                if (doNotify) {
                    sharedDatabase.notifyObservers(EntryListener.Change.EventEntryChanged);
                }

                TodoAlarmManager.getInstance().scheduleAlarmsOfType(Category.Event);
                id = entry.id;
            }
        }
        return id;
    }

    @Override
    public Entry findEntryOfType(long id, EntryKind kind) {
        // -1 drops the profile filter, so only the Id decides; kind is not used.
        List<Entry> list = queryEntries(-1, "Id = " + id, false, "");
        if(list != null && list.size() != 0) {
            return list.get(0);
        }
        return null;
    }

    @Override
    public void removeEntry(long id, EntryKind kind) {
        // The lookup guards the delete: an unknown id deletes nothing and sends no notification.
        Entry entry = findEntryOfType(id, kind);
        if (entry != null) {
            sharedDatabase.deleteRecord("Event", id);
            sharedDatabase.notifyObservers(EntryListener.Change.EventEntryChanged);
        }
    }

    @Override
    public Entry getLastBefore(long profileId, Date date){
        // Newest event strictly before date, or null when there is none.
        List<Entry> list = queryEntries(profileId, "Time < " + date.getTime(), true, "LIMIT 1");
        if (list == null || list.size() == 0){
            return null;
        }
        return list.get(0);
    }

    //------------------ The following are events functions  -----------------------------------

    @Override
    public void setSyncing(boolean doNotify){
        AppLogger.logWarningAndStore("clearEventDatabase");
        TodoAlarmManager.getInstance().cancelAllAlarms();

        sharedDatabase.execSql("DELETE FROM Event");
        sharedDatabase.execSql("DELETE FROM EventType");
        sharedDatabase.execSql("DELETE FROM CommentEventConnection");
        sharedDatabase.execSql("DELETE FROM CommentEvent");
        sharedDatabase.execSql("DELETE FROM Todo");

        if (doNotify) {
            sharedDatabase.notifyObservers(EntryListener.Change.EventEntryChanged);
        }
    }

    /**
     * A true ascending flag sorts by Time descending and false sorts ascending, so callers pass
     * true for newest first. condition must not be null, since isEmpty is called on it. Example:
     * profileId 3, "Time < 100", true, "LIMIT 1" gives ... WHERE ProfileRef = 3  AND Time < 100
     * order by Time DESC LIMIT 1; profileId -1 with an empty condition adds no WHERE.
     */
    private  List<Entry> queryEntries(long profileId, String condition, Boolean ascending, String limit){
        List<Entry> result = new ArrayList<>();
        String order = "ASC";

        if (ascending){
            order = "DESC";
        }

        String cmd = "Select Id, ProfileRef, Time, EventTypeRef, Value FROM Event ";

        if (profileId > -1) {
            cmd = "Select Id, ProfileRef, Time, EventTypeRef, Value FROM Event WHERE ProfileRef = " + profileId + " ";
            if (!condition.isEmpty()){
                cmd += " AND " + condition;
            }
        } else if (!condition.isEmpty()){
            cmd = "Select Id, ProfileRef, Time, EventTypeRef, Value FROM Event  WHERE " + condition;
        }

        cmd += " order by Time " + order + " " + limit;

        QueryCursor query = sharedDatabase.queryWithoutArgs(cmd);

        while (query.moveToNext()){
            Entry entry = readEntry(query);
            result.add(entry);
        }

       return result;
    }

    private Entry readEntry(QueryCursor query) {
        long id = query.getLong("Id");
        long profileRef = query.getLong("ProfileRef");
        Date time = new Date(query.getLong("Time"));
        long typeRef = query.getLong("EventTypeRef");
        double value = query.getDouble("Value");

        // Each row costs one more query for its type; the type is null when no EventType row has
        // that id.
        Baby type = readFirstEventType("Id = " + typeRef);
        return new EventEntry(id, type, profileRef, time, value);
    }

    private Baby readFirstEventType(String condition){
        List<Baby> types = queryEventTypes(condition);
        return types.size() > 0 ? types.get(0) : null;
    }

    private List<Baby> queryEventTypes(String condition){
        String cmd = "Select Id, Text, IsVisible, Color, Position, ProfileRef, Type FROM EventType";
        if (!condition.isEmpty()){
            cmd += " WHERE " + condition;
        }

        QueryCursor query = sharedDatabase.queryWithoutArgs(cmd);
        List<Baby> result = new ArrayList<>();

        while (query.moveToNext()) {
            Baby type = readEventType(query);
            result.add(type);
        }

        return result;
    }

    /**
     * A negative id inserts a new type and returns its row id; otherwise the row is updated and id
     * returned. The text is escaped here and unescaped in readEventType.
     */
    public long saveEventType(long id, String text, int color, int position, boolean doNotify, long profileRef, int type, boolean doLog){
        ContentValues values = new ContentValues();
        values.put("Text", DatabaseUtils.escape(text));
        values.put("Color", color);
        values.put("ProfileRef", profileRef);
        values.put("Type", type);

        if (id < 0) {
            // The highest Position over all types, of any profile, plus one places the new type
            // last; an empty table gives 0. Example: positions 0, 1 and 4 give 5.
            String pos_cmd = "Select Position FROM EventType ORDER BY Position DESC LIMIT 1";
            QueryCursor query = sharedDatabase.queryWithoutArgs(pos_cmd);
            int count = 0;
            if (query.moveToNext()) {
                count = query.getInt("Position") + 1;
            }
            values.put("Position", count);
            // A new type is stored with 1, which readEventType reads as not visible until
            // setVisible(id, true) writes 2.
            values.put("IsVisible", 1);

            id = sharedDatabase.insertRecord("EventType", values);

            if (doNotify) {
                sharedDatabase.notifyObservers(EntryListener.Change.EventTypeChanged);
            }

            if (doLog) {
                // A failure while reporting the new type is caught and only logged, so the
                // inserted id is still returned.
                try {
                    AppLogger.reportErrorAndStore("EventType", text + "|" + type + "|"+ color);
                } catch (Exception ex) {
                    AppLogger.logMessage("write event type to analytics: " + ex.getMessage());
                }
            }

        } else {
            // An update takes position from the caller and leaves IsVisible as stored.
            values.put("Position", position);
            sharedDatabase.updateRecordById("EventType", values, id);

            if (doNotify){
                sharedDatabase.notifyObservers(EntryListener.Change.EventTypeChanged);
            }
        }

        return id;
    }

    private Baby readEventType(QueryCursor query) {
        long id = query.getLong("Id");
        String str = query.getString("Text");
        str = DatabaseUtils.unescape(str);
        // Only 2 counts as visible; setVisible writes either 2 or 1.
        boolean visible = query.getInt("IsVisible") == 2;
        int color = query.getInt("Color");
        int position = query.getInt("Position");
        long profileID = query.getLong("ProfileRef");
        int type = query.getInt("Type");

        return new Baby(id, str, color, position, profileID, type, visible);
    }

    public Baby getEventType(long typeId){
        String cmd = "Select Id, Text, IsVisible, Color, Position, ProfileRef, Type FROM EventType WHERE Id=" + typeId;
        QueryCursor query = sharedDatabase.queryWithoutArgs(cmd);
        // Returns the first row, or null when no type has the id.
        while(query.moveToNext()){
            return readEventType(query);
        }
        return null;
    }

    public boolean deleteEventType(long id, boolean doNotify){
         // A type still referenced by any event is kept and false returned; otherwise its alarms
         // are removed before its row.
         String cmd = "SELECT Id FROM Event WHERE EventTypeRef = " + id;
         QueryCursor result = sharedDatabase.queryWithoutArgs(cmd);
         if (result.getCount() > 0){
             return false;
         } else {
             TodoAlarmManager.getInstance().deleteAlarmsForEvent(id);
             sharedDatabase.deleteRecord("EventType", id);

             if (doNotify) {
                 sharedDatabase.notifyObservers(EntryListener.Change.EventTypeChanged);
             }
             return true;
         }
    }

    public List<Baby> getEventTypes(long profileRef){
        String cmd;
        // A negative profileRef lists the types of every profile; either way they are ordered by
        // Position.
        if (profileRef > -1){
            cmd = "Select Id, Text, IsVisible, Color, Position, ProfileRef, Type FROM EventType WHERE ProfileRef = " + profileRef;
        } else{
            cmd = "Select Id, Text, IsVisible, Color, Position, ProfileRef, Type FROM EventType";
        }
        cmd += " ORDER BY Position ASC";
        QueryCursor query = sharedDatabase.queryWithoutArgs(cmd);

        List<Baby> result = new ArrayList<>();

        while (query.moveToNext()) {
            Baby type = readEventType(query);
            result.add(type);
        }

        for (Baby eventType : result) {
            List<Record> records = TodoAlarmManager.getInstance().getAlarmsForEvent(eventType.getId());
            for (Record record : records) {
                eventType.addAlarm(record);
            }
        }

        return result;
    }

    @Override
    public List<Date> listDates(long profileId) {
        // Each event time goes through DatabaseUtils.addMidnight with the shared Calendar and this
        // set; the HashSet keeps each resulting Date once.
        HashSet<Date> dates = new HashSet<Date>();
        Calendar helper = Calendar.getInstance();

        String cmd = "Select Time FROM Event WHERE ProfileRef = " + profileId + " ORDER BY Time ASC";
        QueryCursor query = sharedDatabase.queryWithoutArgs(cmd);

        while (query.moveToNext()) {
            Date tmp_date = new Date(query.getLong("Time"));
            DatabaseUtils.addMidnight(helper, dates, tmp_date);
        }

        List<Date> date_result = new ArrayList<>(dates);

        Collections.sort(date_result, new Comparator<Object>()
        {
            @Override
            public int compare(Object o1, Object o2)
            {
                return compareDatesDescending((Date) o1, (Date) o2);
            }

            public int compareDatesDescending(Date a, Date b)
            {
                // Sorts newest first: -1 when a is after b, otherwise 1, so equal dates never
                // compare as 0; the set holds no equal dates, since HashSet uses Date.equals.
                return a.after(b)? -1 : 1;
            }
        });

        return date_result;
    }

    public List<Baby> getAllEventTypes() {
        return getEventTypes(-1);
    }

    /**
     * Changes only the Value column of one event and always notifies observers.
     */
    public void updateValue(long id, double value) {
        ContentValues values = new ContentValues();
        values.put("Value", value);

        sharedDatabase.updateRecordById("Event", values, id);
        sharedDatabase.notifyObservers(EntryListener.Change.EventEntryChanged);
    }

    /**
     * Writes 2 for visible and 1 for hidden, the codes readEventType checks; no observers are
     * notified.
     */
    public void setVisible(long id, boolean visible) {
        int visibleCode = 1;
        if (visible) {
            visibleCode = 2;
        }
        ContentValues values = new ContentValues();
        values.put("IsVisible", visibleCode);

        sharedDatabase.updateRecordById("EventType", values, id);
    }

    @Override
    public int count() {
        // Counts all rows of Event, across profiles, through RowCounter's static method.
        return RowCounter.countRows("Event");
    }

    @Override
    public Entry findEntry(long id, EntryType.Category filter) {
        // The id is used as a profile id and the filter is ignored, so the profile's newest event
        // is returned.
        return getLatest(id);
    }

    @Override
    public Entry getLatestEnd(long profileId) {
        // Event rows carry a single Time, so the latest end is simply the latest event.
        return getLatest(profileId);
    }

    @Override
    public fensano.application.nursing.data.StartObject getStartObject(long id) {
        // Events have no start and stop session: this returns null, and updateStartTime does
        // nothing.
        return null;
    }

    @Override
    public void updateStartTime(long time, int type, EntryKind kind, long id) {

    }

    public Entry getEntryOfType(long id, Baby type){
        // Newest event of the given type for profile id, or null; type must not be null, since
        // getId is called on it.
        String condition = "EventTypeRef = " + type.getId();
        List<Entry> list = queryEntries(id, condition, true, "LIMIT 1");
        if (list == null || list.size() == 0){
            return null;
        }
        return list.get(0);
    }
}
