/*
 * Connects this device to an existing sync file: it wipes local sync state, downloads through
 * SyncHelper.syncFiles and rebuilds the active profile. It runs on the AsyncTask worker thread and
 * reports only through activity.onSyncResult; the List result is always null. The progress dialog
 * starts as its own activity and sets itself on the task from its onCreate. Because of that,
 * progressDialog may still be null anywhere here, and every use is guarded. The background writer
 * thread is stopped at the start and restarted only on the normal path at the end.
 */
package fensano.application.nursing.sync.rest;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;

import fensano.application.nursing.Navigator;
import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.database.SqlDatabase;
import fensano.application.nursing.database.SyncDatabase;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.EntryListener;
import fensano.application.nursing.model.EntryRecord;
import fensano.application.nursing.navigation.options.Settings2;
import fensano.application.nursing.sync.SyncHelper;
import fensano.application.nursing.widget.WidgetManager;
import fensano.library.utilities.common.AppLogger;
import fensano.library.utilities.common.LogLevel;

import java.util.List;

public class ConnectTask extends SyncTask {
    private SqlDatabase dataManager = DatabaseRegistry.getInstance().getSqlDatabase();
    private SyncDatabase syncState = SyncDatabase.getInstance();

    public ConnectTask(GoogleAccountCredential credential, SyncBaseActivity activity) {
        super(credential, activity);
    }

    @Override
    protected List<String> doInBackground(Void... params) {
        return connect(params);
    }

    protected List<String> connect(Void... params) {

        SyncProgressbarDialog.start(activity, this, ActivityRequestCode.Undefined);
        if (progressDialog != null) {
            progressDialog.showMessageResId(R.string.label_connect_sync);
            progressDialog.updateProgress(2);
        }
        SyncWriterThread.stop(false, "SyncConnectTask: doInBackground");

        Navigator.getInstance().setBusy(true);

        AppLogger.logWithLevel("clear all data", LogLevel.HIGH);
        // Marks entries of these five categories as not synced and removes all profiles before the
        // download.
        DatabaseRegistry.getInstance().getEntryRouter().setSynced(new Category[]{Category.Food, Category.Sleeping, Category.Pumping, Category.Event, Category.Measurement}, false);
        DatabaseRegistry.getInstance().getSqlDatabase().clearProfiles();

        // Resets the stored last sync date to -1 before files are synced.
        Settings2.getInstance().setLong("SyncLastDate", -1L, false);
        SyncStatus state = SyncStatus.Error;
        try {
            state = SyncHelper.syncFiles(drive, credential, progressDialog);
        } catch (UserRecoverableAuthIOException e) {
            AppLogger.logWarningAndStore("===============> UserRecoverableException: " + e);
            if (progressDialog != null) progressDialog.updateProgress(100);
            activity.startActivityForRequest(e.getIntent(), ActivityRequestCode.UserRecoveryException);

            Navigator.getInstance().setBusy(false);
            return null;
        }
        // Sync is enabled whatever state syncFiles returned; SyncConnectActivity.onSyncResult
        // turns it off again when the state is not a success.
        SyncDatabase.getInstance().setSyncEnabled(true, "Sync Connect Successfull.");

        SqlDatabase dataManager = DatabaseRegistry.getInstance().getSqlDatabase();
        // Takes the first profile, creating one if none is left after clearProfiles, and makes it
        // active before observers and widgets refresh.
        EntryRecord profile = dataManager.getOrCreateFirstProfile(false);
        Navigator.getInstance().setActiveProfile(profile.getId());
        Navigator.getInstance().setBusy(false);
        dataManager.notifyObservers(EntryListener.Change.ProfileUpdated);

        WidgetManager.getInstance().buildGuiUpdate(true, true, "postExecuteSync");

        SyncWriterThread.start("SyncConnectTask: doInBackground");

        activity.onSyncResult(state);
        return null;
    }

}
