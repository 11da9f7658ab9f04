/*
 * Configures the shared UpgradeActivity prompt for Feature.Pumping with its own text, tag and
 * request code PurchasePumping.
 */
package fensano.application.nursing.billing;

import android.content.Intent;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.library.utilities.BaseActivity;

public class UpgradePumpingActivity extends UpgradeActivity
{

    /**
     * Started for a result with request code Undefined.
     */
    public static void start(final BaseActivity activity)
    {
        activity.startActivityForRequest(new Intent(activity, UpgradePumpingActivity.class), ActivityRequestCode.Undefined);
    }

    @Override
    protected boolean onDialogReady()
    {
        return this.showUpgradeOptions(R.string.label_upgrade_text_from_pumping,
                "upgrade_pumping", this, Feature.Pumping,
                ActivityRequestCode.PurchasePumping);
    }
}
