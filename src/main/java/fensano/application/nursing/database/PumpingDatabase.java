/*
 * Persists pumping sessions. A running timer is one PumpingStartTimeTable row per profile, holding
 * left and right start times and a composite reference. Each finished side becomes a Pumping row
 * linked through ConnectionRef to a PumpingComposite row. startPumping creates or updates the
 * timer row. stopPumping turns each running side into a Pumping row that ends at the current time
 * and clears that side. saveStartTimes deletes the timer row once both sides are empty. Reads go
 * through queryPumping. Writes notify observers with PumpingEntryChanged, some only when a flag is
 * set, and inserts and saves cancel and reschedule pumping alarms.
 */
package fensano.application.nursing.database;

import android.content.ContentValues;

import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.alarms.TodoAlarmManager;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.data.DatabaseUtils;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.Entry;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.model.EntryListener;
import fensano.application.nursing.model.EntryType;
import fensano.application.nursing.model.PumpingEntry;
import fensano.library.utilities.common.AppLogger;
import fensano.library.utilities.common.DateHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PumpingDatabase extends NursingDefaults implements PumpingDao {

    private static PumpingDatabase instance = null;

    @Override
    public fensano.application.nursing.data.StartObject getStartObject(long profileId) {
        return getStartTimes(profileId);
    }

    /**
     * Creates the instance lazily on first use.
     */
    public static PumpingDatabase getInstance() {
        if (instance == null)
            instance = new PumpingDatabase();
        return instance;
    }

    /**
     * The constructor is private, so getInstance is the only way to obtain an instance.
     */
    private PumpingDatabase() {
        database = DatabaseRegistry.getInstance().getSqlDatabase();
        clauses = new RowCounter();
    }

    /**
     * Starting Left or Right overwrites only that side's start. Starting Both fills only the sides
     * not already running. For example, with nothing running at 10:00:00.000, left gets
     * 10:00:00.000 and right gets 10:00:00.001. If left was already running, right gets the date
     * unshifted. With no timer row, a new one with a fresh composite is inserted instead of
     * updated.
     */
    public fensano.application.nursing.data.StartObject startPumping(Date date, EntryKind type, long profileId) {
        AppLogger.logMessage("EntryDatabasePumping::startPressed: startTime=" + DateHelper.getInstance().formatDateWithMillis(date) + ", type=" + type);

        fensano.application.nursing.data.PumpingEntry startTimes = getStartTimes(profileId);
        boolean updateStartTimes = true;
        if (startTimes == null) {
            startTimes = new fensano.application.nursing.data.PumpingEntry();
            // The value returned for the new PumpingComposite row becomes the ConnectionRef that
            // the left and right rows of this session share.
            startTimes.setConnectionRef(createComposite());
            updateStartTimes = false;
        }

        if (type == EntryKind.Pumping_Left) { // Left
            startTimes.setLeftStart(date);
        } else if (type == EntryKind.Pumping_Right) { // Right
            startTimes.setRightStart(date);
        } else {
            if (startTimes.getLeftStart() == null) {
                // to assure that startRight>startLeft, there is a one millisecond pause between left and right pumping
                startTimes.setLeftStart(date);
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                cal.add(Calendar.MILLISECOND, 1);
                date = cal.getTime();
            }
            if (startTimes.getRightStart() == null)
                startTimes.setRightStart(date);
        }
        saveStartTimes(startTimes, updateStartTimes, profileId);


        database.notifyObservers(EntryListener.Change.PumpingEntryChanged);

        // Pumping reminders for the profile are cancelled while a session runs.
        TodoAlarmManager.getInstance().cancelAlarmNotifications(Category.Pumping, profileId);

        // The timer is read back from the table, so the caller sees the stored state rather than
        // the local object.
        return getStartTimes(profileId);
    }


    /**
     * With a timer present, the result is always two ids: the left first and then the right, with
     * -1 for a side that produced no row. For example, stopping Right with only right running
     * gives [-1, 42], and stopping Left gives [41, -1]. With no timer row the list is empty and
     * nothing is written.
     */
    public List<Long> stopPumping(EntryKind type, long profileId) {
        List<Long> result = new ArrayList<>();

        fensano.application.nursing.data.PumpingEntry startTimes = getStartTimes(profileId);
        AppLogger.logMessage("EntryDatabaseBase::stopPressed::" + startTimes);

        if (startTimes != null) {
            // Both sides share one end time.
            Date endTime = new Date();

            if (type == EntryKind.Pumping_Both || type == EntryKind.Pumping_Left) { // Both or Left
                if (startTimes.getLeftStart() != null) {
                    // includeRefs is false, so no notification is sent per row. A single
                    // notification follows after the timer is saved.
                    long id = insertPumping(profileId, EntryKind.Pumping_Left, startTimes.getLeftStart(), endTime, startTimes.getConnectionRef(), 0, false);
                    result.add(id);
                }
                // The side is cleared even if it was not running.
                startTimes.setLeftStart(null);
            }
            // A -1 placeholder keeps the left result at index 0 when no left row was inserted.
            if (result.size() == 0) {
                result.add(-1L);
            }

            if (type == EntryKind.Pumping_Both || type == EntryKind.Pumping_Right) { // Both or Right
                if (startTimes.getRightStart() != null) {
                    long id = insertPumping(profileId, EntryKind.Pumping_Right, startTimes.getRightStart(), endTime, startTimes.getConnectionRef(), 0, false);
                    result.add(id);
                }
                startTimes.setRightStart(null);
            }
            if (result.size() == 1) {
                result.add(-1L);
            }
            // If both sides are now null, saveStartTimes deletes the timer row. Otherwise the
            // other side keeps running.
            saveStartTimes(startTimes, true, profileId);

            database.notifyObservers(EntryListener.Change.PumpingEntryChanged);
        }

        return result;
    }

    /**
     * A negative connectionRef gets a new composite first. The row is always inserted through
     * insertRecord. includeRefs only adds a log of the equivalent SQL text and a notification.
     * Alarms are cancelled and rescheduled on every call.
     */
    private long insertPumping(long profileId, EntryKind type, Date startTime, Date endTime, long connectionRef, double amount, boolean includeRefs) {
        if (connectionRef < 0) {
            connectionRef = createComposite();
        }

        ContentValues values = new ContentValues();
        values.put("StartTime", startTime.getTime());
        values.put("EndTime", endTime.getTime());
        values.put("Type", type.getCode());
        values.put("ConnectionRef", connectionRef);
        values.put("ProfileRef", profileId);
        values.put("Amount", amount);

        long id = database.insertRecord("Pumping", values);

        if (includeRefs) {
            // This command text is only logged. The insert above has already written the row.
            String cmd = "INSERT INTO Pumping (StartTime, EndTime, Type, ConnectionRef, ProfileRef, Amount) " +
                    "VALUES('" + startTime.getTime() + "'," + endTime.getTime() + "," + type.getCode() + "," + connectionRef + "," + profileId + ", " + amount + ")";
            AppLogger.logMessage("cmd: " + cmd);
        }

        if (includeRefs)
            database.notifyObservers(EntryListener.Change.PumpingEntryChanged);

        TodoAlarmManager.getInstance().cancelAlarmNotifications(Category.Pumping, profileId);

        TodoAlarmManager.getInstance().scheduleAlarmsOfType(Category.Pumping);

        return id;
    }

    /**
     * If at least one side has a start, the row is written: updated by ProfileRef when update is
     * true, and inserted otherwise, with an unset side stored as null. A null entry, or one with
     * both sides unset, deletes the profile's timer row instead.
     */
    private void saveStartTimes(fensano.application.nursing.data.PumpingEntry entry, boolean update, long profileId) {
        String cmd;
        if (entry != null && (entry.getLeftStart() != null || entry.getRightStart() != null)) {
            Long start1 = entry.getLeftStart() == null ? null : entry.getLeftStart().getTime();
            Long start2 = entry.getRightStart() == null ? null : entry.getRightStart().getTime();

            ContentValues values = new ContentValues();
            values.put("StartTimeLeft", start1);
            values.put("StartTimeRight", start2);
            values.put("ConnectionRef", entry.getConnectionRef());
            values.put("ProfileRef", profileId);

            if (update) {
                database.updateRecord("PumpingStartTimeTable", values, "ProfileRef = " + profileId);
            } else {
                database.insertRecord("PumpingStartTimeTable", values);
            }

        } else {
            cmd = "DELETE FROM PumpingStartTimeTable WHERE ProfileRef = " + profileId;
            database.execSql(cmd);
            AppLogger.logMessage("cmd: " + cmd);
        }
    }

    /**
     * Reads the first timer row for the profile and returns null when there is none. A null start
     * column leaves that side unset.
     */
    public fensano.application.nursing.data.PumpingEntry getStartTimes(long profileRef) {
        String query = "Select StartTimeLeft, StartTimeRight, ProfileRef, ConnectionRef " +
                "FROM PumpingStartTimeTable " +
                "WHERE ProfileRef = " + profileRef;
        QueryCursor cursor = database.queryWithoutArgs(query);

        fensano.application.nursing.data.PumpingEntry entry = null;
        if (cursor.moveToNext()) {
            entry = new fensano.application.nursing.data.PumpingEntry();
            if (!cursor.isNull("StartTimeLeft")) {
                entry.setLeftStart(new Date(cursor.getLong("StartTimeLeft")));
            }
            if (!cursor.isNull("StartTimeRight")) {
                entry.setRightStart(new Date(cursor.getLong("StartTimeRight")));
            }
            entry.setProfileId(cursor.getLong("ProfileRef"));
            entry.setConnectionRef(cursor.getInt("ConnectionRef"));
        }

        return entry;

    }

    public long createComposite() {
        return database.insertRow(null, "PumpingComposite", "Name", EntryListener.Change.PumpingEntryChanged, true);
    }

    /**
     * Supplies where-clause fragments for the default, per-key and per-date listings.
     */
    private final RowCounter clauses;

    private final SqlDatabase database;

    @Override
    public List<Entry> listByDate(long profileId, Date relativeFromDay) {
        // Newest first by StartTime.
        return queryPumpingOrdered(profileId, clauses.dateClause(relativeFromDay), true, "");
    }

    /**
     * The Type column stores the code of an EntryKind and is mapped back through
     * EntryKind.fromCode.
     */
    private PumpingEntry readPumping(QueryCursor cursor) {
        long id = cursor.getLong("Id");
        long profileRef = cursor.getLong("ProfileRef");
        Date startTime = new Date(cursor.getLong("StartTime"));
        Date endTime = new Date(cursor.getLong("EndTime"));
        EntryKind typeCode = EntryKind.fromCode(cursor.getInt("Type"));
        double amount = cursor.getDouble("Amount");
        long connectionRef = cursor.getLong("ConnectionRef");

        return new PumpingEntry(id, profileRef, startTime, endTime, typeCode, amount, connectionRef);
    }



    @Override
    public List<Entry> listByProfile(long profileId) {
        // Newest first by StartTime, using the default clause.
        return queryPumpingOrdered(profileId, clauses.defaultClause(), true, "");
    }


    @Override
    public List<Entry> listForDay(long profileId) {
        // Passes -1, so no profile filter is added. The argument is used only inside keyClause.
        return queryPumpingOrdered(-1, clauses.keyClause(profileId), false, "");
    }


    @Override
    public Entry getLatest(long profileId) {
        // Sorting by StartTime descending with LIMIT 1 picks the session that started last, or
        // null when there is none.
        List<Entry> result = queryPumpingOrdered(profileId, "", true, "LIMIT 1");
        return (result == null || result.size() == 0) ? null : result.get(0);
    }


    @Override
    public List<Entry> listEntries(long profileId) {
        // Every session of the profile, oldest start first.
        return queryPumpingOrdered(profileId, "", false, "");
    }

    public List<Entry> listInRange(long profileId, Date queryStart, Date queryEnd) {
        // Returns sessions overlapping the range. A session from 9:00 to 10:00 matches a range of
        // 9:30 to 11:00. A session ending exactly at queryStart is excluded because the
        // comparisons are strict.
        return queryPumpingOrdered(profileId, "EndTime > " + queryStart.getTime() + " AND StartTime < " + queryEnd.getTime(), false, "");
    }



    @Override
    public long saveEntry(BaseRecord update, boolean rearrange) {
        long id = -1;

        if (!(update instanceof IntervalRecord)) {
            AppLogger.reportError("EntryDatabasePumping", "wrong update object: " + update);
            return id;
        }

        ContentValues values = new ContentValues();

        if (update instanceof AmountIntervalRecord) {
            AmountIntervalRecord pRec = (AmountIntervalRecord) update;
            if (pRec.id < 0) {
                id = insertPumping(pRec.profileRef, update.kind, update.date, pRec.endTime, pRec.connectionRef, pRec.amount, rearrange);
                return id;
            } else {
                values.put("Amount", pRec.amount);
            }
        } else {
            if (update.id < 0) {
                AppLogger.reportError("EntryDatabasePumping", "wrong update object with id < 0: " + update);
                return id;
            }
        }
        if (update instanceof IntervalRecord) {
            IntervalRecord intr = (IntervalRecord) update;
            values.put("StartTime", update.date.getTime());
            values.put("EndTime", intr.endTime.getTime());
            values.put("Type", update.kind.getCode());
            values.put("ConnectionRef", update.connectionRef);
            values.put("ProfileRef", update.profileRef);

            database.updateRecordById("Pumping", values, update.id);
            id = intr.id;
        }


        // Observers are notified only when rearrange is true, but alarms are refreshed on every
        // update.
        if (rearrange)
            database.notifyObservers(EntryListener.Change.PumpingEntryChanged);
        TodoAlarmManager.getInstance().cancelAlarmNotifications(Category.Pumping, update.profileRef);

        TodoAlarmManager.getInstance().scheduleAlarmsOfType(Category.Pumping);

        return id;
    }

    @Override
    public Entry findEntryOfType(long entryId, EntryKind type) {
        List<Entry> result = queryPumpingOrdered(-1, "Id = " + entryId, false, "");
        return (result == null || result.size() == 0) ? null : result.get(0);
    }



    @Override
    public void removeEntry(long id, EntryKind type) {
        Entry entry = findEntryOfType(id, type);

        if (entry != null) {
            // The key is read before the row is deleted, and is then given to deleteGroup.
            long refConnection = entry.getKey();

            database.deleteRecord("Pumping", id);

            PumpingCompositeDatabase.getInstance().deleteGroup(refConnection);

            database.notifyObservers(EntryListener.Change.PumpingEntryChanged);
        }
    }

    @Override
    public Entry getLastBefore(long profileId, Date relativeToTime) {
        List<Entry> result = queryPumpingOrdered(profileId, "StartTime < " + relativeToTime.getTime(), true, "LIMIT 1");
        return (result == null || result.size() == 0) ? null : result.get(0);
    }

    /**
     * Example: profileId 3, an empty clause, descending true, limit "LIMIT 1" and orderBy "ORDER
     * BY EndTime" give "... FROM Pumping WHERE ProfileRef = 3  ORDER BY EndTime DESC LIMIT 1".
     * With profileId -1 and an empty clause, sessions of all profiles are read.
     */
    private List<Entry> queryPumping(long profileId, String whereClause, Boolean descending, String limit, String orderBy) {

        List<Entry> list = new ArrayList<>();
        String order = "ASC";
        if (descending) order = "DESC";

        String query = "Select Id, ProfileRef, StartTime, EndTime, Type, ConnectionRef, Amount FROM Pumping ";
        if (profileId > -1) {
            query = "Select Id, ProfileRef, StartTime, EndTime, Type, ConnectionRef, Amount " +
                    "FROM Pumping WHERE ProfileRef = " + profileId + " ";
            if (!whereClause.isEmpty()) {
                query += " AND " + whereClause;
            }
        } else {
            if (!whereClause.isEmpty()) {
                query = "Select Id, ProfileRef, StartTime, EndTime, Type, ConnectionRef, Amount " +
                        "FROM Pumping " +
                        " WHERE " + whereClause;
            }
        }

        query += " " + orderBy + " " + order + " " + limit;

        QueryCursor cursor = database.queryWithoutArgs(query);


        while (cursor.moveToNext()) {
            PumpingEntry pump = readPumping(cursor);
            list.add(pump);
        }

        return list;
    }

    /**
     * Writes only Amount. It sends no notification and does not touch alarms.
     */
    public void updateAmount(long entryId, double amount) {
        ContentValues values = new ContentValues();
        values.put("Amount", amount);
        database.updateRecordById("Pumping", values, entryId);
    }

    private List<Entry> queryPumpingOrdered(long profileId, String whereClause, Boolean descending, String limit) {
        return queryPumping(profileId, whereClause, descending, limit, "ORDER BY StartTime");
    }

    @Override
    public Entry getFirst(long profileId) {
        List<Entry> result = queryPumpingOrdered(profileId, "", false, "LIMIT 1");
        return (result == null || result.size() == 0) ? null : result.get(0);
    }

    @Override
    public Entry getLatestEnd(long profileId) {
        // Orders by EndTime, so a session that started earlier but ended later is chosen over the
        // one getLatest would return.
        List<Entry> result = queryPumping(profileId, "", true, "LIMIT 1", "ORDER BY EndTime");
        return (result == null || result.size() == 0) ? null : result.get(0);
    }

    @Override
    public void updateStartTime(long startTime, int requestCode, EntryKind entryType, long profileId) {

        int ereq = ActivityRequestCode.EditRight.ordinal();
        String updatedTimerField = "StartTimeLeft";
        if (requestCode == ereq) {
            updatedTimerField = "StartTimeRight";
        }

        ContentValues values = new ContentValues();
        values.put(updatedTimerField, startTime);

        database.updateRecord("PumpingStartTimeTable", values, "ProfileRef=" + profileId);

        database.notifyObservers(EntryListener.Change.PumpingEntryChanged);
    }


    @Override
    public void setSyncing(boolean syncing) {
        AppLogger.logWarningAndStore("clearPumpingDatabase");

        database.execSql("DELETE FROM Pumping");
        database.execSql("DELETE FROM PumpingStartTimeTable");
        database.execSql("DELETE FROM PumpingComposite");
        database.execSql("DELETE FROM CommentPumpingComposite");
        database.execSql("DELETE FROM CommentPumping");

        if (syncing) {
            database.notifyObservers(EntryListener.Change.PumpingEntryChanged);
        }
    }

    @Override
    public List<Date> listDates(long profileId) {
        return DatabaseUtils.getSortedTimes(profileId, "Pumping");
    }

    @Override
    public int count() {
        return RowCounter.countRows("Pumping");
    }

    @Override
    public Entry findEntry(long id, EntryType.Category category) {
        return getLatest(id);
    }

}
