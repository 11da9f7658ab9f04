package fensano.application.nursing.billing;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.common.AppLogger;

/**
 * Base of the billing screens: binds the store's billing service as ServiceConnectionFillDatabase
 * does; the subclasses receive it in onServiceConnected. The binding is released with the screen.
 */
public abstract class BillingBaseActivity extends BaseActivity implements ServiceConnection
{
    private boolean bound = false;

    public boolean requiresBilling()
    {
        return true;
    }

    protected void onDialogReady()
    {
        try
        {
            final Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.android.vending");
            bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
            bound = true;
        }
        catch (final Exception e)
        {
            AppLogger.logThrowable("Error: BillingBaseActivity: could not call bind", e);
        }
    }

    @Override
    protected void onDestroy()
    {
        if (bound)
        {
            unbindService(this);
            bound = false;
        }
        super.onDestroy();
    }
}
