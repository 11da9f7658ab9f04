/*
 * Configures the shared UpgradeActivity prompt for Feature.Sleeping with request code
 * PurchaseSleeping.
 */
package fensano.application.nursing.billing;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;

public class UpgradeSleepingActivity extends UpgradeActivity
{

    @Override
    protected boolean onDialogReady()
    {
        return this.showUpgradeOptions(R.string.label_upgrade_sleeping,
                "upgrade_sleeping", this, Feature.Sleeping,
                ActivityRequestCode.PurchaseSleeping);
    }
}
