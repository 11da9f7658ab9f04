/*
 * Configures the shared UpgradeActivity prompt for Feature.Syncing with request code
 * PurchaseSyncing.
 */
package fensano.application.nursing.billing;

import android.content.Intent;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.library.utilities.BaseActivity;

public class UpgradeSyncingActivity extends UpgradeActivity
{

    /**
     * Uses plain startActivity, so the caller gets no onActivityResult when this prompt closes.
     */
    public static void start(final BaseActivity activity)
    {
        activity.startActivity(new Intent(activity, UpgradeSyncingActivity.class));
    }

    @Override
    protected boolean onDialogReady()
    {
        return this.showUpgradeOptions(R.string.label_upgrade_syncing,
                "upgrade_syncing", this, Feature.Syncing,
                ActivityRequestCode.PurchaseSyncing);
    }
}
