/*
 * Stores sleeping entries on top of EntryDatabaseBase, created for the Sleeping category. It
 * supplies the row mapping in readEntry and a single-row lookup in createEntry. Its listings by
 * profile, day key, date and time range go through queryEntries, with clause fragments taken from
 * counts. Latest lookups keep only rows whose Type is the Sleeping code.
 */
package fensano.application.nursing.database;

import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.data.DatabaseUtils;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.Entry;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.model.EntryListener;
import fensano.application.nursing.model.EntryType;
import fensano.application.nursing.model.SleepingEntry;
import fensano.library.utilities.common.AppLogger;

import java.util.Date;
import java.util.List;

public class SleepingDatabase extends EntryDatabaseBase {

    private static SleepingDatabase instance = null;

    /**
     * Creates the instance lazily on first use.
     */
    public static SleepingDatabase getInstance() {
        if (instance == null)
            instance = new SleepingDatabase();

        return instance;
    }

    /**
     * Returns the same instance as getInstance.
     */
    public static SleepingDatabase idSource() {
        return getInstance();
    }


    private final SqlDatabase database;

    public SleepingDatabase() {
        super(Category.Sleeping);
        database = DatabaseRegistry.getInstance().getSqlDatabase();
    }

    @Override
    protected Entry createEntry(long profileRef, String order, String parentKeyCondition) {
        String query = selectQuery(profileRef);
        String cond = "";
        if (!parentKeyCondition.isEmpty()) {
            cond = " AND " + parentKeyCondition;
        }
        query += " " + cond + " ORDER BY StartTime " + order + " LIMIT 1";

        QueryCursor cursor = database.queryWithoutArgs(query);

        Entry entry = null;
        if (cursor.moveToNext()) {
            entry = readEntry(cursor);
        }

        return entry;
    }

    @Override
    public List<Entry> listByProfile(long profileId) {
        // Newest first, using the default clause.
        return queryEntries(profileId, counts.defaultClause(), true, "");
    }

    @Override
    public List<Date> listDates(long profileId) {
        return DatabaseUtils.getSortedTimes(profileId, "Sleeping");
    }


    @Override
    public List<Entry> listEntries(long profileId) {
        return queryEntries(profileId, "", false, "");
    }

    public List<Entry> listInRange(long profileId, Date queryStart, Date queryEnd) {
        // Returns entries overlapping the range, with strict comparisons at both ends, just as the
        // pumping range query does.
        return queryEntries(profileId, "EndTime > " + queryStart.getTime() + " AND StartTime < " + queryEnd.getTime(), false, "");
    }

    @Override
    protected Entry readEntry(QueryCursor cursor) {
        long id = cursor.getLong("Id");
        long profileRef = cursor.getLong("ProfileRef");
        Date startTime = new Date(cursor.getLong(entryStartColumn));
        Date endTime = new Date(cursor.getLong(entryEndColumn));
        EntryKind type = EntryKind.fromCode(cursor.getInt(entryTypeColumn));
        long connectionRef = cursor.getLong(entryConnectionColumn);

        return new SleepingEntry(id, profileRef, startTime, endTime, type, connectionRef);
    }

    @Override
    public List<Entry> listForDay(long parentKey) {
        // Passes -1, so no profile filter is added. parentKey is used only inside keyClause.
        return queryEntries(-1, counts.keyClause(parentKey), false, "");
    }

    @Override
    public List<Entry> listByDate(long profileId, Date relativeFromDay) {
        return queryEntries(profileId, counts.dateClause(relativeFromDay), true, "");
    }

    @Override
    public void setSyncing(boolean syncing) {
        AppLogger.logWarningAndStore("clearSleepingDatabase");

        database.execSql("DELETE FROM Sleeping");
        database.execSql("DELETE FROM SleepingStartTimeTable");
        database.execSql("DELETE FROM SleepingComposite");
        database.execSql("DELETE FROM CommentSleepingComposite");
        database.execSql("DELETE FROM CommentSleeping");

        if (syncing) {
            database.notifyObservers(EntryListener.Change.SleepingEntryChanged);
        }
    }

    @Override
    public Entry getLastBefore(long profileId, Date relativeToTime) {
        List<Entry> result = queryEntries(profileId, "StartTime < " + relativeToTime.getTime() + " AND Type == " + EntryKind.Sleeping.getCode(), true, "LIMIT 1");
        return (result == null || result.size() == 0) ? null : result.get(0);
    }

    @Override
    public Entry getLatestEnd(long profileId) {
        return createEntry(profileId, "DESC", ("Type = " + EntryKind.Sleeping.getCode()));
    }

    @Override
    public int count() {
        return RowCounter.countRows("Sleeping");
    }

    @Override
    public Entry findEntry(long id, EntryType.Category category) {
        return getLatestEnd(id);
    }

    /**
     * Calls stopPressed only when the profile has a start object. Nothing is deleted directly
     * here.
     */
    public void deleteEntry(long profileRef) {
        fensano.application.nursing.data.StartObject entry = getStartObject(profileRef);

        if (entry != null) {
            stopPressed(profileRef);
        }
    }
}
