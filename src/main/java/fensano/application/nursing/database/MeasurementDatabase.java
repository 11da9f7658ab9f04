/*
 * Stores and reads measurement rows (time, profile reference, weight, length and head values) in
 * the Measurement table of the shared SQL database taken from DatabaseRegistry. saveEntry inserts
 * a record whose id is negative and updates it by id otherwise. Inserts, removals and a syncing
 * clear notify observers with MeasurementEntryChanged. Every read goes through query, which builds
 * the SELECT text from an optional profile filter, an optional where clause, a sort direction on
 * Time and a verbatim limit suffix, and then maps each row with readMeasurement.
 */
package fensano.application.nursing.database;

import android.content.ContentValues;

import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.model.Entry;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.model.EntryListener;
import fensano.application.nursing.model.EntryRepository;
import fensano.application.nursing.model.EntryType;
import fensano.application.nursing.model.MeasurementEntry;
import fensano.library.utilities.common.AppLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MeasurementDatabase implements EntryRepository {

    private static MeasurementDatabase instance = null;

    /**
     * Creates the instance lazily on first use. The method is synchronized so that two threads
     * calling it at once do not each construct one.
     */
    public static synchronized MeasurementDatabase getInstance() {
        if (instance == null) {
            instance = new MeasurementDatabase();
        }

        return instance;
    }

    private final SqlDatabase database;

    /**
     * Takes the SQL database from the registry once, so the registry must be ready before the
     * first instance is built.
     */
    public MeasurementDatabase() {
        database = DatabaseRegistry.getInstance().getSqlDatabase();
    }

    @Override
    public long saveEntry(BaseRecord update, boolean logAndSetNotification) {
        if (!(update instanceof MeasurementRecord)) {
            return -1;
        }

        MeasurementRecord rec = (MeasurementRecord) update;
        ContentValues values = new ContentValues();

        // Time is stored as epoch milliseconds, which readMeasurement turns back into a Date.
        values.put("Time", rec.date.getTime());
        values.put("ProfileRef", rec.profileRef);
        values.put("WeightValue", rec.weight);
        values.put("LengthValue", rec.height);
        values.put("HeadValue", rec.headCircumference);

        long res;
        // A negative id marks a record that has not been stored yet.
        if (rec.id < 0) {
            res = database.insertRecord("Measurement", values);
            AppLogger.logMessage("Insert new measurement: Time: " + rec.date.getTime() + ", ProfileRef: " + rec.profileRef);
            database.notifyObservers(EntryListener.Change.MeasurementEntryChanged);

        } else {
            // update and rec are the same object, so update.id equals rec.id.
            database.updateRecordById("Measurement", values, update.id);
            if (logAndSetNotification) {
                AppLogger.logMessage("Update measurement: Time: " + rec.date.getTime() + ", ProfileRef: " + rec.profileRef);
                database.notifyObservers(EntryListener.Change.MeasurementEntryChanged);
            }
            res = rec.id;
        }

        return res;
    }

    @Override
    public void removeEntry(long id, EntryKind calledInContext) {

        MeasurementEntry entry = getMeasurement(id);
        if (entry != null) {
            database.deleteRecord("Measurement", id);
            database.notifyObservers(EntryListener.Change.MeasurementEntryChanged);
        }

    }

    @Override
    public Entry findEntryOfType(long entryId, EntryKind type) {
        List<Entry> result = query(-1, "Id = " + entryId, true, "");
        return result.isEmpty() ? null : result.get(0);
    }

    @Override
    public void setSyncing(boolean syncing) {
        database.execSql("DELETE FROM Measurement");
        database.execSql("DELETE FROM CommentMeasurementConnection");
        database.execSql("DELETE FROM CommentMeasurement");

        if (syncing) {
            database.notifyObservers(EntryListener.Change.MeasurementEntryChanged);
        }
    }

    /**
     * Example: profileId 5, whereClause "Time > 10", descending false and limit "" give "... FROM
     * Measurement WHERE ProfileRef = 5  AND Time > 10 order by Time ASC ". With profileId -1 and
     * an empty clause the query has no WHERE and returns rows for all profiles. whereClause must
     * not be null, because isEmpty is called on it.
     */
    protected List<Entry> query(long profileId, String whereClause, Boolean descending, String limit) {

        List<Entry> list = new ArrayList<>();
        String order = "ASC";
        // descending is a Boolean object, so passing null fails here when it is unboxed.
        if (descending) order = "DESC";

        String query = "Select Id, ProfileRef, Time, WeightValue, LengthValue, HeadValue FROM Measurement ";
        if (profileId > -1) {
            query = "Select Id, ProfileRef, Time, WeightValue, LengthValue, HeadValue " +
                    "FROM Measurement WHERE ProfileRef = " + profileId + " ";
            if (!whereClause.isEmpty()) {
                query += " AND " + whereClause;
            }
        } else {
            if (!whereClause.isEmpty()) {
                query = "Select Id, ProfileRef, Time, WeightValue, LengthValue, HeadValue " +
                        "FROM Measurement " +
                        " WHERE " + whereClause;
            }
        }

        // limit is appended as given, for example "LIMIT 1". An empty string returns every
        // matching row.
        query += " order by Time " + order + " " + limit;

        QueryCursor cursor = database.query(query, new String[0]);


        while (cursor.moveToNext()) {
            MeasurementEntry measure = readMeasurement(cursor);
            list.add(measure);
        }

        return list;
    }

    /**
     * Each nullable value column becomes a null Double when empty, which keeps a missing
     * measurement distinct from 0.0.
     */
    private MeasurementEntry readMeasurement(QueryCursor cursor) {
        long id = cursor.getLong("Id");
        long profileRef = cursor.getLong("ProfileRef");
        Date date = new Date(cursor.getLong("Time"));
        Double weight = null;
        if (!cursor.isNull("WeightValue")) {
            weight = cursor.getDouble("WeightValue");
        }

        Double length = null;
        if (!cursor.isNull("LengthValue")) {
            length = cursor.getDouble("LengthValue");
        }

        Double head = null;
        if (!cursor.isNull("HeadValue")) {
            head = cursor.getDouble("HeadValue");
        }

        return new MeasurementEntry(id, profileRef, date, weight, length, head);
    }

    @Override
    public List<Entry> listEntries(long profileRef) {
        // The profile number is passed as the where clause. For profileRef 7 the built query ends
        // "WHERE ProfileRef = 7  AND 7 order by Time ASC".
        return query(profileRef, profileRef + "", false, "");
    }

    /**
     * The where clause repeats the ProfileRef filter that query already adds for a non-negative
     * profileRef.
     */
    public List<Entry> listByProfileOrdered(long profileRef, boolean descending) {
        return query(profileRef, "ProfileRef = " + profileRef, descending, "");
    }

    public MeasurementEntry getMeasurement(long entryId) {
        // readMeasurement only builds MeasurementEntry objects, so the cast holds. A null result
        // passes through unchanged.
        return (MeasurementEntry) findEntryOfType(entryId, EntryKind.Measurement);
    }

    @Override
    public int count() {
        return RowCounter.countRows("Measurement");
    }

    @Override
    public Entry findEntry(long id, EntryType.Category category) {
        return null;
    }

}
