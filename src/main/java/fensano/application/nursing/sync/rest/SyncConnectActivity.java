/*
 * Joins this device to a shared sync file whose id arrives in the query of the launching intent's
 * URI. setupLayout disables sync and checks permissions. Once the account is ready, the user is
 * asked to confirm. A positive answer backs up the database, clears sync state, stores the
 * resource id and starts a ConnectTask. Success restarts the app's init activity; failure shows an
 * error and disables sync.
 */
package fensano.application.nursing.sync.rest;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import fensano.application.nursing.ApplicationInititalizeActivity;
import fensano.application.nursing.Navigator;
import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.activities.ActivityResultCode;
import fensano.application.nursing.database.SyncDatabase;
import fensano.application.nursing.navigation.options.Settings2;
import fensano.application.nursing.services.CopyDatabaseService;
import fensano.application.nursing.sync.SyncHelper;
import fensano.library.utilities.common.AppLogger;
import fensano.library.utilities.common.LogLevel;
import fensano.library.utilities.dialog.CustomAlertDialog;

public class SyncConnectActivity extends SyncBaseActivity {
    private String resourceId = null;

    @Override
    protected void setupLayout(FrameLayout frame, TextView titleView) {
        SyncDatabase.getInstance().setSyncEnabled(false, "SyncConnectActivity onCreate");
        addInflatedView(frame, titleView, R.layout.page_waiting, R.string.label_options_sync);
        checkPermissions();
    }

    @Override
    protected void onSyncReady() {
        CustomAlertDialog.show(this, R.string.label_info, R.string.label_sync_question, ActivityRequestCode.StartObserving, false, true, true);
    }

    private void setupAccount() {
        // Strips the key from the encoded query, so a query of resourceId=abc yields abc. This
        // private method is separate from the base class's account setup, which is private there.
        resourceId = getIntent().getData().getEncodedQuery().replace("resourceId=", "");
        // The automatic backup is copied before the sync database is cleared and before
        // ConnectTask wipes local entries.
        CopyDatabaseService.copyAutomaticBackup();
        SyncDatabase.getInstance().clearSyncDatabase();
        Settings2.getInstance().setString("SyncResourceId", resourceId, false);
        new ConnectTask(getCredential(), this).execute();
    }

    @Override
    public void onSyncResult(SyncStatus result) {
        AppLogger.reportErrorAndStore("Sync", "SyncConnectCompleted: " + result);
        if (result.isSuccess()) {
            finish();
            ApplicationInititalizeActivity.startInitActivity(Navigator.getInstance().getSessionType(), Navigator.getInstance().getViewType());
            AppLogger.logWithLevel("SyncConnect finished.", LogLevel.LOW);

        } else {
            SyncHelper.showSyncError(this, SyncStatus.ErrorGeneral, ActivityRequestCode.Finish);
            SyncDatabase.getInstance().setSyncEnabled(false, "SyncConnect Failed");
            AppLogger.logWithLevel("SyncConnect finished with error:. " + result + " => setting sync enabled to false", LogLevel.LOW);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the account recovery screen retries the whole connect; a cancel closes
        // the screen.
        if (requestCode == ActivityRequestCode.UserRecoveryException.ordinal()) {
            if (resultCode == RESULT_OK) {
                new ConnectTask(getCredential(), this).execute();
            } else {
                finish();
            }
        } else if (requestCode == ActivityRequestCode.StartObserving.ordinal()) {
            // Only the positive button of the confirmation dialog continues.
            if (resultCode == ActivityResultCode.Positive_Pressed.ordinal()) setupAccount();
            else finish();
        }
    }
}
