/*
 * Writes the pending sync entries to a caller-supplied Writer and moves a progress dialog through
 * the export. write first empties the SyncDirty table. It then lets SyncDatabase collect each
 * synced table across progress 10 to 50, and passes the entries from getDirtyWithoutFile to
 * writeEntries across 50 to 90. writeEntries puts a version line first, then one built line per
 * entry. Only after all rows are written does it link the entries to this writer's resource id.
 * The Writer is never closed here.
 */
package fensano.application.nursing.sync.export;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.data.EntryRouter;
import fensano.application.nursing.database.SqlDatabase;
import fensano.application.nursing.database.SyncDatabase;
import fensano.application.nursing.model.PendingEntry;
import fensano.application.nursing.sync.rest.SyncProgressbarDialog;
import fensano.library.utilities.common.AppLogger;
import fensano.library.utilities.common.LogLevel;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

public class SyncWriter {
    /**
     * Resource id passed to assignDirtyToFile once every row has been written.
     */
    private final String resourceId;
    private final Writer writer;
    private SqlDatabase dataStore = DatabaseRegistry.getInstance().getSqlDatabase();
    private EntryRouter database = DatabaseRegistry.getInstance().getEntryRouter();
    private SyncDatabase syncState = SyncDatabase.getInstance();

    public SyncWriter(String resourceId, Writer writer) {
        this.resourceId = resourceId;
        this.writer = writer;
    }

    /**
     * Returns true only when there were entries and every write succeeded; a null dialog skips all
     * progress output.
     */
    public boolean write(SyncProgressbarDialog progressDialog) {
        dataStore.clearTable("SyncDirty");
        if (progressDialog != null) progressDialog.showMessageResId(R.string.label_init_sync_collect);
        collectItems(progressDialog, syncState.getSyncedTables(), 10, 40);
        boolean dirtyWritten = writeEntries(progressDialog, syncState.getDirtyWithoutFile(), 50, 40);
        if (progressDialog != null) progressDialog.showMessageResId(R.string.label_init_sync_write_file);
        return dirtyWritten;
    }

    private void collectItems(SyncProgressbarDialog progressDialog, List<String> tables, int minProgress, int progressWidth) {
        double currentProgress = minProgress;
        // Each table gets an equal slice: 40 points over 4 tables is 10 per table, so the slices
        // start at 10, 20, 30 and 40. With an empty list the loop never runs, so the step from
        // dividing by zero is never used.
        double maxSteps = ((double) progressWidth / tables.size());
        for (String tableName : tables) {

            syncState.collectInitialSync(progressDialog, tableName, currentProgress, maxSteps);
            currentProgress += maxSteps;
        }
    }

    public boolean writeEntries(SyncProgressbarDialog progressDialog, List<PendingEntry> pendingItems, int minProgress, int progressWidth) {
        // An empty list writes nothing, not even the version line, and returns false.
        if (pendingItems.size() == 0) return false;

        double currentProgress = minProgress;
        // progress advances once per 50 written lines
        double maxSteps = 50d *progressWidth / pendingItems.size();
        if (progressDialog != null) progressDialog.showMessageResId(R.string.label_init_sync_write_file);
        try {

            // items starts at 1 to count the version line, so the first update fires after 49
            // entry rows and then every 50. With 1000 entries and width 40, each update adds
            // 50*40/1000 = 2 points.
            int items = 1;
            int count = pendingItems.size();
            String initialRow = syncState.getVersion() + "\n";
            writer.write(initialRow);
            AppLogger.logWithLevel("Write version line: " + initialRow, LogLevel.LOW);

            for (PendingEntry pendingItem : pendingItems) {
                String row = syncState.buildSyncLine(pendingItem);
                // Entries for which buildSyncLine returns null are neither written nor counted,
                // but they are still passed to assignDirtyToFile below.
                if (row != null) {
                    AppLogger.logWithLevel("write line: " + row, LogLevel.LOW);
                    writer.write(row);
                    items++;

                    if (progressDialog != null && (items % 50) == 0) {
                        progressDialog.showMessage(MyApplication.getAppContext().getString(R.string.label_init_sync_write_file) + " - " + items + " / " + count);
                        currentProgress += maxSteps;
                        progressDialog.updateProgress((int) currentProgress);
                    }
                }
            }

            // Reached only after every row was written; an IOException jumps to the catch, so the
            // assignment is skipped and false is returned.
            syncState.assignDirtyToFile(pendingItems, resourceId);
            return true;
        } catch (IOException e) {
            AppLogger.logWithLevel("SyncWriter - can't write data to sync file: " + e.getMessage(), LogLevel.HIGH);

            return false;
        }

    }
}
