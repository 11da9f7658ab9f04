/*
 * Queues local changes to a fixed set of tables and replays sync files from Google Drive into the
 * local database. While sync is enabled, each change reported to onEntryChanged becomes a
 * SyncDirty row holding operation, portable uid, time and a tie-break counter; collectInitialSync
 * queues every existing row of a table as an ADD. Queued rows are read oldest first, assigned to a
 * file name, turned into semicolon-separated lines by buildSyncLine, and deleted once
 * cleanUpDirtyFiles finds that file on Drive. readFilesFromDrive sorts the files, checks each
 * version header and replays every line through insertLine, which maps uids back to local ids.
 */
package fensano.application.nursing.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.api.client.util.DateTime;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.Navigator;
import fensano.application.nursing.R;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.model.PendingEntry;
import fensano.application.nursing.navigation.options.Settings2;
import fensano.application.nursing.sync.SyncHelper;
import fensano.application.nursing.sync.SyncIdMapper;
import fensano.application.nursing.sync.rest.SyncProgressbarDialog;
import fensano.application.nursing.sync.rest.SyncStatus;
import fensano.library.utilities.common.AppLogger;
import fensano.library.utilities.common.DateHelper;
import fensano.library.utilities.common.FileHelper;
import fensano.library.utilities.common.LogLevel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class SyncDatabase implements EntryChangeListener {
    private SqlDatabase db;	// the local database
    private SyncIdMapper syncIdMapper;	// the orig id helper class

    private static SyncDatabase _this = null; // singleton instance

    /**
     * Tables whose changes are queued and whose incoming lines are accepted; changes to any other
     * table, including the sync bookkeeping tables, are ignored in both directions.
     */
    private List<String> syncedTables;
    private long counter = 0; // orders dirty entries that share the same date
    /**
     * Stays null until the first isSyncEnabled call reads the config; setSyncEnabled overwrites it
     * directly.
     */
    private Boolean syncEnabled = null; // used to cache the sync value from the db, even if sync is not yet enabled.

    /**
     * Prefix of the header line of a sync file; getVersion builds the header from it and
     * isCompatibleVersion strips it before parsing the number.
     */
    public static String versionPrefix = "Version ";
    /**
     * Highest file format this code reads; a file whose header carries a larger number is rejected
     * as WrongVersion.
     */
    private static int currentVersion = 2;
    /**
     * Type codes written as the third part of each column=value=type triple; insertLine uses them
     * to choose how to parse the value, and TYPE_ORIGINAL_ID marks a foreign key carried as a sync
     * uid instead of a local id.
     */
    private static int TYPE_LONG = 0;
    private static int TYPE_STRING = 1;
    private static int TYPE_DOUBLE = 2;
    private static int TYPE_ORIGINAL_ID = 3;

    // private constructor declares all tables that are registered for sync and registers observer for local database.
    private SyncDatabase() {
        // The id mapper translates between local row ids (per table) and the uids used in sync
        // lines, in both directions.
        db = DatabaseRegistry.getInstance().getSqlDatabase();
        syncIdMapper = SyncIdMapper.getInstance();
        syncedTables = new ArrayList<String>();
        syncedTables.add("Info");
        syncedTables.add("Item");
        syncedTables.add("Unit");
        syncedTables.add("Meal");
        syncedTables.add("Nursing");
        syncedTables.add("Feeding");
        syncedTables.add("Comment");
        syncedTables.add("CommentMeal");
        syncedTables.add("PumpingComposite");
        syncedTables.add("CommentPumping");
        syncedTables.add("Pumping");
        syncedTables.add("CommentPumpingComposite");
        syncedTables.add("SleepingComposite");
        syncedTables.add("CommentSleeping");
        syncedTables.add("Sleeping");
        syncedTables.add("CommentSleepingComposite");
        syncedTables.add("CommentEvent");
        syncedTables.add("EventType");
        syncedTables.add("Event");
        syncedTables.add("CommentEventConnection");
        syncedTables.add("Measurement");
        syncedTables.add("CommentMeasurement");
        syncedTables.add("CommentMeasurementConnection");

        //register that sync database should register inserts and deletes from local database
        db.setListener(this);
    }

    //Gets the singleton instance of this class
    synchronized public static SyncDatabase getInstance()	{
        // Synchronized, so concurrent first calls still create a single instance and register a
        // single listener.
        if(_this == null)   {
            _this = new SyncDatabase();
        }

        return _this;
    }

    // Callback that is fired as soon as a table was changed in local database
    @Override
    public void onEntryChanged(SyncOperation operation, long id, String table) {
        // Changes are dropped while sync is off or for tables outside the list; the first call may
        // read SyncEnabled from the config through isSyncEnabled.
        if(!isSyncEnabled() || !syncedTables.contains(table))   {
            return;
        }

        // The dirty row stores the uid rather than the local id, because the uid is what
        // identifies the row in the exported line.
        String uid = syncIdMapper.findSyncId(id, table);

        // Each change is queued with the current time; several changes to the same row give
        // several dirty rows, each exported separately in queue order.
        insertDirty(operation, uid, new Date());

        // Lets SyncHelper schedule its inactivity check after every queued change.
        SyncHelper.scheduleInactivityCheck();
    }


    /**
     * Returns the internal list itself, not a copy, so a caller that modifies it changes which
     * tables are tracked.
     */
    public List<String> getSyncedTables()   {
        return this.syncedTables;
    }

    //Creates the values of a dirty row describing that a certain row was changed in local database
    synchronized private ContentValues createDirtyValues(SyncOperation operation, String uid, Date date)  {

        // the counter wraps around after 100000 entries
        counter++;
        // Values run 1 to 99999 and then restart, e.g. the 100000th call stores 0; the value only
        // breaks ties between dirty rows with the same millisecond Date.
        if(counter == 100000) {
            counter = 0;
        }

        // Type holds the operation code and Date the epoch milliseconds; queryDirty sorts on Date
        // and then Counter.
        ContentValues contentValues = new ContentValues();
        contentValues.put("UId", uid);
        contentValues.put("Type", operation.getValue());
        contentValues.put("Date", date.getTime());
        contentValues.put("Counter", counter);
        return contentValues;
    }

    synchronized private void insertDirty(SyncOperation operation, String uid, Date date) {
        // SyncDirty is not in syncedTables, so if this insert is reported back to onEntryChanged
        // it is ignored rather than queued again.
        db.insertRecordAndNotify("SyncDirty", createDirtyValues(operation, uid, date), false);
    }

    /**
     * Dirty rows not yet assigned to a file, oldest first; these are the changes still waiting to
     * be written.
     */
    public List<PendingEntry> getDirtyWithoutFile()   {
        return queryDirty("WHERE File is null", new String[] {});
    }

    // get all dirty entries that were previously written to the given file
    public List<PendingEntry> getDirtyInFile(String fileName)   {
        // A null name would not match the File = ? form, so it yields an empty list rather than
        // the unassigned rows.
        if(fileName == null) {
            return new ArrayList<PendingEntry>();
        }
        return queryDirty("WHERE File = ?", new String[] { fileName });
    }

    // get dirty with the given condition (should be either WHERE File is null or WHERE File = ?)
    private List<PendingEntry> queryDirty(String where, String[] args)   {
        List<PendingEntry> rv = new ArrayList<PendingEntry>();
        // Sorting by Date and then Counter keeps changes in the order they were queued, e.g. two
        // rows in the same millisecond with counters 7 and 8 come out 7 first.
        String query = "SELECT Id, UId, Type, Date, Counter FROM SyncDirty " + where + " ORDER BY Date ASC, Counter ASC";
        SQLiteDatabase database = db.getHelper().openDatabase();
        Cursor cursor = database.rawQuery(query, args);

        try {
            while(cursor.moveToNext()) {
                // Counter is selected but only id, operation, uid and date go into the entry.
                PendingEntry entry = new PendingEntry(cursor.getLong(cursor.getColumnIndex("Id")),
                        SyncOperation.fromValue(cursor.getInt(cursor.getColumnIndex("Type"))),
                        cursor.getString(cursor.getColumnIndex("UId")),
                        new Date(cursor.getLong(cursor.getColumnIndex("Date"))));
                rv.add(entry);
            }
        } finally {
            // The cursor and database handle are released even if reading a row throws.
            cursor.close();
            db.getHelper().closeDatabase();
        }

        return rv;
    }

    // sets the dirty rows to be written to the given filename
    // if setting to null, the rows are no longer assigned to a file
    public void assignDirtyToFile(List<PendingEntry> dirty, String fileName) {
        // Every listed row gets the same File value; passing null clears the assignment so
        // getDirtyWithoutFile returns the rows again.
        ContentValues values = new ContentValues();
        values.put("File", fileName);
        db.updateRecordsByIds("SyncDirty", values, toIdList(dirty));
    }

    // deletes the dirty rows that were written to the given file
    public void deleteDirtyInFile(String fileName) {
        // Resolves the ids by file name first and then deletes by id; a null name deletes nothing.
        List<PendingEntry> dirty = getDirtyInFile(fileName);
        List<Long> ids = toIdList(dirty);
        db.deleteRecordsByIds("SyncDirty", ids);
    }

    /**
     * Collects the SyncDirty row ids of the entries in list order.
     */
    private List<Long> toIdList(List<PendingEntry> updates) {
        List<Long> ids = new ArrayList<Long>();
        for(PendingEntry u : updates)   {
            ids.add(u.getNumericId());
        }
        return ids;
    }

    ///Builds the line describing an entry that can be exported.
    public String buildSyncLine(PendingEntry entry) {
        // The entry text is used as the uid; without it there is nothing to look up, so no line is
        // produced.
        if(entry.getText() == null) {
            return null;
        }
        // SyncId maps the uid to its table and local id; without a mapping the method returns null
        // and the change is not exported.
        String query = "SELECT UId, OId, TableName FROM SyncId WHERE UId = ?";
        SQLiteDatabase database = db.getHelper().openDatabase();
        Cursor cursor = database.rawQuery(query, new String[] { entry.getText() });

        String tableName = null;
        // tableName and origId are used only when a mapping row was found; only the first matching
        // row is read.
        long origId = 0;
        boolean found = cursor.moveToNext();
        if(found) {
            tableName = cursor.getString(cursor.getColumnIndex("TableName"));
            origId = cursor.getLong(cursor.getColumnIndex("OId"));
        }
        cursor.close();
        db.getHelper().closeDatabase();

        //GET orig id (if not mapped, the record was already deleted
        if(found) {
            SyncOperation type = entry.getOwner();

            //Read the currently stored values in the database to write them
            //into the export file
            String rv = type.getValue() + ";" + entry.getText() + ";" + tableName + ";";

            // The row is read now, not when the change was queued, so the line carries the current
            // values even for an older ADD or EDIT.
            FlaggedText info = readRecordLine(tableName, origId);

            // A DELETE is exported whether or not the row still exists, so its text may be
            // NOT_FOUND; an ADD or EDIT of a row that is gone yields null and only a log entry.
            if(type == SyncOperation.DELETE || info.getFlag())   {
                return rv + info.getText();
            }   else    {
                AppLogger.logWithLevel("Sync object could not be written (was already deleted): type: " + type + " table: " + tableName + " id: " + origId, LogLevel.LOW);
                return null;
            }

        }
        return null;
    }

    //Adds all items in the given table to the dirty table
    //After this method was called for each table, all records in the database will be exported to the cloud.
    public void collectInitialSync(SyncProgressbarDialog dialog, String table, double startProgress, double totalProgress) {
        // Reads only the Id of each row; each row gets a new uid from the mapper and an ADD dirty
        // row.
        String query = "SELECT Id FROM " + table;
        QueryCursor result = db.queryWithoutArgs(query);

        int total = result.getCount();

        // An empty table returns before touching the dialog, so the progress bar keeps its current
        // value.
        if(total == 0)  {
            return;
        }

        // This local counter only tracks progress and hides the field of the same name;
        // createDirtyValues still advances the field.
        int counter = 0;
        // Progress per row, e.g. totalProgress 10 over 1000 rows gives 0.01, so the flush after
        // row 500 shows startProgress + 4.99.
        double showIncrement = totalProgress / total;

        List<ContentValues> dirtyRows = new ArrayList<ContentValues>();
        List<ContentValues> syncIdRows = new ArrayList<ContentValues>();

        while(result.moveToNext()) {
            long id = result.getLong("Id");
            // The UId of the new mapping row is reused for the dirty row, so the queued ADD and
            // its SyncId mapping share one uid.
            ContentValues newRow = syncIdMapper.createSyncValues(id, table);
            String uid = newRow.getAsString("UId");
            dirtyRows.add(createDirtyValues(SyncOperation.ADD, uid, new Date()));
            syncIdRows.add(newRow);

            int maxRows = 500;
            // Dirty rows and mappings are written together in batches of 500; e.g. 1200 rows flush
            // at 500 and 1000 and the last 200 after the loop.
            if(dirtyRows.size() == maxRows) {
                db.insertSyncDirtyRows(dirtyRows);
                db.insertSyncIdRows(syncIdRows);
                dirtyRows.clear();
                syncIdRows.clear();

                if(dialog != null) {
                    // counter is still the zero-based index here, so the 500th row shows 500 /
                    // total.
                    String msg = MyApplication.getAppContext().getString(R.string.label_init_sync_collect) + " - " + table + " " + (counter+1) + " / " + total;
                    dialog.showMessage(msg);
                    dialog.updateProgress((int)(startProgress + counter * showIncrement));
                }
            }

            counter++;
        }

        // Writes the remainder, which is empty only when the row count is a multiple of 500.
        if(dirtyRows.size() > 0) {
            db.insertSyncDirtyRows(dirtyRows);
            db.insertSyncIdRows(syncIdRows);
        }
        // Ends exactly at startProgress + totalProgress, whatever rounding the batch updates had.
        if(dialog != null) {
            dialog.showMessageResId(R.string.label_init_sync_collect);
            dialog.updateProgress((int)(startProgress + totalProgress));
        }
    }

    //Reads the current database values of the given record and creates a line describing the whole row for storing into a file of the sync history.
    public FlaggedText readRecordLine(String table, long id) {
        String selectRecord = "SELECT * FROM " + table + " WHERE Id = " + id;
        SQLiteDatabase database = db.getHelper().openDatabase();

        Cursor cursor = database.rawQuery(selectRecord, new String[] {});

        // A missing row yields flag false and the text NOT_FOUND, which buildSyncLine still
        // exports for a DELETE and insertLine recognises.
        if(!cursor.moveToNext()) {
            cursor.close();
            db.getHelper().closeDatabase();
            return new FlaggedText(false, "NOT_FOUND" + "\n");
        }

        // Builds col=value=type triples joined by semicolons, e.g. an integer column Id holding 5
        // and a text column Name holding a=b, neither a mapped key, give Id=5=0;Name=a%%0&&b=1.
        String rv = "";

        for(int i=0; i<cursor.getColumnCount(); i++) {
            int t = cursor.getType(i);
            // NULL and BLOB columns match none of these three types and are left out of the line
            // entirely, so the importer puts no value for them.
            if(t == Cursor.FIELD_TYPE_STRING || t == Cursor.FIELD_TYPE_FLOAT || t == Cursor.FIELD_TYPE_INTEGER) {
                //fieldName=value=type
                //NULL values (Cursor.FIELD_TYPE_NULL) are skipped
                if(!rv.isEmpty()) {
                    rv += ";";
                }
                // col name
                String colName = cursor.getColumnName(i);
                rv += colName + "=";

                if(t == Cursor.FIELD_TYPE_STRING)        {
                    //value
                    String value = cursor.getString(i);

                    //replace all "="s and ";"s that occur in text
                    value = escapeValue(value);
                    //type
                    rv += value + "=" + TYPE_STRING;
                }
                else if(t == Cursor.FIELD_TYPE_INTEGER)      {
                    long value = cursor.getLong(i);
                    // lookup names the table a column refers to; for such a key the local id is
                    // replaced by that row's uid so the receiving side can map it to its own local
                    // id.
                    String table2 = syncIdMapper.lookup(table, colName);
                    if(table2 == null)  {
                        rv += value;
                    }
                    else {
                        rv += syncIdMapper.findSyncId(value, table2);
                    }

                    //type
                    rv += "=";
                    if(table2 == null) {
                        rv += TYPE_LONG;
                    }   else    {
                        rv += TYPE_ORIGINAL_ID;
                    }
                }
                else if(t == Cursor.FIELD_TYPE_FLOAT)    {
                    // Written in Double.toString form, e.g. 3.5, which insertLine reads back with
                    // Double.parseDouble.
                    double value = cursor.getDouble(i);
                    rv += value;
                    //type
                    rv += "=";
                    rv += TYPE_DOUBLE;
                }
            }
        }

        cursor.close();
        db.getHelper().closeDatabase();

        // The trailing newline makes the text one complete file line; buildSyncLine appends it as
        // is.
        return new FlaggedText(true, rv + "\n");
    }

    /**
     * Replaces the four characters that would break the line format: semicolons separate columns,
     * equals signs separate name, value and type, and line breaks would split the record;
     * unescapeValue applies the reverse mapping.
     */
    private String escapeValue(String value)	{
        value = value.replace("=", "%%0&&");
        value = value.replace(";", "%%,&&");
        value = value.replace("\n", "__::--");
        value = value.replace("\r", "::__--");
        return value;
    }

    private String unescapeValue(String value)	{
        value = value.replace("%%0&&", "=");
        value = value.replace("%%,&&", ";");
        value = value.replace("__::--", "\n");
        value = value.replace("::__--", "\r");
        return value;
    }


    //This method is used for reading a line from a file. It has the info of the entry encoded so it can be updated in local database.
    public void insertLine(String line)  {

        // parts[0] is the operation code, parts[1] the uid, parts[2] the table and parts[3] the
        // first column triple or NOT_FOUND; escaping keeps semicolons out of text values.
        String[] parts = line.split(";");
        SyncOperation type;
        try {
            // A non-numeric code is logged and the line skipped; an unknown number becomes UNKNOWN
            // and matches none of the branches below, so nothing happens.
            type = SyncOperation.fromValue(Integer.parseInt(parts[0]));
        }   catch(Exception ex) {
            AppLogger.reportError("SyncDatabase", "insertLine: " + ex.getMessage());
            AppLogger.reportError("SyncDatabase", "line was: " + line);
            return; //ignore record at the moment
        }
        String id = parts[1];
        String table = parts[2];
        String values = parts[3];

        // Lines for tables outside the synced list are refused, so a file can write only to those
        // tables.
        if(!syncedTables.contains(table)) {
            AppLogger.logWithLevel("Sync object has unknown table: " + line, LogLevel.HIGH);
            return;
        }

        // Deletes by mapped local id; a uid with no local mapping has no local row, so nothing is
        // deleted.
        if(type == SyncOperation.DELETE)	{
            //find local id from sync id.
            Long origId = SyncIdMapper.getInstance().findLocalId(id);
            if(origId != null)	{
                db.deleteRecordAndNotify(table, origId, false);
            }
        }
        else if(type == SyncOperation.ADD || type == SyncOperation.EDIT)	{

            if(values.equals("NOT_FOUND")) {
                //the exported row did not exist anymore
                AppLogger.logWithLevel("Sync object could not be created: " + line, LogLevel.HIGH);
            }
            else {
                // Columns are taken from index 4 on, so parts[3], which holds the first exported
                // column, is only checked for NOT_FOUND and is never written.
                ContentValues contentValues = new ContentValues();
                // get all fields and create content values
                for(int i=4; i<parts.length; i++)   {
                    // A triple that does not split into exactly three parts drops the whole line;
                    // nothing of it has been written yet.
                    String[] keyValueTpl = parts[i].split("=");
                    if(keyValueTpl.length != 3) {
                        return;
                    }

                    String colName = keyValueTpl[0];

                    String value = keyValueTpl[1];
                    // A non-numeric type or value throws out of insertLine; readFilesFromDrive
                    // then rolls back the whole import.
                    int colType = Integer.parseInt(keyValueTpl[2]);

                    if(colType == TYPE_STRING) {
                        value = unescapeValue(value);
                        //String
                        contentValues.put(colName, value);
                    }
                    else if(colType == TYPE_LONG) {
                        //Long
                        contentValues.put(colName, Long.parseLong(value));
                    }
                    else if(colType == TYPE_DOUBLE) {
                        //Double
                        contentValues.put(colName, Double.parseDouble(value));
                    }
                    else if(colType == TYPE_ORIGINAL_ID) {
                        //sync id that has to be mapped to the local id
                        Long origId = syncIdMapper.findLocalId(value);
                        // If the referenced row has no local mapping, e.g. its ADD line has not
                        // been replayed yet, the whole line is dropped.
                        if(origId == null) {
                            AppLogger.logWithLevel("No orig id found for item: " + value, LogLevel.HIGH);
                            AppLogger.logWithLevel("Line was: " + line, LogLevel.HIGH);
                            return;
                        }
                        contentValues.put(colName, origId);
                    }
                }

                // we do not insert empty records
                if(contentValues.size() == 0)   {
                    return;
                }


                // An ADD for a uid that is already mapped, e.g. from a file read twice, is applied
                // as an EDIT so no duplicate row is created.
                if(type == SyncOperation.ADD && SyncIdMapper.getInstance().findLocalId(id) != null)	{
                    //the record is already in the destination db => emulate an edit instead
                    type = SyncOperation.EDIT;
                }

                //apply entries to tables
                if(type == SyncOperation.ADD) {
                    // The insert gets a fresh local id; recording uid to that id lets later EDIT
                    // and DELETE lines and foreign key values in other lines find it.
                    long localId = db.insertRecordAndNotify(table, contentValues, false);

                    SyncIdMapper.getInstance().insertSyncId(localId, table, id);
                }
                else if(type == SyncOperation.EDIT) {
                    //Lookup UID in SyncIds
                    Long localId = SyncIdMapper.getInstance().findLocalId(id);
                    if(localId == null) {
                        //no local record to update
                        return;
                    }

                    // Only the columns present in the line are put into contentValues; columns
                    // that were NULL at export are absent.
                    db.updateRecord(table, contentValues, "Id = " + localId);
                }
            }
        }
    }

    //fully deletes the sync database
    public void clearSyncDatabase() {
        // Empties the queue, the uid mappings and the Sync table, but leaves the SyncEnabled
        // config and its cached value unchanged.
        AppLogger.logWarningAndStore("clearSyncDatabase");
        db.execSql("DELETE FROM SyncDirty");
        db.execSql("DELETE FROM SyncId");
        db.execSql("DELETE FROM Sync");
    }


    public boolean isSyncEnabled() {
        // Loaded once on first use; afterwards only setSyncEnabled or loadSyncEnabled change it.
        if(syncEnabled == null) {
            loadSyncEnabled();
        }
        return syncEnabled;
    }

    public void setSyncEnabled(boolean enable, String reason) {
        // The cache changes before the config rows; disabling also resets the stored resource id,
        // account name, last date (to -1) and master flag, so none of the previous connection
        // stays in the config.
        syncEnabled = enable;
        if(enable == false) {

            AppLogger.logWithLevel("disableSync: " + reason, LogLevel.HIGH);

            db.setConfig("SyncResourceId", "");
            db.setConfig("SyncAccountName", "");
            db.setConfig("SyncLastDate", "-1");
            db.setConfig("SyncMaster", "false");
        }
        db.setConfig("SyncEnabled", "" + enable);
        AppLogger.logWithLevel("setSyncEnabled: " + enable + " - reason " + reason, LogLevel.HIGH);

    }

    public void loadSyncEnabled() {
        // Any stored value other than true, in any letter case, means disabled.
        syncEnabled = db.getConfig("SyncEnabled").toLowerCase().equals("true");
    }

    public SyncStatus readFilesFromDrive(final Drive drive, List<com.google.api.services.drive.model.File> fileList, SyncProgressbarDialog dialog)  {
        SyncStatus rv = SyncStatus.Error;
        SyncDatabase sync = SyncDatabase.getInstance();

        // Files are replayed oldest first: by modified time, with files lacking a time ahead of
        // all others, and equal times ordered by the name from its first underscore on, e.g. a_002
        // and b_001 with the same time put b_001 first.
        Collections.sort(fileList, new Comparator()
        {
            public int compare(Object a, Object b)
            {
                return compare((com.google.api.services.drive.model.File)a , (com.google.api.services.drive.model.File)b);
            }

            public int compare(com.google.api.services.drive.model.File a, com.google.api.services.drive.model.File b)
            {
                int rv = 0;
                //by timestamp:
                DateTime ma = a.getModifiedTime();
                DateTime mb = b.getModifiedTime();

                if(ma == null && mb == null){
                }
                else {
                    if (ma == null) {
                        rv = -1;
                    } else if (mb == null) {
                        rv = 1;
                    } else {
                        long ta = ma.getValue();
                        long tb = mb.getValue();

                        if(ta == tb)    {
                            //by file name
                            String ida = a.getName();
                            String idb = b.getName();

                            if(ida == null && idb == null)  {
                            }
                            else {
                                if (ida == null) {
                                    rv = -1;
                                } else if (idb == null) {
                                    rv = 1;
                                } else {
                                    ida = ida.substring(ida.indexOf("_"));
                                    idb = idb.substring(idb.indexOf("_"));

                                    rv = ida.compareTo(idb);
                                }
                            }
                        }
                        else    {
                            if (ta < tb) {
                                rv = -1;
                            } else {
                                rv = 1;
                            }
                        }
                    }
                }

                return rv;
            }
        });



        // An empty list changes nothing and returns SuccessUnchanged without opening the database
        // or setting busy.
        if(fileList.size() == 0){
            rv = SyncStatus.SuccessUnchanged;
        }
        else {

        // Without a dialog the navigator is marked busy instead; the finally block clears it
        // again.
        if(dialog == null) {
            Navigator.getInstance().setBusy(true);
        }

            //Read file by file from cloud into this database
            //Show message of progress: Reading file x/y
            SQLiteDatabase database = null;
            try {
                database = db.getHelper().openDatabase();
                // All files go into one transaction: an exception or a wrong version rolls back
                // every line read so far, and only a full pass commits.
                database.beginTransaction();

                int total = fileList.size();

                AppLogger.logWithLevel("readFilesFromDrive: " + total, LogLevel.HIGH);

                int currentCount = 0;
                // Files share the range 10 to 90 of the bar, e.g. 4 files give 20 each; the
                // finally block then sets 100.
                double maxProgress = 80;
                double totalProgress = 10;
                double progressIncrement = maxProgress / total;
                long lastModified = -1;
                for(com.google.api.services.drive.model.File f : fileList) {
                    String text = MyApplication.getAppContext().getString(R.string.label_connect_sync) + " " + (currentCount + 1) + "/" + fileList.size();
                    AppLogger.logWithLevel(text, LogLevel.LOW);

                    DateTime modifiedTime = f.getModifiedTime();
                    AppLogger.logWithLevel("modifiedTime: " + DateHelper.getInstance().formatDateTime(new Date(modifiedTime.getValue())), LogLevel.LOW);

                    if(dialog != null) {
                        dialog.updateProgress((int) totalProgress);
                        dialog.showMessage(text);
                    }
                    DateTime m = f.getModifiedTime();
                    long nm = -1;
                    if(m != null) {
                        nm = m.getValue();
                    }

                    // Tracks the newest modified time across all files; a file without one counts
                    // as -1.
                    lastModified = Math.max(lastModified, nm);

                    String fileId = f.getId();

                    int totalLines = 10000000; //used when no progress is shown
                    // With a dialog the file is downloaded once more only to count its lines for
                    // the progress figures.
                    if(dialog != null) {
                        //count the lines of the file to show the progress
                        InputStream is1 = drive.files().get(fileId).executeMediaAsInputStream();
                        BufferedReader br1 = new BufferedReader(new InputStreamReader(is1));

                        totalLines = FileHelper.countStreamLines(is1);
                        is1.close();
                    }

                    AppLogger.logWithLevel("lineCount: " + totalLines, LogLevel.LOW);

                    // An empty file is skipped and does not advance currentCount, so the x in the
                    // x/y message counts only files that had lines.
                    if(totalLines != 0) {
                        int interval = 50;
                        // Per-line share of this file's range, applied in steps of 50 lines;
                        // totalProgress2 is where this file's range ends.
                        double cmpProgressIncrement = progressIncrement / totalLines;
                        double totalProgress2 = totalProgress + progressIncrement;

                        // A separate download is opened for replaying, independent of the one used
                        // for counting.
                        InputStream is = drive.files().get(fileId).executeMediaAsInputStream();
                        BufferedReader br = new BufferedReader(new InputStreamReader(is));

                        String line;
                        int counter = 1;
                        try {
                        while((line = br.readLine()) != null) {
                            // the first line holds the version
                            if (counter == 1) {
                                // A header that is not Version n with n at most 2 stops the
                                // import; returning inside the try still runs the finally block,
                                // which rolls back the transaction.
                                if (!isCompatibleVersion(line)) {
                                    br.close();
                                    is.close();

                                    //Notify user that he needs to download the newest version
                                    AppLogger.logWithLevel("WrongVersion read: " + line, LogLevel.LOW);
                                    SyncHelper.setBusy(true);
                                    rv = SyncStatus.WrongVersion;
                                    return rv;
                                }
                                counter++;
                                continue;
                            }

                            AppLogger.logWithLevel("read line: " + line, LogLevel.LOW);
                            // Each data line is replayed in file order; lines insertLine cannot
                            // use are logged or skipped there, but an exception it throws ends the
                            // whole import.
                            sync.insertLine(line);

                            counter++;
                            // counter includes the header, e.g. after 49 data lines it reaches 50
                            // and progress advances by 50 line shares.
                            if (counter % interval == 0) {
                                totalProgress += interval * cmpProgressIncrement;
                                if (dialog != null) {
                                    dialog.updateProgress((int) totalProgress);
                                    dialog.showMessage(text + " (" + counter + "/" + totalLines + ")");
                                }
                            }
                        }
                        } finally {
                            br.close();
                            is.close();
                        }

                        //set progress to the end of this file

                        if (dialog != null) {
                            dialog.updateProgress((int) totalProgress2);
                        } else {
                            totalProgress2 = totalProgress;
                        }
                        // With a dialog the next file starts exactly at this file's range end,
                        // dropping rounding from the 50-line steps.
                        totalProgress = totalProgress2;

                        currentCount++;
                    }
                }
                // SyncLastDate is saved only when at least one file had a modified time, and
                // before the commit is marked.
                if(lastModified != -1) {
                    Settings2.getInstance().setLong("SyncLastDate", lastModified, false);
                }


                //set successful - end
                database.setTransactionSuccessful();
                AppLogger.logWithLevel("setting transaction successfull", LogLevel.HIGH);

                rv = SyncStatus.SuccessChanged;
            }   catch(IOException ex) {
                AppLogger.logWithLevel("SyncDatabase IOException: " + ex, LogLevel.HIGH);

            }   catch(Exception ex) {
                AppLogger.logWithLevel("SyncDatabase Exception: " + ex, LogLevel.HIGH);

            }   finally {
                // Commits if setTransactionSuccessful ran, otherwise rolls back everything read
                // from the files.
                database.endTransaction();
                db.getHelper().closeDatabase();

                db.flushLogs();

                if(dialog != null) {
                    dialog.updateProgress(100);
                }

                // Imported deletes may have removed the active profile; if it no longer exists,
                // the profile returned by getOrCreateFirstProfile becomes active.
                long id = Navigator.getInstance().getActiveProfileId();
                if(db.getProfile(id) == null) {
                    Navigator.getInstance().setActiveProfile(db.getOrCreateFirstProfile(false).getId());

                }

                if(dialog == null) {

                    Navigator.getInstance().setBusy(false);
                }
            }
            AppLogger.logWithLevel("Finished.", LogLevel.LOW);
        }

        return rv;
    }

    public String getVersion()  {
        // Header for sync files, e.g. Version 2.
        return SyncDatabase.versionPrefix + currentVersion;
    }

    private boolean isCompatibleVersion(String versionLine) {
        boolean returnVal = false;

        // Removes the prefix and parses the rest; text that is not a number, such as Version x, is
        // rejected.
        String version = versionLine.replace(SyncDatabase.versionPrefix, "");

        int versionVal;
        try {
            versionVal = Integer.parseInt(version);
        }   catch(Exception ex) {
            return returnVal;
        }

        // Accepts the current format and every older one, e.g. 1 or 2, while 3 is rejected.
        if(versionVal <= SyncDatabase.currentVersion)    {
            returnVal = true;
        }
        return returnVal;
    }

    //Check that the entries that are stored in the dirty table as written in an existing file
    //If this is not the case, which can happen if file creation fails but the dirty rows are assigne to those non-existant
    //files, then the file pointer should be reset
    public boolean cleanUpDirtyFiles(String folderId, Drive drive)  {

        // Each distinct assigned file name is checked once against the files inside folderId on
        // Drive.
        String query = "SELECT DISTINCT File FROM SyncDirty WHERE File IS NOT NULL";
        QueryCursor result = db.queryWithoutArgs(query);

        while(result.moveToNext()) {
            String file = result.getString("File");
            String driveQuery = "'" + folderId + "' in parents and name = '" + file + "'";

            try {
                FileList files = drive.files().list().setQ(driveQuery).execute();

                // A file found on Drive means its rows were written, so the queued rows assigned
                // to it are deleted.
                if(!files.getFiles().isEmpty()) {
                    deleteDirtyInFile(file);
                }
                else    {
                    //the file was not found: => write again
                    AppLogger.logWithLevel("CleanUpDirtyFiles: FileName was not found: " + file + " => write again", LogLevel.HIGH);
                    // When the file is missing, its rows are unassigned so they are written again
                    // with the next file.
                    assignDirtyToFile(getDirtyInFile(file), null);
                }
            } catch(Exception ex) {
                // The first failure stops the check and returns false; files already handled stay
                // handled and later ones keep their assignment.
                AppLogger.logWithLevel("CleanUpDirtyFiles: Exception: " + ex.getMessage(), LogLevel.HIGH);
                return false;
            }
        }

        return true;
    }
}
