/*
 * Configures the shared UpgradeActivity prompt for Feature.Feeding with its own text, tag and
 * request code PurchaseFeedingFromComment.
 */
package fensano.application.nursing.billing;

import android.content.Intent;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.library.utilities.BaseActivity;

public class UpgradeCommentActivity extends UpgradeActivity
{

    /**
     * Started with request code Undefined.
     */
    public static void start(final BaseActivity activity)
    {
        activity.startActivityForRequest(new Intent(activity, UpgradeCommentActivity.class), ActivityRequestCode.Undefined);
    }

    @Override
    protected boolean onDialogReady()
    {
        return this.showUpgradeOptions(R.string.label_upgrade_text_from_feeding_comment,
                "upgrade_feeding_from_comment", this, Feature.Feeding,
                ActivityRequestCode.PurchaseFeedingFromComment);
    }

}
