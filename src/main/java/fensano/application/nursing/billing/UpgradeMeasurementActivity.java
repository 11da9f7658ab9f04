/*
 * Configures the shared UpgradeActivity prompt for Feature.Measurement with request code
 * PurchaseMeasurement.
 */
package fensano.application.nursing.billing;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;

public class UpgradeMeasurementActivity extends UpgradeActivity
{

    @Override
    protected boolean onDialogReady()
    {
        return this.showUpgradeOptions(R.string.label_upgrade_measurement,
                "upgrade_measurement", this, Feature.Measurement,
                ActivityRequestCode.PurchaseMeasurement);
    }
}
