/*
 * Runs one synchronization pass against Google Drive. performSync flushes logs, checks that sync
 * is enabled and the device is online, and builds the Drive client from the stored account name on
 * first use. It then calls SyncHelper.syncFiles. On success it cleans up dirty files in the stored
 * sync folder, writes pending entries that have no file into a new sync file, uploads that file
 * into the folder, and posts a ProfileUpdated notification to the main thread when the status says
 * something changed. Both public methods are synchronized, so calls on one instance never touch
 * the shared credential, drive and initialized fields at the same time.
 */
package fensano.application.nursing.sync.rest;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.database.SyncDatabase;
import fensano.application.nursing.model.EntryListener;
import fensano.application.nursing.model.PendingEntry;
import fensano.application.nursing.navigation.options.Settings2;
import fensano.application.nursing.sync.SyncHelper;
import fensano.application.nursing.sync.SyncNameFactory;
import fensano.application.nursing.sync.export.SyncWriter;
import fensano.library.utilities.common.AppLogger;
import fensano.library.utilities.common.FileHelper;
import fensano.library.utilities.common.LogLevel;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.List;

/**
 * Own Helper class for sync
 * Handles single Sync Task, called by SyncWriterThread
 * Initialized a Google Drive Session by credentials and
 * calls the sync.
 */

public class DriveSyncHandler {
  /**
   * Set only when initialize() has built both credential and drive. Until then every pass retries
   * initialization, so a missing account or permission fails each pass instead of being
   * remembered.
   */
  private boolean initialized = false;
  private Context context = MyApplication.getAppContext();
  /**
   * The full Drive scope is requested for the OAuth2 credential built in initialize().
   */
  private final static String[] SCOPES = {DriveScopes.DRIVE};
  private GoogleAccountCredential credential = null;
  private Drive drive = null;

  /**
   * Runs the same pre checks and a single syncFiles call as performSync, but with no cleanup or
   * upload afterwards. Failed checks are logged, reported and end the call with no result. An auth
   * exception from syncFiles is passed on to the caller.
   */
  public synchronized void connectToDrive() throws UserRecoverableAuthIOException {
    // pre checks

    if (!SyncDatabase.getInstance().isSyncEnabled()) {
      AppLogger.logWithLevel("SyncHandlerconnectToDrive: sync not enabled", LogLevel.HIGH);
      AppLogger.reportError("SyncHandlerConnectToDrive","sync not enabled");
      return;
    }

    if (!isOnline()) {
      AppLogger.logWithLevel("SyncHandlerconnectToDrive: device offline", LogLevel.HIGH);
      AppLogger.reportError("SyncHandlerConnectToDrive","device offline");
      return;
    }

    if(!initialized){
      if (!initialize()){
        AppLogger.reportError("SyncHandlerConnectToDrive","not initialized");
        return;
      }
    }

    // The returned status is not used here.
    SyncHelper.syncFiles(drive,credential, null);
  }

  /**
   * Returns NotEnabled, NotConnected or Error from the pre checks, ErrorUserAuth on an auth
   * exception, Error if the folder id is missing or cleanup fails, and otherwise the status from
   * syncFiles.
   */
  public synchronized SyncStatus performSync(){

    // flushLogs runs before the enabled and online checks, so it happens even when NotEnabled or
    // NotConnected is returned.
    DatabaseRegistry.getInstance().getSqlDatabase().flushLogs();

    // pre checks

    if (!SyncDatabase.getInstance().isSyncEnabled()) {
      AppLogger.logWithLevel("SyncHandler: sync not enabled", LogLevel.HIGH);
      return SyncStatus.NotEnabled;
    }

    if (!isOnline()) {
      AppLogger.logWithLevel("SyncHandler: device offline", LogLevel.HIGH);
      return SyncStatus.NotConnected;
    }

    if(!initialized){
      if (!initialize()){
        AppLogger.logWithLevel("SyncHandler: not initialized", LogLevel.HIGH);
        return SyncStatus.Error;
      }
    }

    SyncStatus result = SyncStatus.Error;


    try {
      result = SyncHelper.syncFiles(drive,credential, null);
    } catch (UserRecoverableAuthIOException e) {
      // The exception is not rethrown. The KeyErrorAuth flag is stored in Settings2 so the failure
      // stays visible after this pass, and the caller gets ErrorUserAuth.
      AppLogger.logWithLevel("UserRecoverableAuthIOException in background thread -> return error", LogLevel.HIGH);
      AppLogger.reportError("SyncHandler","UserRecoverableAuthIOException in background thread -> return error");
      Settings2.getInstance().setBoolean(Settings2.KeyErrorAuth, true, false);
      return SyncStatus.ErrorUserAuth;
    }

    // if synchronization was successfull
    if (result.isSuccess()){
      // write pending local entries to google drive
      String resourceId = Settings2.getInstance().getString("SyncResourceId");
      // The upload target is the folder id saved as SyncResourceId. Without it the pass returns
      // Error even though syncFiles succeeded.
      if(resourceId == null || resourceId.isEmpty()){
        return SyncStatus.Error;
      }

      // clean up files marked as dirty in the sync folder on google drive
      boolean cleaned = SyncDatabase.getInstance().cleanUpDirtyFiles(resourceId, drive);
      // A failed cleanup stops the pass before any new file is written, so no upload happens on
      // this pass.
      if (!cleaned){
        return SyncStatus.Error;
      }

      boolean withSyncFile = false;
      List<PendingEntry> dirtyElements = SyncDatabase.getInstance().getDirtyWithoutFile();
      // A null or empty list leaves withSyncFile false, so no local file is created and nothing is
      // uploaded.
      if (dirtyElements != null && !dirtyElements.isEmpty()){
        // write pending elements to a new local file
        withSyncFile = true;
      }

      if (withSyncFile) {
        try {
          SyncHelper.markActivity();

          String fileName = SyncNameFactory.generateSyncName();
          File db_file = new File(FileHelper.getDatabaseSyncDirectory().getAbsolutePath(), fileName);
          db_file.createNewFile();
          AppLogger.logWithLevel("create new sync file: " + fileName, LogLevel.LOW);

          // The file is written through a buffered stream. The finally block below closes it even
          // if writeEntries throws, and closing flushes the buffer, which must happen before
          // FileContent reads the file from disk.
          BufferedWriter stream = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(db_file)));

          SyncWriter writer = new SyncWriter(fileName, stream);
          boolean done;
          try {
          done = writer.writeEntries(null, dirtyElements, 0, 0);
          } finally {
          stream.close();
          }

          // The upload happens only when writeEntries reports done. Otherwise the local file stays
          // in the sync directory and nothing is sent.
          if (done) {
            // Create multipart file instance and pass in local file
            FileContent mediaContent = new FileContent("text/plain", db_file);

            // upload file (metadata first)
            com.google.api.services.drive.model.File fileMetaData = new com.google.api.services.drive.model.File();
            fileMetaData.setName(fileName);
            fileMetaData.setMimeType("text/plain");
            // Setting the sync folder as the only parent places the upload inside the shared
            // folder instead of the Drive root.
            fileMetaData.setParents(Arrays.asList(resourceId));

            com.google.api.services.drive.model.File uploadedFile = drive.files().create(fileMetaData, mediaContent)
                    .execute();
            AppLogger.logWithLevel("file written: " + fileName, LogLevel.LOW);
          }
        } catch (FileNotFoundException e) {
          AppLogger.logWithLevel("SyncHandler: FileNotFoundException: " + e, LogLevel.HIGH);
          e.printStackTrace();
        } catch (IOException e) {
          // Write and upload failures are only logged. The method goes on and returns the
          // syncFiles status, so a success status can come back even when pending entries were not
          // uploaded.
          AppLogger.logWithLevel("SyncHandler: IOException: " + e, LogLevel.HIGH);
          e.printStackTrace();
        }
      }

      if(result.isSuccessChanged()) {
        {
          // Observers are notified through a Handler on the main looper, so they run on the UI
          // thread, not on the sync thread that called performSync.
          final Handler handler = new Handler(MyApplication.getAppContext().getMainLooper());
          handler.post(new Runnable() {
            @Override
            public void run() {
              DatabaseRegistry.getInstance().getSqlDatabase().notifyObservers(EntryListener.Change.ProfileUpdated);
            }
          });
        }

      }
    }

    return result;
  }

  /**
   * Returns false when permissions are missing or no account name is stored. In the no-account
   * case the credential is still created, but drive stays null and initialized stays false.
   */
  private boolean initialize(){
    boolean result = false;
    try {
      // check write permissions
      if (!SyncHelper.hasPermissions(context, Manifest.permission.WRITE_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        AppLogger.logMessageFor(this, "Cannot write data -> no permissions");
        return false;
      }
    } catch (Exception e) {
      // If the permission check itself throws, the exception is logged and initialization goes on
      // as if permission were granted.
      AppLogger.logExceptionFor(this, "Cannot check permissions", e);
    }

    credential = GoogleAccountCredential.usingOAuth2(MyApplication.getAppContext(), Arrays.asList(SCOPES))
            .setBackOff(new ExponentialBackOff());
    String accountName = Settings2.getInstance().getString("SyncAccountName");
    if (accountName != null && !accountName.isEmpty()) {
      credential.setSelectedAccountName(accountName);
      HttpTransport transport = AndroidHttp.newCompatibleTransport();
      JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
      // The builder passes through SyncHelper.withRootUrl before build().
      drive = SyncHelper.withRootUrl(new com.google.api.services.drive.Drive.Builder(
              transport, jsonFactory, credential)
              .setApplicationName(MyApplication.getAppContext().getString(R.string.app_name)))
              .build();

      initialized = true;
      result = true;
    } else {
      AppLogger.logWarningAndStore("Cannot write data -> no sync account: " + accountName);
    }

    return result;
  }

  /**
   * Any connected active network counts, whether Wi-Fi or mobile; no network gives false.
   */
  private boolean isOnline() {
    ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
    return (networkInfo != null && networkInfo.isConnected());
  }


}
