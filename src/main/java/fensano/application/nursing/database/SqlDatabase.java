/*
 * Wraps the app's SQLite database, offering raw SQL, inserts, updates, deletes and in-memory query
 * results, plus profile, config, log, sharing and export operations built on them. The write and
 * query methods open the database through the DatabaseManager helper, run one statement or
 * transaction and close it again. query copies every row into a QueryCursor before closing, so
 * results stay readable after the connection is released. Record-level inserts, updates and
 * deletes can report to one EntryChangeListener, while profile-level changes go to the registered
 * EntryListener observers.
 */
package fensano.application.nursing.database;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.alarms.TodoAlarmManager;
import fensano.application.nursing.data.DatabaseUtils;
import fensano.application.nursing.model.EntryListener;
import fensano.application.nursing.model.EntryRecord;
import fensano.application.nursing.model.Record;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.common.AppLogger;
import fensano.library.utilities.common.DateHelper;
import fensano.library.utilities.common.FileHelper;
import fensano.library.utilities.dialog.CustomAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SqlDatabase {
    /**
     * Observers told about session-level changes through notifyObservers; addObserver keeps each
     * observer at most once.
     */
    private List<EntryListener> observers = new ArrayList<EntryListener>();
    private static String changeLogKey = "ChangeLog";
    private static String eulaKey = "Eula";
    /**
     * Sync log entries waiting for flushLogs, touched only by the synchronized bufferLog and
     * flushLogs.
     */
    private List<ContentValues> pendingLogs = new ArrayList<ContentValues>();

    public void addObserver(EntryListener observer) {
        if (!observers.contains(observer))
            observers.add(observer);
    }

    public void removeObserver(EntryListener observer) {
        observers.remove(observer);
    }

    /**
     * Single receiver of per-record ADD, EDIT and DELETE events; null turns those notifications
     * off.
     */
    private EntryChangeListener listener = null;

    public void setListener(EntryChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the PumpingUnit key through the caller's open database rather than the helper, and is
     * true only when a row exists and its value equals oz; with no row the result is false.
     */
    public static boolean isOzPumpingUnit(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("Select Value FROM Config WHERE Key='PumpingUnit'", new String[0]);
        boolean result = false;
        if (cursor.moveToNext())
            result = cursor.getString(0).equals("oz");
        cursor.close();

        return result;
    }

    /**
     * Delegates to the helper's backupToDefaultLocation; shareDatabaseDump and
     * exportToPublicFolder call it before reading the backup directory.
     */
    public void releaseHelper() {
        helper.backupToDefaultLocation();
    }

    public void importDatabase(File path) {
        helper.backupToDirectory(path);
    }

    public void importDatabaseNamed(String path) {
        helper.backupToPath(path);
    }

    /**
     * Looks up this app's own package; on NameNotFoundException it reports the error and returns
     * null.
     */
    private PackageInfo getPackageInfo() {
        PackageInfo pInfo = null;
        try {
            pInfo = MyApplication.getAppContext().getPackageManager().getPackageInfo(MyApplication.getAppContext().getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e) {
            AppLogger.reportError("MainDatabase", "pInfo not found: " + MyApplication.getAppContext().getPackageName());
        }
        return pInfo;
    }

    public String getVersionName() {
        PackageInfo pInfo = getPackageInfo();
        return pInfo.versionName;
    }

    /**
     * Set once checkVersion has run, after which needsVersionCheck answers false without reading
     * Config.
     */
    private boolean versionChecked = false;


    public void checkVersion() {
        if (!needsVersionCheck())
            versionChecked = true;
        else {
            // The flag is set before the work below, so a later call skips the check even if the
            // upgrade throws.
            versionChecked = true;
            PackageInfo pInfo = getPackageInfo();
            int currentVersion = pInfo.versionCode;
            // The value under the ChangeLog key is the versionCode recorded by an earlier check.
            QueryCursor cursor = queryWithoutArgs("Select Value FROM Config WHERE Key='" + changeLogKey + "'");

            // No stored version means a first run: the current version is recorded and -1 is
            // passed to the updater as the old version.
            if (!cursor.moveToNext()) {
                AppLogger.sendVersionedEvent("INFO: Version Check: first run with version " + currentVersion);
                ContentValues values = new ContentValues();
                values.put("Key", changeLogKey);
                values.put("Value", currentVersion);
                insertRecord("Config", values);

                VersionUpdater.upgrade(-1, currentVersion);
            } else {
                // Example: stored 41 and installed 42 rewrite the row to 42 and call upgrade(41,
                // 42); with equal versions the row is left alone but the updater is still called.
                int oldVersion = Integer.parseInt(cursor.getString("Value"));
                if (oldVersion < currentVersion) {
                    AppLogger.sendVersionedEvent("INFO: Version Check: upgrade from version " + oldVersion + " to version " + currentVersion);
                    ContentValues values = new ContentValues();
                    values.put("Value", currentVersion);
                    updateRecord("Config", values, "Key='" + changeLogKey + "'");
                }
                VersionUpdater.upgrade(oldVersion, currentVersion);
            }
        }
    }

    public void deleteRecord(String table, long id) {
        deleteRecordAndNotify(table, id, true);
    }

    /**
     * Deletes by the Id column; the listener gets a DELETE only when notify is true and a listener
     * is set, whether or not a row matched.
     */
    public void deleteRecordAndNotify(String table, long id, boolean notify) {
        execSql("DELETE FROM " + table + " WHERE Id = " + id);

        if (notify && listener != null)
            listener.onEntryChanged(SyncOperation.DELETE, id, table);
    }

    /**
     * Each method here calls openDatabase before its work and closeDatabase after it, except
     * insertRow when the caller supplies a database.
     */
    private DatabaseManager helper = new DatabaseManager();

    public void execSql(String sql) {
        SQLiteDatabase db = helper.openDatabase();
        db.execSQL(sql);
        helper.closeDatabase();
    }

    public long insertRecord(String table, ContentValues values) {
        return insertRecordAndNotify(table, values, true);
    }

    /**
     * rowId is what SQLiteDatabase.insert returns, -1 when the insert fails; the ADD notification
     * carries that value either way.
     */
    public long insertRecordAndNotify(String table, ContentValues values, boolean notify) {
        SQLiteDatabase db = helper.openDatabase();
        long rowId = db.insert(table, null, values);
        helper.closeDatabase();

        if (notify && listener != null)
            listener.onEntryChanged(SyncOperation.ADD, rowId, table);

        return rowId;
    }

    /**
     * Writes all rows in one transaction through one compiled statement rebound per row; every
     * entry must carry UId, Type, Date and Counter.
     */
    public void insertSyncDirtyRows(List<ContentValues> values) {
        SQLiteDatabase db = helper.openDatabase();
        try {
            db.beginTransaction();
            SQLiteStatement statement = db.compileStatement("insert into SyncDirty (UId, Type, Date, Counter) values (?,?,?,?)");
            for (ContentValues value : values) {
                statement.bindString(1, value.getAsString("UId"));
                statement.bindLong(2, value.getAsInteger("Type"));
                statement.bindLong(3, value.getAsLong("Date"));
                statement.bindLong(4, value.getAsLong("Counter"));
                statement.execute();
            }
            statement.close();

            // If this line is not reached, endTransaction in the finally block rolls back the
            // whole batch, and the helper is closed in both cases.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            helper.closeDatabase();
        }
    }


    /**
     * Same batched-transaction pattern as insertSyncDirtyRows, for UId, OId and TableName string
     * triples.
     */
    public void insertSyncIdRows(List<ContentValues> values) {
        SQLiteDatabase db = helper.openDatabase();
        try {
            db.beginTransaction();
            SQLiteStatement statement = db.compileStatement("insert into SyncId (UId, OId, TableName) values (?,?,?)");
            for (ContentValues value : values) {
                statement.bindString(1, value.getAsString("UId"));
                statement.bindString(2, value.getAsString("OId"));
                statement.bindString(3, value.getAsString("TableName"));
                statement.execute();
            }
            statement.close();

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            helper.closeDatabase();
        }
    }

    /**
     * Batched insert used by flushLogs; each entry needs Date and Text.
     */
    public void insertSyncLogRows(List<ContentValues> values) {
        SQLiteDatabase db = helper.openDatabase();
        try {
            db.beginTransaction();
            SQLiteStatement statement = db.compileStatement("insert into SyncLog (Date, Text) values (?,?)");
            for (ContentValues value : values) {
                statement.bindLong(1, value.getAsLong("Date"));
                statement.bindString(2, value.getAsString("Text"));
                statement.execute();
            }
            statement.close();

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            helper.closeDatabase();
        }
    }

    /**
     * Passes id -1, so updates made through here never notify the listener.
     */
    public long updateRecord(String table, ContentValues values, String where) {
        return updateRecordAndNotify(table, values, where, new String[0], -1);
    }

    /**
     * Unlike updateRecord, passes the id on, so the listener receives an EDIT for this row.
     */
    public long updateRecordById(String table, ContentValues values, long id) {
        return updateRecordAndNotify(table, values, "Id = " + id, new String[0], id);
    }

    /**
     * Example: ids [3, 7] give the clause Id in (3,7); id -1 is passed, so no EDIT is sent.
     */
    public long updateRecordsByIds(String table, ContentValues values, List<Long> ids) {
        return updateRecordAndNotify(table, values, "Id in " + buildIdList(ids), new String[0], -1);
    }

    /**
     * Returns the id it was given, not the number of rows changed; -1 suppresses the EDIT
     * notification.
     */
    public long updateRecordAndNotify(String table, ContentValues values, String where, String[] args, long id) {
        SQLiteDatabase db = helper.openDatabase();
        db.update(table, values, where, args);
        helper.closeDatabase();

        if (id != -1 && listener != null)
            listener.onEntryChanged(SyncOperation.EDIT, id, table);
        return id;
    }

    /**
     * Copies the whole result into memory and closes both the cursor and the database before
     * returning.
     */
    public QueryCursor query(String sql, String[] args) {
        QueryCursor queryCursor = new QueryCursor();
        SQLiteDatabase db = helper.openDatabase();
        Cursor cursor = db.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            Row row = new Row();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                int type = cursor.getType(i);
                String key = cursor.getColumnName(i);
                // The codes are Cursor.FIELD_TYPE values: 1 integer kept as Long, 2 float kept as
                // Double, 3 string, 4 blob; a NULL column (0) adds no entry, which Row.isNull
                // reports as null.
                if (type == 3)
                    row.putString(key, cursor.getString(i));
                else if (type == 2)
                    row.putObject(key, cursor.getDouble(i));
                else if (type == 1)
                    row.putLong(key, cursor.getLong(i));
                else if (type == 4)
                    row.putObject(key, cursor.getBlob(i));
            }
            queryCursor.addRow(row);
        }
        cursor.close();

        helper.closeDatabase();
        return queryCursor;
    }

    public QueryCursor queryWithoutArgs(String sql) {
        return query(sql, new String[0]);
    }

    /**
     * False once checked; otherwise true unless a stored ChangeLog version is at least the
     * installed versionCode, so a missing row also means a check is needed.
     */
    public boolean needsVersionCheck() {
        boolean result = true;

        if (versionChecked)
            result = false;
        else {
            PackageInfo pInfo = getPackageInfo();
            int currentVersion = pInfo.versionCode;
            QueryCursor cursor = queryWithoutArgs("Select Value FROM Config WHERE Key='" + changeLogKey + "'");

            if (cursor.moveToNext()) {
                int oldVersion = Integer.parseInt(cursor.getString("Value"));
                if (oldVersion >= currentVersion)
                    result = false;
            }
        }

        return result;
    }


    /**
     * Calls every registered observer in registration order with the same change.
     */
    public void notifyObservers(EntryListener.Change change) {
        for (EntryListener observer : observers)
            observer.onSessionChanged(change);
    }

    /**
     * Example for Log: LIMIT 3000,1 skips the 3000 newest Ids and returns the next one, and every
     * smaller Id is deleted, leaving 3001 rows; with 3000 rows or fewer the subquery yields NULL,
     * no comparison is true and nothing is deleted.
     */
    public void trimLogs() {
        // Keep only the newest log entries
        execSql("DELETE FROM Log WHERE Id < (SELECT Id FROM Log ORDER BY Id DESC LIMIT 3000,1)");
        // SyncLog is trimmed the same way, keeping its 100001 newest Ids, before the session
        // marker is written to Log.
        execSql("DELETE FROM SyncLog WHERE Id < (SELECT Id FROM SyncLog ORDER BY Id DESC LIMIT 100000,1)");
        insertLog("START NEW SESSION");
    }

    /**
     * Writes straight to Log, timestamped in epoch milliseconds, without notifying the listener.
     */
    public void insertLog(String text) {
        ContentValues values = new ContentValues();
        values.put("Date", new Date().getTime());
        values.put("Text", text);
        insertRecordAndNotify("Log", values, false);
    }

    /**
     * Only appends to memory; nothing reaches SyncLog until flushLogs. The Android log copy is
     * written only when loggingEnabled is false.
     */
    public synchronized void bufferLog(String text) {
        if (!MyApplication.loggingEnabled)
            Log.e("SyncLog", text);

        ContentValues values = new ContentValues();
        values.put("Date", new Date().getTime());
        values.put("Text", text);
        pendingLogs.add(values);
    }

    /**
     * Writes the buffer in one transaction, then empties it; if the insert throws, clear is
     * skipped and the entries stay for the next flush.
     */
    public synchronized void flushLogs() {
        insertSyncLogRows(pendingLogs);
        pendingLogs.clear();
    }


    public void shareDebugLog(final BaseActivity activity, String table) {
        String debugFolder = FileHelper.getExportCacheDirectory();
        File debugFile = null;
        // Example: with Debug_0 and Debug_1 present, both are deleted and Debug_2 becomes the
        // target, since a file deleted in this pass is never picked; if all ten exist, all are
        // deleted and no file is chosen this time.
        for (int i = 0; i < 10; i++) {
            String debugFileName = "Debug_" + i + ".txt";
            File file = new File(debugFolder, debugFileName);
            if (file.exists())
                file.delete();
            else {
                if (debugFile == null) {
                    debugFile = file;
                }
            }
        }

        if (debugFile == null)
            AppLogger.logMessage("Cannot create debug file.");
        else {
            writeTableToFile(debugFile, table);

            // The content URI carries only the file name under the app's provider authority.
            Uri uri = Uri.parse("content://fensano.application.nursing.provider" + "/" + debugFile.getName());
            Intent i = new Intent();
            i.setAction(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_STREAM, uri); // Placed before other.
            i.putExtra(Intent.EXTRA_SUBJECT, "Nursing - " + "DebugLog" + " - " + DateHelper.getInstance().formatDateTimeSeconds(new Date()));
            i.setType("text/plain");
            activity.startActivity(Intent.createChooser(i, "Send debug log"));
        }
    }

    /**
     * The table must have Date and Text columns; rows are written oldest first as date - text
     * lines in the platform default charset. A failure in the loop is logged, and the partly
     * written file is still flushed and closed.
     */
    private void writeTableToFile(File debugFile, String table) {
        QueryCursor cursor = queryWithoutArgs("Select Date, Text FROM " + table + " ORDER BY Date ASC");
        OutputStream output = null;
        try {
            output = new FileOutputStream(debugFile);
            while (cursor.moveToNext()) {
                Date from = new Date(cursor.getLong("Date"));
                String text = cursor.getString("Text");
                String fullText = DateHelper.getInstance().formatDateTimeSeconds(from);
                fullText += " - " + text + "\n";
                output.write(fullText.getBytes());
            }
        } catch (Exception ex) {
            AppLogger.logMessage("Cannot write debug file: " + debugFile + ": " + ex);
        }

        if (output != null)
            try {
                output.flush();
                output.close();
            } catch (Exception ex) {
                AppLogger.logMessage("Cannot close debug file: " + debugFile + ": " + ex);
            }
    }

    /**
     * Calls releaseHelper before listing the backup directory, then shares its files and shows the
     * copy report.
     */
    public void shareDatabaseDump(final BaseActivity activity) {
        releaseHelper();

        File folder = FileHelper.getBackupDirectory();
        shareFiles(activity, folder, true);
    }

    /**
     * Passes the backup copy directory to importDatabase, then shares the files it holds without a
     * report dialog.
     */
    public void shareDatabaseCopies(final BaseActivity activity) {
        File folder = FileHelper.getBackupCopyDirectory();
        importDatabase(folder);

        shareFiles(activity, folder, false);

    }

    /**
     * Each file is copied into the export cache directory and its name appended to the provider
     * URI; a file whose copy throws IOException is left out of the share list while the rest still
     * go.
     */
    private void shareFiles(final BaseActivity activity, File folder, boolean report) {
        if (folder != null && folder.exists()) {
            String backupFolder = FileHelper.getExportCacheDirectory();
            File folderName = new File(backupFolder);
            String text = "folderName: " + folderName.getAbsolutePath() + "\n\n";
            ArrayList<Uri> uris = new ArrayList<Uri>();
            for (File file : folder.listFiles()) {
                File fileName = null;
                try {
                    fileName = new File(folderName.getAbsoluteFile() + File.separator + file.getName());

                    FileHelper.copyFile(file, fileName);

                    text += file.getAbsolutePath() + " copied to " + fileName.getAbsolutePath() + "\n\n";
                    Uri uri = Uri.parse("content://fensano.application.nursing.provider" + "/" + file.getName());
                    uris.add(uri);
                } catch (IOException e1) {
                    AppLogger.reportError("SendDatabaseDump", "Exception: cannot copy: " + e1.getMessage() + " : " + folderName.getAbsoluteFile() + File.separator + file.getName());
                }
            }
            if (report)
                CustomAlertDialog.show(activity, R.string.label_export, text, ActivityRequestCode.Undefined, true, false, false);
            // The chooser opens with whatever URIs were collected, even an empty list.
            Intent i = new Intent();
            i.setAction(Intent.ACTION_SEND_MULTIPLE);
            i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris); // Placed before other.
            i.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.label_database_dump));
            i.setType("text/csv");
            activity.startActivity(Intent.createChooser(i, activity.getResources().getString(R.string.label_database_dump)));
        } else {
            AppLogger.reportError("SendDatabaseCopiesDump", "dump directory was not found: " + (folder != null ? folder.getAbsolutePath() : "null"));
        }
    }

    /**
     * Builds a text report of each step and shows it in one dialog at the end, whether copies
     * succeeded or not; a null public folder ends the method after its own dialog.
     */
    public void exportToPublicFolder(final BaseActivity activity) {
        File publicFolder = FileHelper.getPublicExportDirectory();
        if (publicFolder == null) {
            CustomAlertDialog.show(activity, R.string.label_export, "Cannot create public folder", ActivityRequestCode.Undefined, true, false, false);
        } else {
            String text = "publicFolder: " + publicFolder.getAbsolutePath() + "\n\n";
            File logFile = new File(publicFolder, "LogFile.txt");
            // The Log table is written out before releaseHelper and the copy loop run.
            writeTableToFile(logFile, "Log");
            text += "logFile created and saved: " + logFile.getAbsolutePath() + "\n\n";
            releaseHelper();

            File folder = FileHelper.getBackupDirectory();
            if (folder != null && folder.exists()) {
                for (File file : folder.listFiles()) {
                    File fileName = null;
                    try {
                        fileName = new File(publicFolder.getAbsoluteFile() + File.separator + file.getName());

                        FileHelper.copyFile(file, fileName);
                        text += file.getAbsolutePath() + " copied to " + fileName.getAbsolutePath() + "\n\n";
                    } catch (IOException e1) {
                        AppLogger.reportError("copyDatabase", "Exception: cannot copy: " + e1.getMessage() + " : " + publicFolder.getAbsoluteFile() + File.separator + file.getName());
                    }
                }
            } else {
                AppLogger.reportError("copyDatabase", "dump directory was not found: " + (folder != null ? folder.getAbsolutePath() : "null"));
                text += "dump directory was not found: " + (folder != null ? folder.getAbsolutePath() : "null") + "\n\n";
            }
            CustomAlertDialog.show(activity, R.string.label_export, text, ActivityRequestCode.Undefined, true, false, false);
        }
    }

    /**
     * A null bitmap stores NULL, clearing the picture; otherwise the PNG bytes are stored, where
     * quality 100 has no effect because PNG is lossless. The write goes through updateRecordById,
     * so the listener gets an EDIT.
     */
    public void setBitmap(long id, Bitmap bitmap) {
        byte[] b = null;
        if (bitmap != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
            b = bytes.toByteArray();
        }
        ContentValues values = new ContentValues();
        values.put("Bitmap", b);
        updateRecordById("Info", values, id);
    }


    /**
     * Returns null when the row is absent or its Bitmap column is NULL, as query adds no entry for
     * null columns; otherwise decodes the stored bytes.
     */
    public Bitmap getBitmap(long id) {
        Bitmap result = null;
        QueryCursor cursor = queryWithoutArgs("Select Bitmap FROM Info WHERE Id=" + id);
        if (cursor.moveToNext()) {
            if (!cursor.isNull("Bitmap")) {
                byte[] b = cursor.getBlob("Bitmap");
                result = BitmapFactory.decodeByteArray(b, 0, b.length);
            }
        }
        return result;
    }


    /**
     * A negative id inserts a new Info row and returns its row id; otherwise the row is updated
     * and the given id returned. The name is stored through DatabaseUtils.escape and read back
     * with unescape in readProfile.
     */
    public long saveProfile(long id, String name, long birthDate, long position, int type, boolean notify, boolean createDefaultEvents) {
        ContentValues values = new ContentValues();
        values.put("Name", DatabaseUtils.escape(name));
        values.put("BirthDate", birthDate);
        values.put("Position", position);
        values.put("Gender", type);

        if (id < 0) {
            id = insertRecord("Info", values);
            if (createDefaultEvents) {
                // Default event types for the new profile are inserted through the helper,
                // bracketed by its own open and close.
                SQLiteDatabase db = getHelper().openDatabase();
                getHelper().insertDefaultEventTypes(db, id);
                getHelper().closeDatabase();
            }
        } else
            updateRecordById("Info", values, id);
        if (notify)
            notifyObservers(EntryListener.Change.ProfileUpdated);

        return id;
    }

    /**
     * Inserts a Config row without removing earlier ones; isEulaAccepted reads the first row its
     * query returns.
     */
    public void acceptEula() {
        ContentValues values = new ContentValues();
        values.put("Key", eulaKey);
        values.put("Value", 1);
        insertRecord("Config", values);

        AppLogger.reportErrorAndStore("EULA", "Accepted");
    }

    /**
     * Holds only a positive answer; a false result is looked up again on the next call.
     */
    private boolean eulaAccepted = false;

    public Boolean isEulaAccepted() {
        Boolean result;
        if (eulaAccepted)
            result = true;
        else {
            QueryCursor cursor = queryWithoutArgs("Select Value FROM Config WHERE Key='" + eulaKey + "'");

            if (!cursor.moveToNext())
                result = false;
            else {
                // A stored 1 counts as accepted; any other number gives false.
                int oldVersion = Integer.parseInt(cursor.getString("Value"));
                if (oldVersion == 1) {
                    result = true;
                    eulaAccepted = true;
                } else
                    result = false;
            }
        }

        return result;
    }

    /**
     * Deleting before inserting leaves one row per key; synchronized so two calls on this object
     * cannot interleave their delete and insert.
     */
    public synchronized void setConfig(String path, String value) {
        SQLiteDatabase db = helper.openDatabase();
        db.delete("Config", "Key=?", new String[]{path});
        helper.closeDatabase();

        ContentValues values = new ContentValues();
        values.put("Key", path);
        values.put("Value", value);
        insertRecord("Config", values);
    }


    /**
     * Returns the stored value, or the empty string when the key is absent; the key is bound as a
     * parameter.
     */
    public String getConfig(String path) {
        QueryCursor cursor = query("Select Value FROM Config WHERE Key=?", new String[]{path});

        if (cursor.moveToNext()) {
            return cursor.getString("Value");
        }

        return "";
    }


    /**
     * Returns the profile with the lowest Position; when none exists it creates one with an empty
     * name, the current time as birth date, position 0, gender 2 and default event types, then
     * queries again, returning null only if that also finds nothing.
     */
    public EntryRecord getOrCreateFirstProfile(boolean notify) {
        String query = getProfileQuery() + " ORDER BY Position ASC LIMIT 1";
        QueryCursor cursor = queryWithoutArgs(query);
        if (!cursor.moveToNext()) {
            // Create default profile
            saveProfile(-1, "", new java.util.Date().getTime(), 0, 2, notify, true);
            cursor = queryWithoutArgs(query);
            if (!cursor.moveToNext()) {
                Log.e("Nursing", "MainDatabase - Cannot create new profile");
                return null;
            }
        }
        return readProfile(cursor);
    }


    public int countProfiles() {
        int result = 0;
        // count(*) yields one row, whose Long value is read through Row.getInt.
        QueryCursor cursor = queryWithoutArgs("Select count(*) AS Count FROM Info");
        if (cursor.moveToNext())
            result = cursor.getInt("Count");

        return result;
    }

    /**
     * Returns the profile with the next higher Position, wrapping to the first profile, or a newly
     * created one, after the last.
     */
    public EntryRecord getNextProfile(EntryRecord profile) {
        QueryCursor cursor = queryWithoutArgs(getProfileQuery() + " WHERE Position > " + profile.getPosition() + " ORDER BY Position ASC LIMIT 1");
        EntryRecord result;
        if (cursor.moveToNext())
            result = readProfile(cursor);
        else
            result = getOrCreateFirstProfile(true);

        return result;
    }


    /**
     * Null when no Info row has this id.
     */
    public EntryRecord getProfile(long id) {
        QueryCursor cursor = queryWithoutArgs(getProfileQuery() + " WHERE Id=" + id);
        EntryRecord result = null;
        if (cursor.moveToNext())
            result = readProfile(cursor);

        return result;
    }

    public List<EntryRecord> getAllProfiles() {
        QueryCursor cursor = queryWithoutArgs(getProfileQuery() + " ORDER BY Position");
        List<EntryRecord> result = new ArrayList<EntryRecord>();
        while (cursor.moveToNext()) {
            result.add(readProfile(cursor));
        }

        return result;
    }

    private String getProfileQuery() {
        return "Select Id, Name, BirthDate, Position, Gender, Bitmap FROM Info";
    }

    /**
     * Reads the current row of a cursor built from getProfileQuery; Bitmap is selected there but
     * not read here. A NULL Gender, absent from the row, falls back to 2.
     */
    private EntryRecord readProfile(QueryCursor cursor) {
        long id = cursor.getLong("Id");

        long birthDate = cursor.getLong("BirthDate");

        String name = DatabaseUtils.unescape(cursor.getString("Name"));

        long position = cursor.getLong("Position");

        int gender = 2;
        if (!cursor.isNull("Gender"))
            gender = cursor.getInt("Gender");

        return new EntryRecord(id, name, new java.util.Date(birthDate), position, gender);
    }


    /**
     * Removes only Info rows, leaving other tables untouched and notifying nobody, unlike
     * deleteProfile.
     */
    public void clearProfiles() {
        AppLogger.logWarningAndStore("clearProfiles");
        execSql("DELETE FROM Info");
    }

    public void deleteProfile(long id) {
        AppLogger.logWarningAndStore("deleteProfile: " + id);

        deleteProfileData(id);

        renumberProfiles();
    }

    /**
     * Assigns positions 0 to n-1 in current Position order without notifications; example:
     * positions 0, 2, 3 after a delete become 0, 1, 2.
     */
    private void renumberProfiles() {
        long position = 0;
        for (EntryRecord profile : getAllProfiles()) {
            saveProfile(profile.getId(), profile.getLabel(), profile.getBirthDate().getTime(), position, profile.getGender(), false, false);
            position++;
        }
    }

    private void deleteProfileData(long profileId) {
        execSql("DELETE FROM Nursing WHERE ProfileRef = " + profileId);
        execSql("DELETE FROM Feeding WHERE ProfileRef = " + profileId);
        execSql("DELETE FROM Sleeping WHERE ProfileRef = " + profileId);

        execSql("DELETE FROM StartTimeTable WHERE ProfileRef = " + profileId);
        execSql("DELETE FROM SleepingStartTimeTable WHERE ProfileRef = " + profileId);

        List<Record> todos = TodoAlarmManager.getInstance().getAlarmsForProfile(profileId);
        for (Record todo : todos) {
            TodoAlarmManager.getInstance().deleteAlarm(todo.getRowId());
        }
        execSql("DELETE FROM Event WHERE ProfileRef = " + profileId);
        execSql("DELETE FROM Measurement WHERE ProfileRef = " + profileId);
        execSql("DELETE FROM Pumping WHERE ProfileRef = " + profileId);
        deleteRecord("Info", profileId);
    }


    // Inserts an empty row and returns the highest Id of the table
    public long insertRow(SQLiteDatabase db, String table, String idFields, EntryListener.Change change, boolean notify) {
        // A non-null db means the caller holds an open connection, so it is used as given and not
        // closed here.
        boolean isInTransaction = db != null;

        if (db == null)
            db = helper.openDatabase();

        // idFields names the column set to the empty string; other columns take their defaults.
        db.execSQL("INSERT INTO " + table + " (" + idFields + ") VALUES('')");

        long id = -1;
        // The new Id is taken as the largest Id in the table, from the first row of a descending
        // scan; -1 stays if nothing is found.
        Cursor cursor = db.rawQuery("Select Id FROM " + table + " ORDER BY Id DESC", new String[0]);
        if (cursor.moveToFirst())
            id = cursor.getLong(cursor.getColumnIndex("Id"));
        cursor.close();

        if (!isInTransaction)
            helper.closeDatabase();

        // Notification goes to the SyncDatabase singleton, not to the listener field.
        if (notify)
            SyncDatabase.getInstance().onEntryChanged(SyncOperation.ADD, id, table);
        return id;
    }

    /**
     * Returns the helper's ensureDirectory result for the path.
     */
    public boolean exportDatabase(File path) {
        return helper.ensureDirectory(path);
    }

    public DatabaseManager getHelper() {
        return helper;
    }

    public void clearTable(String table) {
        execSql("DELETE FROM " + table);
    }

    /**
     * Builds the IN list with buildIdList and sends no notification.
     */
    public void deleteRecordsByIds(String table, List<Long> ids) {
        execSql("DELETE FROM " + table + " WHERE id IN " + buildIdList(ids));
    }

    /**
     * Example: [3, 7] gives (3,7) and an empty list gives (); a comma is added before each id once
     * the string holds more than its opening parenthesis.
     */
    public String buildIdList(List<Long> ids) {
        String result = "(";
        for (Long foreignId : ids) {
            if (result.length() > 1)
                result += ",";
            result += foreignId;
        }
        result += ")";

        return result;
    }
}
