/*
 * Shares one writable SQLite connection from NursingDatabaseHelper among callers by counting them,
 * so every openDatabase call must be paired with closeDatabase. When the count drops to zero the
 * connection usually stays open; it is closed only after more than 1000 such drops, and the next
 * open fetches it again. The backup methods follow the same pairing around the helper's file copy.
 */
package fensano.application.nursing.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import fensano.library.utilities.common.AppLogger;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/**@brief Handler for SQLite database operations */
public class DatabaseManager {

    private SQLiteDatabase database;
    private NursingDatabaseHelper helper;
    /**
     * Counts drops of the user count to zero; reset to 0 each time the connection is really
     * closed.
     */
    private long closeCount = 0;
    /**
     * Counts closes that left other users active; reset on every drop to zero.
     */
    private long nestedOpenCount = 0;
    private boolean overflowWarned = false;

    /**
     * Number of callers currently holding the connection.
     */
    private AtomicInteger activeUsers = new AtomicInteger();

    public DatabaseManager() {
        helper = new NursingDatabaseHelper();
    }

    public synchronized SQLiteDatabase openDatabase() {
        // Only the first holder fetches the connection; later holders get the same object.
        if (activeUsers.incrementAndGet() == 1) {
            database = helper.getWritableDatabase();
        }
        return database;
    }

    public synchronized void closeDatabase() {
        // Example: the 1001st drop to zero makes closeCount 1001 > 1000, so the connection is
        // closed and closeCount restarts at 0.
        if (activeUsers.decrementAndGet() == 0) {
            closeCount++;
            nestedOpenCount = 0;
            if (closeCount > 1000) {
                Log.e("Nursing", "closeDatabase");
                database.close();
                closeCount = 0;
            }
        } else {
            nestedOpenCount++;
        }
        // Reports at most once per manager instance.
        if (!overflowWarned && nestedOpenCount > 50000000) {
            overflowWarned = true;
            AppLogger.reportErrorAndStore("DATABASE_ERROR", "OPEN COUNT > 50000000: " + nestedOpenCount);
        }
    }

    public void backupToDefaultLocation() {
        // Holds a counted reference and opens a transaction on it for the duration of the helper's
        // copy.
        SQLiteDatabase db = openDatabase();
        db.beginTransaction();
        helper.backupToDefaultLocation();
        db.endTransaction();
        closeDatabase();
    }

    public void backupToDirectory(File directory) {
        SQLiteDatabase db = openDatabase();
        db.beginTransaction();
        helper.backupToDirectory(directory);
        db.endTransaction();
        closeDatabase();
    }

    public void backupToPath(String path) {
        SQLiteDatabase db = openDatabase();
        db.beginTransaction();
        helper.backupToPath(path);
        db.endTransaction();
        closeDatabase();
    }

    public boolean ensureDirectory(File directory) {
        return helper.ensureDirectory(directory);
    }

    public void insertDefaultEventTypes(SQLiteDatabase db, long currentProfileRef) {
        helper.insertDefaultEventTypes(db, currentProfileRef);
    }

}
