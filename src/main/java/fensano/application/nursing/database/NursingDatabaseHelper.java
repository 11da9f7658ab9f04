/*
 * Defines the version-22 schema of the SQLite database named Nursing, migrates older database
 * files to it, and copies the database file to backup locations. SQLiteOpenHelper calls onCreate
 * for a new file and onUpgrade when the stored version is lower. onUpgrade first backs up the file
 * and reruns onCreate, whose IF NOT EXISTS statements add only the missing tables, then applies
 * per-version steps in a fixed order. Several steps create composite groups through
 * CompositeDatabase singletons and, when sync is enabled, record sync ids and SyncDirty entries.
 * The backup chain resolves a directory, builds a time-stamped file name and copies the raw file.
 */
package fensano.application.nursing.database;

import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.sync.SyncIdGenerator;
import fensano.library.utilities.common.AppLogger;
import fensano.library.utilities.common.DateHelper;
import fensano.library.utilities.common.FileHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NursingDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Binds to the file named Nursing with schema version 22; raising this number makes the
     * framework call onUpgrade with the stored version as oldVersion.
     */
    public NursingDatabaseHelper() {
        super(MyApplication.getAppContext(), "Nursing", null, 22);
    }
    
    /**
     * Every table gets an auto-increment Id primary key from buildCreateTableSql, and the IF NOT
     * EXISTS form lets onUpgrade call this again without touching tables that already exist.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(buildCreateTableSql("Log",
                "Date TIMESTAMP NOT NULL",
                "Text VARCHAR(255) NOT NULL"));

        db.execSQL(buildCreateTableSql("Info",
                "Name VARCHAR(255) NOT NULL",
                "BirthDate TIMESTAMP NOT NULL",
                "Position LONG",
                "Gender INTEGER",
                "Bitmap BLOB"));

        db.execSQL(buildCreateTableSql("Config",
                "Key VARCHAR(255) NOT NULL",
                "Value VARCHAR(255) NOT NULL"));

        // NURSINGS
        db.execSQL(buildCreateTableSql("Nursing",
                "StartTime TIMESTAMP NOT NULL",
                "EndTime TIMESTAMP NOT NULL",
                "Breast INTEGER NOT NULL",
                "MealRef LONG",
                "ProfileRef LONG"));

        db.execSQL(buildCreateTableSql("Feeding",
                "StartTime TIMESTAMP NOT NULL",
                "EndTime TIMESTAMP",
                "UnitRef LONG NOT NULL",
                "Amount DOUBLE NOT NULL",
                "MealRef LONG",
                "ProfileRef LONG",
                "EntryType LONG"));

        db.execSQL(buildCreateTableSql("Unit",
                "Name VARCHAR(255) NOT NULL",
                "ItemRef LONG NOT NULL",
                "Visibility INTEGER"));

        db.execSQL(buildCreateTableSql("Item",
                "Name VARCHAR(255) NOT NULL",
                "Visibility INTEGER"));

        // In the column lines for Unit and Item, SQLite reads the first word as the column name
        // and "Text VARCHAR(255)" as its declared type.
        db.execSQL(buildCreateTableSql("StartTimeTable",
                "StartTime TIMESTAMP NOT NULL",
                "Breast INTEGER NOT NULL",
                "MealRef LONG",
                "Pause INTEGER",
                "ProfileRef LONG",
                "Unit Text VARCHAR(255)",
                "Item Text VARCHAR(255)",
                "Amount DOUBLE"
        ));

        db.execSQL(buildCreateTableSql("Meal",
                "Name VARCHAR(255)"
        ));

        // Comment rows are linked to meals through CommentMeal, which holds one MealRef and one
        // CommentRef per link.
        db.execSQL(buildCreateTableSql("Comment",
                "Text VARCHAR(1000) NOT NULL",
                "Visibility INTEGER"));

        db.execSQL(buildCreateTableSql("CommentMeal",
                "MealRef LONG NOT NULL",
                "CommentRef LONG NOT NULL"));

        // Sleeping
        db.execSQL(buildCreateTableSql("Sleeping",
                "StartTime TIMESTAMP NOT NULL",
                "EndTime TIMESTAMP NOT NULL",
                "Type INTEGER",
                "ConnectionRef LONG",
                "ProfileRef LONG"));

        db.execSQL(buildCreateTableSql("SleepingStartTimeTable",
                "StartTime TIMESTAMP NOT NULL",
                "Type INTEGER NOT NULL",
                "ConnectionRef LONG",
                "Pause INTEGER",
                "ProfileRef LONG"));

        // SleepingComposite and CommentSleepingComposite mirror the Meal and CommentMeal pair for
        // sleep entries.
        db.execSQL(buildCreateTableSql("SleepingComposite",
                "Name VARCHAR(255)"
        ));

        db.execSQL(buildCreateTableSql("CommentSleepingComposite",
                "CompositeRef LONG NOT NULL",
                "CommentRef LONG NOT NULL"));

        db.execSQL(buildCreateTableSql("CommentSleeping",
                "Text VARCHAR(1000) NOT NULL",
                "Visibility INTEGER"));

        // Pumping
        db.execSQL(buildCreateTableSql("Pumping",
                "StartTime TIMESTAMP NOT NULL",
                "EndTime TIMESTAMP NOT NULL",
                "Amount DOUBLE NOT NULL",
                "Type INTEGER",
                "ConnectionRef LONG NOT NULL",
                "ProfileRef LONG"));

        db.execSQL(buildCreateTableSql("PumpingStartTimeTable",
                "StartTimeLeft TIMESTAMP",
                "StartTimeRight TIMESTAMP",
                "ProfileRef LONG",
                "ConnectionRef LONG NOT NULL"));

        // PumpingComposite and CommentPumpingComposite follow the same composite-and-link layout
        // as the sleeping tables.
        db.execSQL(buildCreateTableSql("PumpingComposite",
                "Name VARCHAR(255)"
        ));

        db.execSQL(buildCreateTableSql("CommentPumpingComposite",
                "CompositeRef LONG NOT NULL",
                "CommentRef LONG NOT NULL"));

        db.execSQL(buildCreateTableSql("CommentPumping",
                "Text VARCHAR(1000) NOT NULL",
                "Visibility INTEGER"));

        // Events
        db.execSQL(buildCreateTableSql("Event",
                "Time TIMESTAMP NOT NULL",
                "EventTypeRef LONG NOT NULL",
                "ProfileRef LONG",
                "Value DOUBLE"));

        db.execSQL(buildCreateTableSql("EventType",
                "Text VARCHAR(1000) NOT NULL",
                "IsVisible INTEGER",
                "Color INTEGER",
                "Position INTEGER",
                "ProfileRef LONG",
                "Type INTEGER"));

        db.execSQL(buildCreateTableSql("CommentEventConnection",
                "EventRef LONG NOT NULL",
                "CommentRef LONG NOT NULL"));

        db.execSQL(buildCreateTableSql("CommentEvent",
                "Text VARCHAR(1000) NOT NULL",
                "Visibility INTEGER"));

        // Todos
        db.execSQL(buildCreateTableSql("Todo",
                "Time TIMESTAMP NOT NULL",
                "Type INTEGER NOT NULL",
                "Info INTEGER NOT NULL",
                "AlarmEntryType INTEGER",
                "EventRef LONG",
                "ProfileRef LONG",
                "LastCheck TIMESTAMP NOT NULL"
        ));

        // Measurements
        db.execSQL(buildCreateTableSql("Measurement",
                "Time TIMESTAMP NOT NULL",
                "ProfileRef LONG",
                "WeightValue DOUBLE",
                "LengthValue DOUBLE",
                "HeadValue DOUBLE"
        ));

        db.execSQL(buildCreateTableSql("CommentMeasurementConnection",
                "MeasurementRef LONG NOT NULL",
                "CommentRef LONG NOT NULL"));

        db.execSQL(buildCreateTableSql("CommentMeasurement",
                "Text VARCHAR(1000) NOT NULL",
                "Visibility INTEGER"));

        // Synchronization
        db.execSQL(buildCreateTableSql("Sync",
                "SyncId VARCHAR(1000)",
                "SyncAccount VARCHAR(1000)"
        ));

        // Each SyncDirty row records one pending change for a sync UId, with an operation code in
        // Type, a timestamp and an ordering Counter.
        db.execSQL(buildCreateTableSql("SyncDirty",
                "Type INTEGER",
                "UId VARCHAR(1000) NOT NULL",
                "Date TIMESTAMP NOT NULL",
                "Counter INTEGER",
                "File VARCHAR(255)"
        ));

        // All three columns come in one string; the result is the same because the builder only
        // joins its arguments with commas.
        db.execSQL(buildCreateTableSql("SyncId",
                "UId VARCHAR(1000) NOT NULL, OId LONG NOT NULL, TableName VARCHAR(100)"));

        db.execSQL(buildCreateTableSql("SyncLog",
                "Date TIMESTAMP NOT NULL",
                "Text VARCHAR(3000) NOT NULL"));
    }
    
    /**
     * The version steps below run in the order written, not in version order: the second block
     * gated on version 7 runs after the version-8 block. Later steps first check whether a column
     * exists, so running them again leaves the schema unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Back up the database before upgrading
        if (newVersion > oldVersion) {
            // The copy is taken before any statement of the upgrade runs.
            backupToDefaultLocation();
            // Adds any tables the stored version did not have yet, at their current column layout.
            onCreate(db);
        }

        if (oldVersion < 7 && newVersion >= 7) {
            db.execSQL("ALTER TABLE StartTimeTable ADD COLUMN MealRef LONG");
            db.execSQL("ALTER TABLE StartTimeTable ADD COLUMN Pause LONG");
            db.execSQL("ALTER TABLE Nursing ADD COLUMN MealRef LONG");
            // Each Nursing row with a null or empty MealRef gets its own new food group, whose id
            // is written into that row.
            String query = "Select Id, MealRef FROM Nursing WHERE MealRef is null or MealRef=''";
            Cursor cursor = db.rawQuery(query, new String[]{});
            double cursorSize = cursor.getCount();
            double cursorCounter = 0;
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("Id"));
                long oid = FoodCompositeDatabase.getInstance().insertGroup(db, false);
                String update = "UPDATE Nursing SET MealRef = " + oid + " WHERE Id=" + id;
                db.execSQL(update);
                cursorCounter++;
            }
            cursor.close();

            // Feeding gets the same one-new-group-per-row treatment as Nursing.
            db.execSQL("ALTER TABLE Feeding ADD COLUMN MealRef INTEGER");
            String birthQuery = "Select Id, MealRef FROM Feeding WHERE MealRef is null or MealRef=''";
            Cursor cursorBirth = db.rawQuery(birthQuery, new String[]{});
            cursorSize = cursorBirth.getCount();
            cursorCounter = 0;
            while (cursorBirth.moveToNext()) {
                int id = cursorBirth.getInt(cursorBirth.getColumnIndex("Id"));
                long oid = FoodCompositeDatabase.getInstance().insertGroup(db, false);
                String update = "UPDATE Feeding SET MealRef = " + oid + " WHERE Id=" + id;
                db.execSQL(update);
                cursorCounter++;
            }
            cursorBirth.close();
        }

        if(oldVersion < 8 && newVersion >= 8) {
            db.execSQL("ALTER TABLE Info ADD COLUMN Position LONG DEFAULT 0");
            String query = "Select Id FROM Info";
            Cursor cursor = db.rawQuery(query, new String[]{});
            // Stays 0 only if no Info row exists even after the insert below.
            long profileId = 0;
            if (cursor.moveToNext()) {
                profileId = cursor.getLong(cursor.getColumnIndex("Id"));
            } else {
                cursor.close();
                // With no profile present, a profile with an empty name and the current time as
                // BirthDate is created so that existing entries have an owner.
                String insertProfile = "INSERT INTO Info (Name, BirthDate, Position) VALUES('', " + new Date().getTime() + ", 0)";
                db.execSQL(insertProfile);
                cursor = db.rawQuery(query, new String[]{});
                if (cursor.moveToNext()) {
                    profileId = cursor.getLong(cursor.getColumnIndex("Id"));
                }
            }
            cursor.close();

            // The profile id becomes the column default, so every existing row in these three
            // tables is assigned to that profile.
            db.execSQL("ALTER TABLE Nursing ADD COLUMN ProfileRef LONG DEFAULT " + profileId);
            db.execSQL("ALTER TABLE Feeding ADD COLUMN ProfileRef LONG DEFAULT " + profileId);
            db.execSQL("ALTER TABLE StartTimeTable ADD COLUMN ProfileRef LONG DEFAULT " + profileId);
        }

        if (oldVersion < 7 && newVersion >= 7) {
            String query2 = "Select Id FROM StartTimeTable";
            Cursor cursor2 = db.rawQuery(query2, new String[]{});
            // Reads only the first row, so at most one StartTimeTable row gets a new group and
            // Pause 0.
            if (cursor2.moveToNext()) {
                long tableId = cursor2.getLong(cursor2.getColumnIndex("Id"));
                long oid = FoodCompositeDatabase.getInstance().insertGroup(db, false);
                db.execSQL("UPDATE StartTimeTable SET MealRef = " + oid + ", Pause = 0 WHERE Id=" + tableId);
            }
            cursor2.close();
        }

        // Every existing profile receives its own set of the four default event types.
        if (oldVersion < 12 && newVersion >= 12) {
            String eventTypeQuery = "Select Id FROM Info";
            Cursor eventTypeCursor = db.rawQuery(eventTypeQuery, new String[]{});
            while (eventTypeCursor.moveToNext()) {
                long profileId = eventTypeCursor.getLong(eventTypeCursor.getColumnIndex("Id"));
                insertDefaultEventTypes(db, profileId);
            }
            eventTypeCursor.close();
        }

        if (oldVersion < 14 && newVersion >= 14) {
            db.execSQL("ALTER TABLE Info ADD COLUMN Gender INTEGER");
            // Amounts are converted only when SqlDatabase reports the oz pumping unit.
            boolean isOzUnit = SqlDatabase.isOzPumpingUnit(db);
            if (isOzUnit) {
                String query = "Select Id, Amount from Pumping";
                Cursor cursor = db.rawQuery(query, new String[]{});
                List<Long> pumpingIds = new ArrayList<>();
                List<Double> amounts = new ArrayList<>();
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    // Example: a stored amount of 4.0 becomes 4.0 × 28.4130742 ≈ 113.65.
                    double amount = cursor.getDouble(1) * 28.4130742;
                    pumpingIds.add(id);
                    amounts.add(amount);

                    // Writes the converted values in batches of 99 while the cursor is still open;
                    // example: 250 rows give batches of 99, 99 and a final 52.
                    if (pumpingIds.size() == 99) {
                        updatePumpingAmounts(db, pumpingIds, amounts);
                        pumpingIds = new ArrayList<>();
                        amounts = new ArrayList<>();
                    }
                }
                cursor.close();
                // Writes the remaining rows; an empty remainder executes no update.
                updatePumpingAmounts(db, pumpingIds, amounts);
            }
        }

        if (oldVersion < 15 && newVersion >= 15) {
            db.execSQL("ALTER TABLE Feeding ADD COLUMN EndTime TIMESTAMP");
            db.execSQL("ALTER TABLE StartTimeTable ADD COLUMN Unit Text VARCHAR(255)");
            db.execSQL("ALTER TABLE StartTimeTable ADD COLUMN Item Text VARCHAR(255)");
            db.execSQL("ALTER TABLE StartTimeTable ADD COLUMN Amount DOUBLE");
            db.execSQL("ALTER TABLE Info ADD COLUMN Bitmap BLOB");
        }

        if (oldVersion < 16 && newVersion >= 16) {
            db.execSQL("ALTER TABLE Todo ADD COLUMN AlarmEntryType INTEGER");
            db.execSQL("ALTER TABLE Todo ADD COLUMN ProfileRef LONG");
        }

        // Only a stored version of exactly 17 or 18 takes this step.
        if (oldVersion == 17 || oldVersion == 18) {
            // Check if sync dirty table has column "Counter". Otherwise, add it
            String query = "Select * FROM SyncDirty LIMIT 0";
            // A LIMIT 0 query returns no rows but still reports the table's column names, so
            // getColumnIndex returns -1 when the column is missing.
            Cursor cursor = db.rawQuery(query, new String[]{});
            if (cursor.getColumnIndex("Counter") == -1) {
                db.execSQL("ALTER TABLE SyncDirty ADD COLUMN Counter INTEGER");
            }
            cursor.close();
        }

        // Reads the SyncEnabled setting; a missing row leaves sync off, and any case of "true"
        // turns it on.
        if (oldVersion <= 19) {
            // Assign everything with -1 references, add sync entry if sync is enabled
            String query = "Select Value FROM Config WHERE Key = 'SyncEnabled'";
            Cursor cursor = db.rawQuery(query, new String[]{});
            boolean isSyncEnabled = false;
            if (cursor.moveToNext()) {
                isSyncEnabled = cursor.getString(cursor.getColumnIndex("Value")).toLowerCase().equals("true");
            }
            cursor.close();
            // Rows whose reference column holds -1 get a new composite group, one per row.
            assignMissingReferences(db, "Nursing", "MealRef", FoodCompositeDatabase.getInstance(), isSyncEnabled);
            assignMissingReferences(db, "Sleeping", "ConnectionRef", SleepingCompositeDatabase.getInstance(), isSyncEnabled);
        }

        if (oldVersion <= 20) {
            // Looks up the table in sqlite_master so the column check only runs when SyncDirty
            // exists.
            String checkTableExists = "select DISTINCT tbl_name from sqlite_master where tbl_name = 'SyncDirty'";
            Cursor checkTableCursor = db.rawQuery(checkTableExists, null);
            if (checkTableCursor != null && checkTableCursor.getCount() > 0) {
                // Add file column for files
                String query = "Select * FROM SyncDirty LIMIT 0";
                Cursor cursor = db.rawQuery(query, new String[]{});
                if (cursor.getColumnIndex("File") == -1) {
                    db.execSQL("ALTER TABLE SyncDirty ADD COLUMN File VARCHAR(255)");
                }
                cursor.close();
            }
            checkTableCursor.close();
        }

        // Each column below is added only if absent, so this block can run again without failing.
        if (oldVersion <= 21) {
            // Add entry type to feeding
            String query = "Select * FROM Feeding LIMIT 0";
            Cursor cursor = db.rawQuery(query, new String[]{});
            if (cursor.getColumnIndex("EntryType") == -1) {
                db.execSQL("ALTER TABLE Feeding ADD COLUMN EntryType LONG");
            }
            cursor.close();

            query = "Select * FROM Unit LIMIT 0";
            cursor = db.rawQuery(query, new String[]{});
            if (cursor.getColumnIndex("Visibility") == -1) {
                // VISIBILITY_DEFAULT is read when the statement is built and fixed as the column
                // default for all existing rows.
                db.execSQL("ALTER TABLE Unit ADD COLUMN Visibility INTEGER DEFAULT " + NursingDefaults.VISIBILITY_DEFAULT);
            }
            cursor.close();

            query = "Select * FROM Item LIMIT 0";
            cursor = db.rawQuery(query, new String[]{});
            if (cursor.getColumnIndex("Visibility") == -1) {
                db.execSQL("ALTER TABLE Item ADD COLUMN Visibility INTEGER DEFAULT " + NursingDefaults.VISIBILITY_DEFAULT);
            }
            cursor.close();

            query = "Select * FROM Comment LIMIT 0";
            cursor = db.rawQuery(query, new String[]{});
            if (cursor.getColumnIndex("Visibility") == -1) {
                db.execSQL("ALTER TABLE Comment ADD COLUMN Visibility INTEGER DEFAULT " + NursingDefaults.VISIBILITY_DEFAULT);
            }
            cursor.close();

            query = "Select * FROM CommentSleeping LIMIT 0";
            cursor = db.rawQuery(query, new String[]{});
            if (cursor.getColumnIndex("Visibility") == -1) {
                db.execSQL("ALTER TABLE CommentSleeping ADD COLUMN Visibility INTEGER DEFAULT " + NursingDefaults.VISIBILITY_DEFAULT);
            }
            cursor.close();

            query = "Select * FROM CommentPumping LIMIT 0";
            cursor = db.rawQuery(query, new String[]{});
            if (cursor.getColumnIndex("Visibility") == -1) {
                db.execSQL("ALTER TABLE CommentPumping ADD COLUMN Visibility INTEGER DEFAULT " + NursingDefaults.VISIBILITY_DEFAULT);
            }
            cursor.close();

            query = "Select * FROM CommentEvent LIMIT 0";
            cursor = db.rawQuery(query, new String[]{});
            if (cursor.getColumnIndex("Visibility") == -1) {
                db.execSQL("ALTER TABLE CommentEvent ADD COLUMN Visibility INTEGER DEFAULT " + NursingDefaults.VISIBILITY_DEFAULT);
            }
            cursor.close();

            query = "Select * FROM CommentMeasurement LIMIT 0";
            cursor = db.rawQuery(query, new String[]{});
            if (cursor.getColumnIndex("Visibility") == -1) {
                db.execSQL("ALTER TABLE CommentMeasurement ADD COLUMN Visibility INTEGER DEFAULT " + NursingDefaults.VISIBILITY_DEFAULT);
            }
            cursor.close();
        }
    }

    /**
     * For each row whose column equals -1, creates a group through the given CompositeDatabase,
     * writes its id into the row and, with sync on, queues two SyncDirty entries: ADD for the new
     * group and EDIT for the updated row. Both entries of one row share the same Counter; example:
     * two rows give counters 0, 0, 1, 1.
     */
    private void assignMissingReferences(SQLiteDatabase db, String tableName, String columnName, CompositeDatabase database, Boolean isSyncEnabled) {
        String query = "Select Id FROM " + tableName + " WHERE " + columnName + " = -1";
        Cursor cursor = db.rawQuery(query, new String[]{});
        int subIndex = 0;
        while (cursor.moveToNext()) {
            long id = cursor.getLong(cursor.getColumnIndex("Id"));
            long oid = database.insertGroup(db, false);
            db.execSQL("UPDATE " + tableName + " SET " + columnName + "=" + oid + " WHERE Id=" + id);
            if (isSyncEnabled) {
                // The new group always gets a fresh sync id, registered under the composite's main
                // table name.
                String uid = createSyncId(db, oid, database.mainTableName);

                // Ref Dirty
                ContentValues refValues = new ContentValues();
                refValues.put("UId", uid);
                refValues.put("Type", SyncOperation.ADD.getValue());
                refValues.put("Date", new Date().getTime());
                refValues.put("Counter", subIndex);
                db.insert("SyncDirty", null, refValues);

                // Reuses the row's existing sync id when SyncId already maps this Id and table;
                // otherwise a new one is registered.
                query = "SELECT UId FROM SyncId WHERE OId = " + id + " AND TableName = '" + tableName + "'";
                Cursor nursingSyncCursor = db.rawQuery(query, new String[]{});
                if (nursingSyncCursor.moveToNext()) {
                    uid = nursingSyncCursor.getString(nursingSyncCursor.getColumnIndex("UId"));
                } else {
                    uid = createSyncId(db, id, tableName);
                }
                nursingSyncCursor.close();

                // Nursing Dirty
                ContentValues nursingNewValues = new ContentValues();
                nursingNewValues.put("UId", uid);
                nursingNewValues.put("Type", SyncOperation.EDIT.getValue());
                nursingNewValues.put("Date", new Date().getTime());
                nursingNewValues.put("Counter", subIndex);

                db.insert("SyncDirty", null, nursingNewValues);
                subIndex++;
            }
        }
        cursor.close();
    }

    /**
     * Generates a new sync UId, records its mapping to the local row id and table in SyncId, and
     * returns it.
     */
    private String createSyncId(SQLiteDatabase db, long oid, String tablename) {
        String newSyncId = SyncIdGenerator.nextSyncId();
        ContentValues values = new ContentValues();
        values.put("UId", newSyncId);
        values.put("OId", oid);
        values.put("TableName", tablename);
        db.insert("SyncId", null, values);
        return newSyncId;
    }

    /**
     * Prepends an auto-increment Id column and joins the given column definitions with commas;
     * example: ("Meal", "Name VARCHAR(255)") gives "CREATE TABLE IF NOT EXISTS Meal (Id INTEGER
     * PRIMARY KEY ASC AUTOINCREMENT, Name VARCHAR(255))".
     */
    private String buildCreateTableSql(String tableName, String... params) {
        StringBuffer sb = new StringBuffer();
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append(tableName);
        // With no column definitions the statement ends after the table name; every call in
        // onCreate passes at least one column.
        if (params.length == 0) {
            return sb.toString();
        } else {
            sb.append(" (");
            sb.append("Id INTEGER PRIMARY KEY ASC AUTOINCREMENT, ");
            for (int i = 0; i < params.length; i++) {
                String param = params[i];
                sb.append(param);
                // Keeps the separator off the last column so the list closes with ")" directly.
                if (i != params.length - 1) {
                    sb.append(", ");
                }
            }
            sb.append(")");
        }
        return sb.toString();
    }

    /**
     * Both lists must be the same length and aligned by index: amounts.get(i) is written to the
     * row with pumpingIds.get(i). A single compiled statement is rebound and executed for each
     * pair.
     */
    private void updatePumpingAmounts(SQLiteDatabase db, List<Long> pumpingIds, List<Double> amounts) {
        SQLiteStatement pumpingStatement = db.compileStatement("UPDATE Pumping SET Amount=? WHERE Id=?");

        for (int i = 0; i < pumpingIds.size(); i++) {
            pumpingStatement.bindDouble(1, amounts.get(i));
            pumpingStatement.bindLong(2, pumpingIds.get(i));
            pumpingStatement.execute();
        }
        pumpingStatement.close();
    }

    /**
     * Inserts four visible event types for the profile at positions 0 to 3; the first has type 1
     * and the others type 0. Names and colours come from the app resources at insert time, so the
     * stored text follows the locale active then.
     */
    public void insertDefaultEventTypes(SQLiteDatabase db, long currentProfileRef) {
        Resources resources = MyApplication.getAppContext().getResources();
        insertEventType(db, 0, resources.getString(R.string.event_fever), resources.getColor(R.color.Color_Wheel_Color_0), currentProfileRef, 1);
        insertEventType(db, 1, resources.getString(R.string.event_bath), resources.getColor(R.color.Color_Wheel_Color_3), currentProfileRef, 0);
        insertEventType(db, 2, resources.getString(R.string.event_diaper_wet), resources.getColor(R.color.Color_Wheel_Color_8), currentProfileRef, 0);
        insertEventType(db, 3, resources.getString(R.string.event_diaper_dirty), resources.getColor(R.color.Color_Wheel_Color_9), currentProfileRef, 0);
    }

    private void insertEventType(SQLiteDatabase db, int position, String eventName, int color, long profileRef, int type) {
        ContentValues contentValuesEvent = new ContentValues();
        contentValuesEvent.put("Text", eventName);
        contentValuesEvent.put("IsVisible", 1);
        contentValuesEvent.put("Color", color);
        contentValuesEvent.put("Position", position);
        contentValuesEvent.put("ProfileRef", profileRef);
        contentValuesEvent.put("Type", type);
        db.insert("EventType", null, contentValuesEvent);
    }

    /**
     * Resolves the backup directory through FileHelper, then follows the same path as
     * backupToDirectory.
     */
    public void backupToDefaultLocation() {
        backupToDirectory(FileHelper.getBackupDirectory());
    }

    public void backupToDirectory(File targetDirectory) {
        // A null directory, or one that cannot be created, is reported and stops the backup
        // without copying.
        if (!ensureDirectory(targetDirectory)) {
            AppLogger.reportError("Database", "Cannot create dump directory: " + (targetDirectory != null ? targetDirectory.getAbsoluteFile() : "null"));
            return;
        }

        // Each backup gets a name from the current time, so repeated backups do not share a file
        // name unless their stamps match.
        String backupFile = "Nursing_" + DateHelper.getInstance().formatFileStamp(new Date());
        backupToPath(targetDirectory.getAbsolutePath() + File.separator + backupFile);
    }

    public void backupToPath(String path) {
        // Copies the on-disk file of the database named Nursing as it is, without going through
        // SQLite.
        File dbFile = MyApplication.getAppContext().getDatabasePath("Nursing");
        if (!dbFile.exists()) {
            AppLogger.sendVersionedEvent("ERROR: Database directory is not existing: " + dbFile.getAbsolutePath());
            return;
        }
        File backup = new File(path);
        try {
            // A failed copy is logged and the method returns without the existence check below.
            FileHelper.copyFile(dbFile, backup);
        } catch (IOException e) {
            AppLogger.logWarningAndStore("ERROR: Cannot copy database file to " + backup);
            return;
        }

        if (!backup.exists()) {
            AppLogger.sendVersionedEvent("ERROR: Copied database file not existing " + backup);
            return;
        }
    }

    // Ensure dump directory is created
    public boolean ensureDirectory(File targetDirectory) {
        if (targetDirectory == null)
            return false;

        if (targetDirectory.exists())
            return true;

        // mkdir creates only the last directory level, so a missing parent leaves the directory
        // absent and the method returns false.
        targetDirectory.mkdir();

        if (targetDirectory.exists())
            return true;

        return false;
    }

}
