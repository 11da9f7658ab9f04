/*
 * Shows an init screen, then, once the in-app billing service connects, rewrites the stored
 * purchase list and prices through BillingDatabaseFiller, resets LicenseManager and finishes.
 * Callers launch it for a result, so their onActivityResult runs only after the stored billing
 * data has been refreshed.
 */
package fensano.application.nursing.billing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;

import com.android.vending.billing.IInAppBillingService;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;

public class BillingActivityFillDatabase extends BillingBaseActivity
{
    /**
     * The request code is passed as the enum's ordinal, which is what
     * BillingActivityPurchase.onActivityResult compares against to recognise this activity's
     * return.
     */
    public static void start(final Activity activity, final ActivityRequestCode requestCode)
    {
        final Intent i = new Intent(activity, BillingActivityFillDatabase.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.overridePendingTransition(0, 0);
        activity.startActivityForResult(i, requestCode.ordinal());
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_init);

        // onDialogReady runs 100 ms after the layout has been set, not synchronously inside
        // onCreate.
        new Handler().postDelayed(new Runnable()
        {
            public void run()
            {
                onDialogReady();
            }
        }, 100);

        // After 3000 ms the init layout's TextView is made visible.
        new Handler().postDelayed(new Runnable()
        {
            public void run()
            {
                findViewById(R.id.TextView).setVisibility(View.VISIBLE);
            }
        }, 3000);
    }

    @Override
    public boolean requiresBilling()
    {
        return true;
    }

    /**
     * Purchases are stored before prices, and LicenseManager is reset after both writes so that it
     * reads the new values. finish() then returns control to the caller.
     */
    @Override
    public void onServiceConnected(final ComponentName name, final IBinder service)
    {
        final IInAppBillingService mService = IInAppBillingService.Stub.asInterface(service);
        BillingDatabaseFiller.refreshPurchasedFeatures(mService);
        BillingDatabaseFiller.refreshFeatureDetails(mService);
        LicenseManager.getInstance().reset();
        finish();
    }

    @Override
    public void onServiceDisconnected(final ComponentName name)
    {
    }
}
