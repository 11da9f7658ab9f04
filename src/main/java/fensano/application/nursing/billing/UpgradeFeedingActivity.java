/*
 * Configures the shared UpgradeActivity prompt for Feature.Feeding with request code
 * PurchaseFeedingFromFeeding.
 */
package fensano.application.nursing.billing;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;

public class UpgradeFeedingActivity extends UpgradeActivity
{

    @Override
    protected boolean onDialogReady()
    {
        return this.showUpgradeOptions(R.string.label_upgrade_text_from_feeding,
                "upgrade_feeding_from_feeding", this, Feature.Feeding,
                ActivityRequestCode.PurchaseFeedingFromFeeding);
    }
}
