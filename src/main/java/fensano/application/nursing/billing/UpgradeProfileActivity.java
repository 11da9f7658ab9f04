/*
 * Configures the shared UpgradeActivity prompt for Feature.Profile with its own text, tag and
 * request code PurchaseProfile.
 */
package fensano.application.nursing.billing;

import android.content.Intent;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.library.utilities.BaseActivity;

public class UpgradeProfileActivity extends UpgradeActivity
{

    /**
     * Started for a result with request code Undefined.
     */
    public static void start(final BaseActivity activity)
    {
        activity.startActivityForRequest(new Intent(activity, UpgradeProfileActivity.class), ActivityRequestCode.Undefined);
    }

    @Override
    protected boolean onDialogReady()
    {
        return this.showUpgradeOptions(R.string.label_upgrade_profile,
                "upgrade_profile", this, Feature.Profile,
                ActivityRequestCode.PurchaseProfile);
    }
}
