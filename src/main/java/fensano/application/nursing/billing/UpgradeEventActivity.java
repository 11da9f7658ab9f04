/*
 * Configures the shared UpgradeActivity prompt for Feature.Event with its own text, tag and
 * request code PurchaseEvent.
 */
package fensano.application.nursing.billing;

import android.content.Context;
import android.content.Intent;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.library.utilities.BaseActivity;

public class UpgradeEventActivity extends UpgradeActivity
{

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because a non-Activity context has no task to start into.
     * No result is returned to the caller on this path.
     */
    public static void startFromContext(Context context)
    {
        Intent myIntent = new Intent(context, UpgradeEventActivity.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(myIntent);
    }

    /**
     * Started for a result with request code Undefined, unlike startFromContext.
     */
    public static void start(final BaseActivity activity)
    {
        activity.startActivityForRequest(new Intent(activity, UpgradeEventActivity.class), ActivityRequestCode.Undefined);
    }

    @Override
    protected boolean onDialogReady()
    {
        return this.showUpgradeOptions(R.string.label_upgrade_event,
                "upgrade_event", this, Feature.Event,
                ActivityRequestCode.PurchaseEvent);
    }
}
