/*
 * Shares the current sync file with another account. It grants the given mail address access to
 * the file named by the stored SyncResourceId, then sends an invitation. The outcome goes to
 * activity.onSyncResult from the worker thread.
 */
package fensano.application.nursing.sync.rest;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;

import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.navigation.options.Settings2;
import fensano.application.nursing.sync.SyncHelper;
import fensano.library.utilities.common.AppLogger;
import fensano.library.utilities.common.LogLevel;

import java.io.IOException;
import java.util.List;

public class ShareTask extends SyncTask {
    private String mail = "";

    public ShareTask(String mail, GoogleAccountCredential credential, SyncBaseActivity activity) {
        super(credential, activity);
        this.mail = mail;
    }

    @Override
    protected List<String> doInBackground(Void... params) {
        SyncStatus result = SyncStatus.Error;
        String resourceId = Settings2.getInstance().getString("SyncResourceId");
        // Without a stored resource id nothing is shared and Error is reported.
        if (resourceId != null && !resourceId.isEmpty()) {
            try {
                // Access is granted before the invitation, so a failure in either lands in the
                // catch with the result still Error.
                SyncHelper.grantDriveAccess(drive, mail, resourceId);
                SyncHelper.sendSyncInvitation(activity, mail, resourceId);
                result = SyncStatus.SuccessUnchanged;
                AppLogger.reportErrorAndStore("Sync", "ShareTaskCompleted: " + result);
            } catch (IOException e) {
                AppLogger.reportException("ShareTask", "IOException", e);
                AppLogger.logWithLevel("ShareTask: IOException: " + e, LogLevel.HIGH);
                SyncHelper.showSyncError(activity, SyncStatus.ErrorInit, ActivityRequestCode.Finish);
            }
        }
        activity.onSyncResult(result);
        return null;
    }
}
