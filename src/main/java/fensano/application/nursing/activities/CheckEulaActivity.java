/*
 * Shows, on start, the disclaimer dialog while the EULA is unaccepted or the changelog dialog
 * while a version check is pending, and finishes at once when neither applies. Both dialogs report
 * back to onActivityResult under the AcceptEula request code. That handler records the version
 * check for every result. A positive press accepts the EULA and starts the setup wizard for the
 * first profile, OK finishes, and any other result closes all activities. When the wizard returns
 * under StartWizard, this activity finishes too.
 */
package fensano.application.nursing.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import fensano.application.nursing.R;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.database.SqlDatabase;
import fensano.application.nursing.sync.SyncHelper;
import fensano.application.nursing.wizard.WizardStartActivity;
import fensano.library.utilities.ActivityStack;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.dialog.CustomAlertDialog;

public class CheckEulaActivity extends BaseActivity {
    private final SqlDatabase settings= DatabaseRegistry.getInstance().getSqlDatabase();

    /**
     * Tests the same two conditions as showPendingDialog, so a caller can avoid launching an
     * instance that onCreate would finish immediately.
     */
    public static Boolean needsEulaDialog() {
        final SqlDatabase settings= DatabaseRegistry.getInstance().getSqlDatabase();
        return !settings.isEulaAccepted() || settings.needsVersionCheck();
    }

    public static void launch(final Context context) {
        final Intent intent= new Intent(context, CheckEulaActivity.class);
        // The new-task flag lets a Context that is not an activity start this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void launchForResult(final BaseActivity context, final ActivityRequestCode requestCode) {
        final Intent intent= new Intent(context, CheckEulaActivity.class);
        context.startActivityForRequest(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.base_background);

        // The disclaimer takes precedence over the changelog; a false result means no dialog is
        // pending, so the activity closes without showing anything.
        if(!showPendingDialog()) {
            this.finish();
        }
    }

    private Boolean showPendingDialog() {
        Boolean result= true;
        if(!settings.isEulaAccepted()) {
            showDisclaimer();
        }
        else if(settings.needsVersionCheck()) {
            showChangelog();
        }
        else {
            result= false;
        }

        return result;
    }

    private void showDisclaimer() {
        CustomAlertDialog.show(this,
                getResources().getString(R.string.app_name),
                getResources().getString(R.string.label_about_disclaimer_text) + "\n\n" + getResources().getString(R.string.label_about_disclaimer_question),
                ActivityRequestCode.AcceptEula,
                false,
                true,
                true);
    }

    private void showChangelog() {
        final String versionName= this.settings.getVersionName();
        // The {VersionNumber} placeholder in the title is replaced by the version name stored in
        // the settings.
        final String title= getResources().getString(R.string.label_changelog_label).replace("{VersionNumber}", versionName);
        String label= getResources().getString(R.string.label_changelog_text) + "\n\n";
        label+= getResources().getString(R.string.label_changes_new_version);

        // This uses the same AcceptEula request code as the disclaimer, so its result is handled
        // by the same branch; only the three boolean flags differ.
        CustomAlertDialog.show(this,
                title,
                label,
                ActivityRequestCode.AcceptEula,
                true, false, false);

        SyncHelper.setBusy(false);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes are compared by enum ordinal, matching how the dialogs and the wizard were
        // started.
        if(requestCode == ActivityRequestCode.AcceptEula.ordinal()) {
            // Runs before the result code is inspected, so it is called for every outcome of
            // either dialog.
            this.settings.checkVersion();
            if (resultCode == ActivityResultCode.Positive_Pressed.ordinal()) {
                this.settings.acceptEula();
                setResultCode(ActivityResultCode.Undefined);
                // The profile id comes from getOrCreateFirstProfile(false); when the wizard
                // returns, the StartWizard branch below finishes this activity.
                WizardStartActivity.startShowAll(this, ActivityRequestCode.StartWizard, DatabaseRegistry.getInstance().getSqlDatabase().getOrCreateFirstProfile(false).getId());
            } else if (resultCode == ActivityResultCode.Ok_Pressed.ordinal()) {
                this.finish();
            } else {
                // Any other result code shuts down the whole activity stack, not just this screen.
                ActivityStack.getInstance().finishAll();
            }
        }
        else if(requestCode == ActivityRequestCode.StartWizard.ordinal()) {
            this.finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes every activity, so the dialog cannot be skipped by backing out to an earlier
        // screen.
        ActivityStack.getInstance().finishAll();
    }
}
