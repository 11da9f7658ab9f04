/*
 * Static helpers and process-wide state for syncing with Google Drive. syncFiles is the core: it
 * checks the account name and folder resource id from the settings, builds a Drive query for files
 * in that folder, optionally leaving out this device's own files and files not modified since the
 * last sync, pages through every result and hands the list to SyncDatabase.readFilesFromDrive.
 * Around it sit invitation helpers (a mail intent and a Drive writer permission), a delayed
 * inactivity check that triggers SyncWriterThread.syncOnce, connectivity and permission checks,
 * error dialogs and toasts, and static state and busy flags that other code sets and reads.
 */
package fensano.application.nursing.sync;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.Permission;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.Navigator;
import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.database.SyncDatabase;
import fensano.application.nursing.navigation.options.Settings2;
import fensano.application.nursing.sync.rest.SyncProgressbarDialog;
import fensano.application.nursing.sync.rest.SyncStatus;
import fensano.application.nursing.sync.rest.SyncWriterThread;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.common.AppLogger;
import fensano.library.utilities.common.DateHelper;
import fensano.library.utilities.common.LogLevel;
import fensano.library.utilities.dialog.CustomAlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Manages the sync mechanism.
 */


public class SyncHelper {

    /**
     * Plain static fields with no synchronization; readers see whatever setSyncState or setBusy
     * wrote last.
     */
    private static SyncStatus syncState = null;
    private static boolean busy = false;

    /**
     * Milliseconds since the epoch of the last markActivity call, or -1 if it was never called,
     * which makes any inactivity check see a huge gap and sync.
     */
    private static long lastActivityTime = -1;

    public static void sendSyncInvitation(BaseActivity activity, String email, String resourceId) {
        Resources res = MyApplication.getAppContext().getResources();
        String subject = Settings2.getInstance().getString("SyncAccountName") + " " + res.getString(R.string.label_share_sync_folder);
        // The resource id is appended to the link as given, so the receiver gets it in the
        // resourceId query parameter.
        String body = res.getString(R.string.label_share_sync_text) + "\nwww.sync-invite.example/enableSync?resourceId=" + resourceId;

        Uri driveUri = Uri.parse("content://fensano.application.nursing.syncprovider/resourceId=" + resourceId);

        final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.fromParts("mailto", email, null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, email);
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        // Wrapping in a chooser titled with the app name lets the user pick the mail app that
        // sends the invitation.
        activity.startActivity(Intent.createChooser(emailIntent, res.getText(R.string.app_name)));

        AppLogger.logWithLevel("Sync mail send to: " + email + " with resourceId " + resourceId, LogLevel.HIGH);
    }

    /**
     * Grants the address the writer role as type user on the Drive item with this resource id;
     * execute is a blocking network call and an IOException from it propagates before anything is
     * logged.
     */
    public static void grantDriveAccess(Drive service, String email, String resourceId) throws IOException {
        Permission permission = new Permission();
        permission.setEmailAddress(email);
        permission.setType("user");
        permission.setRole("writer");
        Drive.Permissions.Create create = service.permissions().create(resourceId, permission);
        create.execute();

        AppLogger.logWithLevel("Sync folder shared to: " + email + " with resourceId " + resourceId, LogLevel.HIGH);
    }

    // Points the Drive client at the root URL of the setting SyncDriveRootUrl when one is set
    // (another Drive service, e.g. a stand-in); otherwise the client's own root URL stays.
    public static Drive.Builder withRootUrl(Drive.Builder builder) {
        String rootUrl = Settings2.getInstance().getString("SyncDriveRootUrl");
        // Null and empty both leave the builder untouched; the builder is returned in both cases
        // so the call can sit inside a builder chain.
        return (rootUrl == null || rootUrl.isEmpty()) ? builder : builder.setRootUrl(rootUrl);
    }

    public static void markActivity() {
        lastActivityTime = new Date().getTime();
    }

    public static void scheduleInactivityCheck() {
        //don't sync while the navigator is busy
        if (Navigator.getInstance().isBusy()) return;

        // The Handler binds to the calling thread's looper, so this must be called from a thread
        // that has one, such as the main thread.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {

            @Override
            public void run() {
                long diff = new Date().getTime() - lastActivityTime;
                AppLogger.logWithLevel("DirtyObjectWasAdded: diff = " + diff, LogLevel.LOW);
                // Example: activity marked at t and the check posted at t+1s runs at t+11s, giving
                // diff 10000 > 8000 and a sync; a later markActivity at t+5s makes diff about
                // 6000, so this check does not sync.
                if (diff > 8000) {
                    SyncWriterThread.syncOnce();
                }
            }

        }, 10000);
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network, or one that is not connected, gives false.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Check and request permissions.
     * Requirement: method must be called from Activity-object
     * Requirement: Activity-Object must implement onRequestPermissionResult
     *
     * @param activity            The activity that calls that method
     * @param activityRequestCode request code passed on to requestPermissions
     * @param permissions         List of permissions.
     * @return true if all permissions were already granted
     */
    public static boolean checkAndRequestPermissions(Activity activity, ActivityRequestCode activityRequestCode, String... permissions) {

        AppLogger.logMessage("=> checkAndRequestPermissions:");

        boolean result = true;
        //build list of permissions which are not equals to PERMISSION_GRANTED
        List<String> request = new ArrayList<>(Arrays.asList(permissions));
        // Looping over a copy lets granted permissions be removed from request without a
        // ConcurrentModificationException.
        for (String permission : new ArrayList<>(request)) {

            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                request.remove(permission);
            }
            AppLogger.logMessage("==>" + permission + " granted: " + !request.contains(permission));

        }

        //Ask for permission
        if (request.size() > 0) {
            AppLogger.logMessage("=> Request not granted Permissions: " + request);
            result = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AppLogger.logMessage("=>Now calling requestPermission on activity: " + activity);
                // The enum ordinal becomes the request code, so the activity's permission result
                // arrives with that ordinal and must be matched against it.
                activity.requestPermissions(request.toArray(new String[0]), activityRequestCode.ordinal());
            } else {
                // Below Android M nothing is requested and false is still returned.
                AppLogger.reportError("=>SyncHelper", "Cannot request permissions: wrong api version");
            }
        } else {
            AppLogger.logMessage("=>Already all permissions granted, nothing to do");
        }
        // False whenever any permission was missing, even when a request was sent; the final
        // answer comes later through the activity's permission callback.
        return result;
    }

    /**
     * returns if app has the desired permissions
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // An empty permission list returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static SyncStatus syncFiles(Drive service, GoogleAccountCredential credentials, SyncProgressbarDialog progressDialog) throws UserRecoverableAuthIOException {

        String accountName = Settings2.getInstance().getString("SyncAccountName");

        // An empty account name is treated like a missing one; both return Error before any
        // network call.
        if (accountName == null || accountName.isEmpty() || credentials == null) {
            AppLogger.reportError("SyncHelperSyncFiles", "accountName not set or credential null: accountName  = " + accountName + ", credentials = " + credentials);
            AppLogger.logWithLevel("Error: accountName not set or credential null: accountName  = " + accountName + ", credentials = " + credentials, LogLevel.HIGH);
            return SyncStatus.Error;
        }

        // The account must be selected on the credential before the query runs, because the Drive
        // service authenticates through it.
        credentials.setSelectedAccountName(accountName);

        String resourceId = Settings2.getInstance().getString("SyncResourceId");

        if (resourceId == null || resourceId.isEmpty()) {
            AppLogger.reportError("SyncHelperSyncFiles", "resourceId not set: " + resourceId);
            AppLogger.logWithLevel("Error: Cannot sync -> resourceId = " + resourceId, LogLevel.HIGH);
            return SyncStatus.Error;
        }

        long lastSyncDate = Settings2.getInstance().getLong("SyncLastDate");
        SyncStatus result = SyncStatus.Error;

        // Query the sync folder
        String nextQ = "'" + resourceId + "' in parents";


        // Without a progress dialog, files whose name contains this device's ANDROID_ID are left
        // out; names built by SyncNameFactory begin with that id. With a dialog every file in the
        // folder is loaded.
        if (progressDialog == null) {
            String deviceId = SyncIdGenerator.getAndroidId();
            //do not reload files created from me
            nextQ += " and not name contains '" + deviceId + "'";
        }

        // -1 means no earlier sync, so the whole folder is queried; otherwise only files modified
        // after the stored time match, e.g. "'<id>' in parents and modifiedTime > '<iso time>'".
        if (lastSyncDate != -1) {
            String lastSyncDateStr = DateHelper.getInstance().formatIsoTimestamp(lastSyncDate);
            nextQ += " and modifiedTime > '" + lastSyncDateStr + "'";
        }

        SyncStatus status = SyncStatus.Error;
        try {
            Drive.Files.List syncQuery = service.files().list().setQ(nextQ);
            // The field mask limits each page to id, name and modifiedTime, and keeps
            // nextPageToken, which the paging loop needs.
            syncQuery.setFields("nextPageToken, files(id, name, modifiedTime)");
            List<File> files = new ArrayList<>();
            //get the next page (in case of huge datasets)
            do {
                FileList retrievedFiles = syncQuery.execute();
                files.addAll(retrievedFiles.getFiles());
                // The loop stops when the next page token is null or empty; each pass is one
                // blocking network call.
                syncQuery.setPageToken(retrievedFiles.getNextPageToken());
            } while (syncQuery.getPageToken() != null && (syncQuery.getPageToken().length() > 0));

            // Only a successful listing reaches this line, so the returned status comes from
            // SyncDatabase.
            status = SyncDatabase.getInstance().readFilesFromDrive(service, files, progressDialog);

        } catch (UserRecoverableAuthIOException e) {
            throw e;
        } catch (IOException e) {
            AppLogger.logWithLevel("SyncError: IOException:" + e, LogLevel.HIGH);
            result = SyncStatus.Error;
        } catch (Exception e) {
            String message = "Unknown exception in syncFiles";
            // service and credentials are checked for null because the exception may come from
            // either of them.
            if (service != null) {
                message += " Application: " + service.getApplicationName();
            }
            if (credentials != null) {
                message += " Account: " + credentials.getSelectedAccount() + " - " + credentials.getSelectedAccountName() + " - database account name " + accountName;
            }
            AppLogger.logWithLevel("SyncError: Exception: " + message + " :" + e, LogLevel.HIGH);
            AppLogger.reportErrorAndStore("Sync", "Warning: : " + message + " :" + e);
            result = SyncStatus.Error;
        }
        // Any caught exception leaves status at Error, as it was set before the try block.
        return status;
    }

    public static void showSyncError(BaseActivity activity, SyncStatus result, ActivityRequestCode requestCode) {

        // Only these four statuses open a dialog; any other status, NotConnected included, shows
        // nothing.
        if (result == SyncStatus.Error) {
            CustomAlertDialog.show(activity, R.string.label_error, R.string.label_sync_error_try_again, requestCode, true, false, false);
        } else if (result == SyncStatus.WrongVersion) {
            CustomAlertDialog.show(activity, R.string.label_error, R.string.label_sync_wrong_version, requestCode, true, false, false);
        } else if (result == SyncStatus.ErrorInit) {
            CustomAlertDialog.show(activity, R.string.label_error, R.string.label_sync_error_init, requestCode, true, false, false);
        } else if (result == SyncStatus.ErrorGeneral) {
            CustomAlertDialog.show(activity, R.string.label_error, R.string.label_sync_error, requestCode, true, false, false);
        }
    }

    public static void showSyncToast(SyncStatus syncState) {
        //show toast if error occurred
        if (syncState == SyncStatus.Error || syncState == SyncStatus.WrongVersion || syncState == SyncStatus.NotConnected) {
            final Context context = MyApplication.getAppContext();
            final String text;
            if (syncState == SyncStatus.WrongVersion) {
                text = context.getString(R.string.label_sync_wrong_version);
            } else if (syncState == SyncStatus.Error) {
                text = context.getString(R.string.label_sync_error_try_again);
            } else if (syncState == SyncStatus.NotConnected) {
                text = context.getString(R.string.label_sync_error_not_connected);
            } else {
                text = "";
            }
            // Posting to the main looper lets this be called from a sync worker thread, since the
            // toast must be shown on the main thread.
            Handler mainHandler = new Handler(Looper.getMainLooper());

            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
                    toast.show();
                }
            };
            mainHandler.post(myRunnable);
        }
    }

    public static void setSyncState(SyncStatus state) {
        syncState = state;
    }

    public static void setBusy(boolean busyNew) {
        busy = busyNew;
    }

    public static SyncStatus getSyncState() {
        return syncState;
    }

    public static boolean isBusy() {
        return busy;
    }

    // reads the authentication error flag from the settings
    public static boolean hasAuthError() {
        return Settings2.getInstance().getBoolean(Settings2.KeyErrorAuth);
    }

}
