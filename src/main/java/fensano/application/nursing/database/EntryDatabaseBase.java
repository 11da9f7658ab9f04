/*
 * Stores timed intervals of one category in SQL. A start table holds the running or paused session
 * of each profile, found by its profile column, and an entry table holds the finished intervals.
 * The constructor picks the table and column names: Food gets its own set and every other category
 * gets the Sleeping set, and all queries are built from those names. startPressed, pausePressed
 * and stopPressed move a profile's start row through running, paused and removed, and a pause or
 * stop while running turns the elapsed span into an entry through saveEntry. Subclasses supply
 * createEntry and readEntry to turn rows into model entries.
 */
package fensano.application.nursing.database;

import android.content.ContentValues;

import fensano.application.nursing.alarms.TodoAlarmManager;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.data.StartObject;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.model.EntryListener;
import fensano.library.utilities.common.AppLogger;
import fensano.library.utilities.common.DateHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class EntryDatabaseBase extends NursingDefaults implements PumpingDao {
    /**
     * Taken from DatabaseRegistry once, when the object is built, and used for every read and
     * write below.
     */
    private final SqlDatabase database = DatabaseRegistry.getInstance().getSqlDatabase();

    protected final RowCounter counts = new RowCounter();
    private final Category type;
    protected final String startTable;
    protected final String startTimeColumn;
    protected final String startTypeColumn;
    protected final String startConnectionColumn;
    protected final String pauseColumn;
    protected final String startProfileColumn;

    protected final String entryTable;
    protected final String entryStartColumn;
    protected final String entryEndColumn;
    protected final String entryTypeColumn;
    protected final String entryConnectionColumn;
    protected final String entryProfileColumn;
    public final EntryListener.Change changeEvent;

    /**
     * Any category other than Food, not only sleeping, gets the Sleeping tables and the
     * SleepingEntryChanged event. Both sets share the time, pause and profile column names, so
     * only the table names and the type and connection columns differ, e.g. Breast and MealRef for
     * Food against Type and ConnectionRef otherwise.
     */
    protected EntryDatabaseBase(Category type) {
        this.type = type;
        if (type == Category.Food) {
            startTable = "StartTimeTable";
            startTimeColumn = "StartTime";
            startTypeColumn = "Breast";
            startConnectionColumn = "MealRef";
            pauseColumn = "Pause";
            startProfileColumn = "ProfileRef";

            entryTable = "Nursing";
            entryStartColumn = "StartTime";
            entryEndColumn = "EndTime";
            entryTypeColumn = "Breast";
            entryConnectionColumn = "MealRef";
            entryProfileColumn = "ProfileRef";
            changeEvent = EntryListener.Change.FoodEntryChanged;
        } else {
            startTable = "SleepingStartTimeTable";
            startTimeColumn = "StartTime";
            startTypeColumn = "Type";
            startConnectionColumn = "ConnectionRef";
            pauseColumn = "Pause";
            startProfileColumn = "ProfileRef";

            entryTable = "Sleeping";
            entryStartColumn = "StartTime";
            entryEndColumn = "EndTime";
            entryTypeColumn = "Type";
            entryConnectionColumn = "ConnectionRef";
            entryProfileColumn = "ProfileRef";
            changeEvent = EntryListener.Change.SleepingEntryChanged;
        }
    }

    /**
     * Starts a new session or resumes a paused one for the profile; a call while a session is
     * already running only logs a warning and changes nothing.
     */
    public void startPressed(Date startTime, EntryKind type, long profileRef){
        AppLogger.logMessage("EntryDatabaseBase::startPressed: startTime=" + DateHelper.getInstance().formatDateWithMillis(startTime) + ", type=" + type);
        StartObject startObject = getStartObject(profileRef);

        if(startObject != null && !startObject.isPaused()){
            AppLogger.logWarningAndStore("ACTION: Start was pressed although start object is existing and not in pause mode");
        } else {
            ContentValues values = new ContentValues();
            values.put(startTimeColumn, startTime.getTime());
            values.put(startTypeColumn, type.getCode());
            values.put(pauseColumn, 0);
            values.put(startProfileColumn, profileRef);

            // A fresh session gets a new group from the composite database as its connection ref.
            // On resume the update leaves the connection column out, so intervals saved before and
            // after a pause keep the same ref.
            if (startObject == null) {
                long ref = compositeDatabase().createGroup();
                values.put(startConnectionColumn, ref);
                database.insertRecord(startTable, values);
            } else {
                // The profile number is concatenated into the condition, so exactly the profile's
                // start row is rewritten and its Pause reset to 0.
                String condition = startProfileColumn + " = " + profileRef;
                database.updateRecord(startTable, values, condition);
            }
            database.notifyObservers(changeEvent);

            // Alarm notifications of this category for the profile are cancelled each time a
            // session begins or resumes.
            TodoAlarmManager.getInstance().cancelAlarmNotifications(this.type, profileRef);

        }
    }

    public void stopPressed(long profileRef){
        StartObject startObject = getStartObject(profileRef);
        AppLogger.logMessage("EntryDatabaseBase::stopPressed::" + startObject);
        if(startObject == null){
            AppLogger.logWarningAndStore("ACTION: Stop was pressed although no start object is existing");
        } else {
            // The start row is deleted before the interval is saved; the values used below come
            // from startObject, which is already in memory.
            String cmd = "DELETE FROM " + startTable + " WHERE " + startProfileColumn + " = " + profileRef;
            database.execSql(cmd);
            AppLogger.logMessage("cmd: " + cmd);

            if(!startObject.isPaused()){
                //Not in pause mode, therefore the start entry is required to be saved when the stop button is clicked
                IntervalRecord intervalRecord = new IntervalRecord(-1, startObject.getProfileId(), startObject.getDate(), new Date(), startObject.getKind(), startObject.getConnectionRef());
                // Passing false keeps saveEntry from logging and notifying, so observers hear one
                // changeEvent, from the line below. A paused session was already saved by
                // pausePressed, so nothing is added for it.
                saveEntry(intervalRecord, false);
            }

            database.notifyObservers(changeEvent);
        }
    }

    /**
     * Only a running session can be paused: its start row gets Pause 1 and the span so far becomes
     * an entry with id -1, so saveEntry inserts it and reuses the session's connection ref.
     */
    public void pausePressed(long profileRef){
        StartObject startObject = getStartObject(profileRef);

        if(startObject == null || startObject.isPaused()){
            AppLogger.logWarningAndStore("ACTION: Pause was pressed although no start object is existing or start object in pause mode");
        } else {
            ContentValues values = new ContentValues();
            values.put(pauseColumn, 1);

            // getProfileId holds the value read from the profile column, so this condition matches
            // the same row as profileRef.
            database.updateRecord(startTable, values, startProfileColumn + "=" + startObject.getProfileId());

            //save Entry
            IntervalRecord intervalRecord = new IntervalRecord(-1, startObject.getProfileId(), startObject.getDate(), new Date(), startObject.getKind(), startObject.getConnectionRef());
            // true makes saveEntry log the values and notify observers itself.
            saveEntry(intervalRecord, true);

            database.notifyObservers(changeEvent);
        }
    }

    /**
     * Returns null when the profile has no start row. pausePressed and stopPressed use its profile
     * ref and connection ref.
     */
    @Override
    public StartObject getStartObject(long profileRef) {
        // Only the first matching row is read; startPressed inserts a row only when none exists
        // for the profile.
        String str_statement = "Select " + startTimeColumn + ", " + startTypeColumn + ", " + startConnectionColumn + ", " + pauseColumn + ", " + startProfileColumn + " FROM " + startTable + " WHERE " + startProfileColumn + "=" + profileRef;

        QueryCursor result = database.queryWithoutArgs(str_statement);

        StartObject entry = null;

        if (result.moveToNext()) {
            entry = new StartObject();
            entry.setDate(new Date(result.getLong(startTimeColumn)));
            entry.setKind(EntryKind.fromCode(result.getInt(startTypeColumn)));
            entry.setProfileId(result.getLong(startProfileColumn));

            // A null connection column leaves the StartObject's connection ref at its default; the
            // value is read with getInt.
            if (!result.isNull(startConnectionColumn)) {
                int duration = result.getInt(startConnectionColumn);
                entry.setConnectionRef(duration);
            }

            // Null or 0 in the pause column means running, any other value means paused.
            if (!result.isNull(pauseColumn) && result.getInt(pauseColumn) != 0)
                entry.setPaused(true);
            else
                entry.setPaused(false);
        }

        return entry;
    }

    @Override
    public long saveEntry(BaseRecord record, boolean changeNotification) {
        IntervalRecord intervalRecord = (IntervalRecord) record;

        if (changeNotification) {
            AppLogger.logMessage("EntryDatabaseBase::updateEntry: id=" + intervalRecord.id + ", profileRef=" + intervalRecord.profileRef + ", startTime=" + DateHelper.getInstance().formatDateWithMillis(intervalRecord.date) + ", endTime=" + DateHelper.getInstance().formatDateWithMillis(intervalRecord.endTime) + ", type=" + intervalRecord.kind + ", connectionRef=" + intervalRecord.connectionRef);
        }

        //set values
        ContentValues values = new ContentValues();
        values.put(entryStartColumn, intervalRecord.date.getTime());
        values.put(entryEndColumn, intervalRecord.endTime.getTime());
        values.put(entryTypeColumn, intervalRecord.kind.getCode());
        values.put(entryProfileColumn, intervalRecord.profileRef);

        // A negative connection ref gets a new group, and the new ref is written back into the
        // caller's record, so a second save of the same record reuses it.
        if (intervalRecord.connectionRef < 0) {
            intervalRecord.connectionRef = compositeDatabase().createGroup();
        }
        values.put(entryConnectionColumn, intervalRecord.connectionRef);

        if (intervalRecord.id < 0) {
            long id = database.insertRecord(entryTable, values);

            if (changeNotification) {
                // This SQL text is only logged; the insert itself was done through insertRecord
                // above.
                String cmd = "INSERT INTO " + entryTable + " (" + entryStartColumn + ", " + entryEndColumn + ", " + entryTypeColumn + ", " + entryConnectionColumn + ", " + entryProfileColumn + ") " +
                        "VALUES('" + intervalRecord.date.getTime() + "'," + intervalRecord.endTime.getTime() + "," + intervalRecord.kind.getCode() + "," + intervalRecord.connectionRef + "," + intervalRecord.profileRef + ")";
                AppLogger.logMessage("cmd: " + cmd);
            }
            if (changeNotification) {
                database.notifyObservers(changeEvent);
            }

            // Alarms are cancelled for the profile and rescheduled for the category whether or not
            // changeNotification is set.
            TodoAlarmManager.getInstance().cancelAlarmNotifications(type, intervalRecord.profileRef);
            TodoAlarmManager.getInstance().scheduleAlarmsOfType(type);

            return id;
        } else {
            // The update keys on id alone; start, end, type, profile and connection columns are
            // all rewritten from the record.
            database.updateRecordById(entryTable, values, intervalRecord.id);

            if (changeNotification) {
                String cmd = "UPDATE " + entryTable + " (" + entryStartColumn + ", " + entryEndColumn + ", " + entryTypeColumn + ", " + entryConnectionColumn + ", " + entryProfileColumn + ") " +
                        "VALUES('" + intervalRecord.date.getTime() + "'," + intervalRecord.endTime.getTime() + "," + intervalRecord.kind.getCode() + "," + intervalRecord.connectionRef + "," + intervalRecord.profileRef + ")";
                AppLogger.logMessage("cmd: " + cmd);
            }

            if (changeNotification) {
                database.notifyObservers(changeEvent);
            }

            TodoAlarmManager.getInstance().cancelAlarmNotifications(type, intervalRecord.profileRef);
            TodoAlarmManager.getInstance().scheduleAlarmsOfType(type);

            return intervalRecord.id;
        }
    }

    @Override
    public fensano.application.nursing.model.Entry findEntryOfType(long id, EntryKind type) {
        // selectQuery(-1) adds no WHERE, so the id condition is the only one; the kind argument is
        // not used.
        String sql = selectQuery(-1) + " WHERE Id=" + id;
        QueryCursor reuslt = database.queryWithoutArgs(sql);
        // Only the first row is read; null is returned when no row has the id.
        while (reuslt.moveToNext()) {
            return readEntry(reuslt);
        }
        return null;
    }

    @Override
    public void removeEntry(long id, EntryKind kind) {
        deleteFromTable(id, kind, entryTable);
    }

    /**
     * The entry is read before its row is deleted because its key, passed to deleteGroup
     * afterwards, cannot be read once the row is gone. When no row has the id nothing is deleted
     * and no notification is sent.
     */
    protected void deleteFromTable(long id, EntryKind type, String tableName) {
        fensano.application.nursing.model.Entry entry = findEntryOfType(id, type);
        if (entry != null) {
            long ref = entry.getKey();
            database.deleteRecord(tableName, id);
            compositeDatabase().deleteGroup(ref);
            database.notifyObservers(changeEvent);
        }
    }

    /**
     * A profileId of -1 or below selects every profile; otherwise a WHERE on ProfileRef is added,
     * which queryEntries relies on when it joins further conditions with AND.
     */
    protected String selectQuery(long profileId) {
        String sql = "Select Id, " + "ProfileRef, " + entryStartColumn + ", " + entryEndColumn + ", " + entryTypeColumn + ", " + entryConnectionColumn + " " +
                "FROM " + entryTable + " ";
        if (profileId > -1) {
            sql += "WHERE ProfileRef = " + profileId + " ";
        }
        return sql;
    }

    /**
     * A null condition returns an empty list without querying, and an empty one adds no filter.
     * Example: profileId 2, condition "EndTime > 5", newestFirst true and limit "LIMIT 1" build
     * ... WHERE ProfileRef = 2 AND EndTime > 5 ORDER BY StartTime DESC LIMIT 1, the newest
     * matching row. newestFirst must not be null, since unboxing it would throw.
     */
    protected  List<fensano.application.nursing.model.Entry> queryEntries(long profileId, String condition, Boolean newestFirst, String limit){
        List<fensano.application.nursing.model.Entry> result = new ArrayList<>();
        if (condition != null){
            if (!condition.isEmpty()){
                // The >= 0 test matches the > -1 test in selectQuery, so AND is used exactly when
                // a WHERE is already there.
                if (profileId >= 0) {
                    condition = " AND " + condition;
                } else {
                    condition = " WHERE " + condition;
                }
            }

            String order = "ASC";
            if (newestFirst){
                order = "DESC";
            }
            String cmd = selectQuery(profileId) + " " + condition + " ORDER BY " + entryStartColumn + " " + order + " " + limit;

            QueryCursor query = database.queryWithoutArgs(cmd);
            while (query.moveToNext()) {
                fensano.application.nursing.model.Entry entry = readEntry(query);
                result.add(entry);
            }
        }

        return result;
    }

    @Override
    public fensano.application.nursing.model.Entry getLatest(long profileId) {
        // getLatest and getFirst both delegate to the subclass's createEntry with only the sort
        // order and an empty condition.
        return createEntry(profileId, "DESC", "");
    }

    @Override
    public fensano.application.nursing.model.Entry getFirst(long profileId) {
        return createEntry(profileId, "ASC", "");
    }

    /**
     * Each call asks the registry for the composite database of this object's category.
     */
    private CompositeDatabase compositeDatabase() {
        return DatabaseRegistry.getInstance().getCompositeDatabase(type);
    }

    @Override
    public void updateStartTime(long newStartTime, int notUsed, EntryKind type, long profileRef) {
        AppLogger.logMessage("EntryDatabaseBase::changeStartObject newStartTime = " + DateHelper.getInstance().formatDateWithMillis(new Date(newStartTime)));
        //Change start time stored in the table
        ContentValues values = new ContentValues();
        values.put(startTimeColumn, newStartTime);
        database.updateRecord(startTable, values, startProfileColumn + "=" + profileRef);
        database.notifyObservers(changeEvent);
    }

    /**
     * Returns one entry chosen by sort, passed as "ASC" or "DESC" by getFirst and getLatest, and
     * by condition.
     */
    protected abstract fensano.application.nursing.model.Entry createEntry(long profileId, String sort, String condition);

    /**
     * Turns the current cursor row into an entry; it is called on rows holding the columns listed
     * in selectQuery.
     */
    protected abstract fensano.application.nursing.model.Entry readEntry(QueryCursor reuslt);
}
