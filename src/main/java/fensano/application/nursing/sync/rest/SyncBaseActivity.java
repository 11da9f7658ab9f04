/*
 * Common base for the sync screens: it locks orientation, obtains contacts and storage
 * permissions, builds a Google credential for the Drive scope and picks the account.
 * checkPermissions leads to setupAccount, directly or after onRequestPermissionsResult. That leads
 * to selectAccount, directly or after the chooser result in onActivityResult. selectAccount calls
 * onSyncReady when the network is up. Subclasses start their tasks from onSyncReady and receive
 * outcomes in onSyncResult.
 */
package fensano.application.nursing.sync.rest;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.DriveScopes;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.activities.NursingSubActivity;
import fensano.application.nursing.database.SyncDatabase;
import fensano.application.nursing.navigation.options.Settings2;
import fensano.application.nursing.sync.SyncHelper;
import fensano.library.utilities.common.AppLogger;
import fensano.library.utilities.common.LogLevel;
import fensano.library.utilities.dialog.CustomAlertDialog;

import java.util.Arrays;

public abstract class SyncBaseActivity extends NursingSubActivity {
    private static final String[] DRIVE_SCOPES = {DriveScopes.DRIVE};
    protected SyncDatabase syncState = SyncDatabase.getInstance();
    private GoogleAccountCredential credential;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Locks to the sensor variant of the current orientation before super.onCreate, so the
        // screen can flip within portrait or landscape but cannot switch between them.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
    }

    protected void checkPermissions() {
        String[] permissions = new String[]{Manifest.permission.WRITE_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // When the helper returns true the account is set up at once; otherwise setup continues in
        // onRequestPermissionsResult under PermissionSync's ordinal.
        if (SyncHelper.checkAndRequestPermissions(this, ActivityRequestCode.PermissionSync, permissions)) {
            setupAccount();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == ActivityRequestCode.PermissionSync.ordinal()) {
            String[] perms = new String[]{Manifest.permission.WRITE_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (SyncHelper.hasPermissions(this, perms)) setupAccount();
            else {
                CustomAlertDialog.show(this, R.string.label_error, R.string.label_no_permissions, ActivityRequestCode.NoPermissionGranted, true, false, false);
                finish();
            }
        }
    }

    private void setupAccount() {
        // Full Drive scope with exponential back-off on retries; this credential is the one
        // getCredential hands to every SyncTask.
        credential = GoogleAccountCredential.usingOAuth2(this, Arrays.asList(DRIVE_SCOPES)).setBackOff(new ExponentialBackOff());
        String lastAccountName = Settings2.getInstance().getString("SyncAccountName");
        // A stored account name wins. With none stored, exactly one Google account is taken
        // directly, while zero or several open the chooser, whose result arrives in
        // onActivityResult.
        if (lastAccountName == null || lastAccountName.isEmpty()) {

            Account[] accounts = AccountManager.get(getApplicationContext()).getAccountsByType("com.google");
            if (accounts.length == 1) {
                selectAccount(accounts[0].name);
            } else {
                startActivityForRequest(getCredential().newChooseAccountIntent(), ActivityRequestCode.ChooseAccount);
            }
        } else {
            selectAccount(lastAccountName);
        }
    }

    private void selectAccount(String accountName) {
        getCredential().setSelectedAccountName(accountName);
        AppLogger.logWithLevel("setSelectedAccount: setting accountName: " + accountName, LogLevel.LOW);
        Settings2.getInstance().setString("SyncAccountName", accountName, false);
        // The account name is saved before the sync-enabled flag is reloaded; without a network
        // the screen closes after a toast.
        SyncDatabase.getInstance().loadSyncEnabled();
        if (SyncHelper.isNetworkConnected()) onSyncReady();
        else {
            SyncHelper.showSyncToast(SyncStatus.NotConnected);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser or a result without extras leaves the activity open with no account
        // selected.
        if (requestCode == ActivityRequestCode.ChooseAccount.ordinal() && resultCode == RESULT_OK && data.getExtras() != null) {
            String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            selectAccount(accountName);
        }
    }

    /**
     * Null until setupAccount has run.
     */
    protected GoogleAccountCredential getCredential() {
        return credential;
    }

    protected abstract void onSyncReady();

    public abstract void onSyncResult(SyncStatus result);
}
