/*
 * Sets up Drive sync once, running as a background task. It creates the sync folder, stores its id
 * as SyncResourceId, grants access to the share email, writes the whole database into a new sync
 * file, uploads it into the folder, and sends the invitation mail. Sync is enabled and SyncMaster
 * is set to true only after every one of these steps succeeds; then the activity is finished. Auth
 * failures start the authorization request, and any other failure shows ErrorInit. Each exit path
 * sets the progress to 100.
 */
package fensano.application.nursing.sync.rest;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.model.File;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.database.SyncDatabase;
import fensano.application.nursing.navigation.options.Settings2;
import fensano.application.nursing.sync.SyncHelper;
import fensano.application.nursing.sync.SyncNameFactory;
import fensano.application.nursing.sync.export.SyncWriter;
import fensano.library.utilities.common.AppLogger;
import fensano.library.utilities.common.FileHelper;
import fensano.library.utilities.common.LogLevel;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.List;

/**
 * Initializes the synchronization: creates the sync folder on Google drive,
 * shares it, uploads the complete database and sends the invitation mail
 */
public class SyncInitTask extends SyncTask {
    /**
     * Trimmed in the constructor, so a null value throws there.
     */
    private final String shareEmail;

    public SyncInitTask(GoogleAccountCredential credential, SyncBaseActivity activity, String shareEmail) {
        super(credential, activity);
        this.shareEmail = shareEmail.trim();
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected List<String> doInBackground(Void... params) {
        AppLogger.logWithLevel("Sync init task started", LogLevel.HIGH);
        // The dialog is started before any work. Every later use of progressDialog checks for
        // null.
        SyncProgressbarDialog.start(activity, this, ActivityRequestCode.Undefined);

        if (progressDialog != null){
            progressDialog.showMessageResId(R.string.label_init_sync_share);
            progressDialog.updateProgress(2);
        }

        try {
            // Create folder

            com.google.api.services.drive.model.File fileMetadata = new File();
            fileMetadata.setName("App_Nursing_Sync");
            fileMetadata.setMimeType("application/vnd.google-apps.folder");

            // setFields("id") limits the response to the new folder's id, which is all that later
            // steps use.
            com.google.api.services.drive.model.File googleFolderId = drive.files().create(fileMetadata)
                    .setFields("id")
                    .execute();

            // Without an id the task shows ErrorGeneral and returns, leaving sync disabled.
            if (googleFolderId == null || googleFolderId.getId() == null) {
                AppLogger.logWithSimpleName(this, "Cannot create sync folder");
                AppLogger.logWithLevel("Cannot create sync folder", LogLevel.HIGH);
                SyncHelper.showSyncError(activity, SyncStatus.ErrorGeneral, ActivityRequestCode.Finish);
                if (progressDialog != null) {
                    progressDialog.updateProgress(100);
                }
                return null;
            }

            if (progressDialog != null) {
                progressDialog.updateProgress(5);
            }

            // The id is saved before sharing and upload. If a later step fails, the setting
            // remains but sync is not enabled.
            String resourceString = googleFolderId.getId();

            // save in db
            Settings2.getInstance().setString("SyncResourceId", resourceString, false);

            // grant access to drive
            SyncHelper.grantDriveAccess(drive, shareEmail, resourceString);

            AppLogger.logWithLevel("Sharing done.", LogLevel.HIGH);
            if (progressDialog != null) {
                progressDialog.updateProgress(8);
            }

            String fileName = SyncNameFactory.generateSyncName();
            java.io.File db_file = new java.io.File(FileHelper.getDatabaseSyncDirectory().getAbsolutePath(), fileName);
            db_file.createNewFile();
            BufferedWriter stream = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(db_file)));
            // The finally block closes and flushes the stream before the upload reads the file
            // from disk, even if writing throws.
            try {
            // write complete sync database to drive
            SyncWriter writer = new SyncWriter(fileName, stream);
            if (progressDialog != null) {
                progressDialog.updateProgress(10);
            }

            writer.write(progressDialog);
            } finally {
                stream.close();
            }

            // create multipart file instance and pass in local file
            FileContent mediaContent = new FileContent("text/plain", db_file);

            // upload file (metadata first)
            com.google.api.services.drive.model.File fileMetaData = new com.google.api.services.drive.model.File();
            fileMetaData.setName(fileName);
            fileMetaData.setMimeType("text/plain");
            // The new folder is the upload's parent, so the full database file lands in the shared
            // folder.
            fileMetaData.setParents(Arrays.asList(googleFolderId.getId()));

            com.google.api.services.drive.model.File uploadedFile = drive.files().create(fileMetaData, mediaContent)
                    .execute();
            AppLogger.logMessage("file was written -> finish: " + uploadedFile);
            AppLogger.logWithLevel("Data written.", LogLevel.HIGH);
            if (progressDialog != null) {
                progressDialog.updateProgress(95);
            }

            // Send mail with share list
            SyncHelper.sendSyncInvitation(activity, shareEmail, resourceString);
            AppLogger.logWithLevel("Mail sent.", LogLevel.HIGH);
        } catch (UserRecoverableAuthIOException e) {
            if (progressDialog != null) {
                progressDialog.updateProgress(100);
            }

            activity.startActivityForRequest(e.getIntent(), ActivityRequestCode.RequestAuthorization);
            return null;
        } catch (Exception e) {
            if (progressDialog != null) {
                progressDialog.updateProgress(100);
            }

            AppLogger.reportException("SyncInitTask", "Exception", e);
            e.printStackTrace();
            SyncHelper.showSyncError(activity, SyncStatus.ErrorInit, ActivityRequestCode.Finish);
            return null;
        }

        // Reached only when all steps, including the invitation mail, have finished without an
        // exception.
        SyncDatabase.getInstance().setSyncEnabled(true, "SyncInitTask was successfull");

        DatabaseRegistry.getInstance().getSqlDatabase().setConfig("SyncMaster", "true");
        if (progressDialog != null) {
            progressDialog.updateProgress(100);
        }
        // The activity is finished from doInBackground because onPostExecute does nothing.
        activity.finish();
        return null;
    }

    @Override
    protected void onPostExecute(List<String> result) {
        // Not used in this context
    }

    @Override
    protected void onCancelled() {

    }
}
