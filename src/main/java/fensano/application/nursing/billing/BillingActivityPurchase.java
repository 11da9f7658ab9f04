/*
 * Runs one in-app purchase for the SKU passed in the "Sku" extra. When the billing service
 * connects, it checks that billing is supported, requests a buy intent and launches the purchase
 * screen that intent carries. Every failure logs an event, shows an error dialog and finishes.
 * When the purchase screen returns, it starts BillingActivityFillDatabase and finishes only when
 * that activity reports back, so the caller's result arrives after the stored purchases are
 * refreshed.
 */
package fensano.application.nursing.billing;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.common.AppLogger;
import fensano.library.utilities.dialog.CustomAlertDialog;

public class BillingActivityPurchase extends BillingBaseActivity
{
    /**
     * Replaced in onCreate by the intent extra, which is null if the starter gave no "Sku".
     */
    private String sku = "";

    public static void startPurchase(final BaseActivity activity, final String sku, final ActivityRequestCode requestCode)
    {
        final Intent intent = new Intent(activity, BillingActivityPurchase.class);
        intent.putExtra("Sku", sku);
        activity.startActivityForRequest(intent, requestCode);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.page_waiting);

        onDialogReady();

        sku = this.getIntent().getStringExtra("Sku");
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder service)
    {
        final IInAppBillingService mService = IInAppBillingService.Stub.asInterface(service);
        final String pkgName = this.getPackageName();

        try
        {
            // The call uses billing API version 3 and the "inapp" item type. A response of 0 means
            // supported; any other code is logged with its number and ends in the error dialog.
            final int response = mService.isBillingSupported(3, pkgName, "inapp");
            if (response == 0)
            {
                this.purchaseSku(mService);
            }
            else
            {
                AppLogger.sendVersionedEvent("ERROR: BillingActivityPurchase#onServiceConnected: Billing not supported: response = " + response);
                showPurchaseError();
            }
        }
        catch (final RemoteException re)
        {
            AppLogger.logThrowable("ERROR: BillingActivityPurchase#onServiceConnected: onServiceConnected: RemoteException: ", re);
            showPurchaseError();
        }
    }

    @Override
    public void onServiceDisconnected(final ComponentName name)
    {
    }

    private void purchaseSku(final IInAppBillingService mService)
    {
        try
        {
            // The empty last argument is the developer payload. The package name comes from the
            // application context rather than from this activity.
            final Bundle buyIntentBundle = mService.getBuyIntent(3,
                    MyApplication.getAppContext().getPackageName(), sku, "inapp", "");

            // Only an Integer equal to 0 passes. A missing key or a value of another type goes to
            // the error branch.
            final Object requestSuccess = buyIntentBundle.get("RESPONSE_CODE");
            if (requestSuccess != null && requestSuccess instanceof Integer
                    && Integer.valueOf(requestSuccess.toString()) == 0)
            {
                // The purchase screen is started with request code Undefined. onActivityResult
                // treats any code other than BillingFillDatabase as the purchase screen returning.
                final PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                startIntentSenderForResult(pendingIntent.getIntentSender(), ActivityRequestCode.Undefined.ordinal(), new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
            }
            else
            {
                AppLogger.sendVersionedEvent("ERROR: BillingActivityPurchase#purchaseSku: RequestSuccess: " + requestSuccess + " for featureStr: " + sku);
                showPurchaseError();
            }
        }
        catch (final IntentSender.SendIntentException  e)
        {
            AppLogger.logThrowable("ERROR: BillingActivityPurchase#purchaseSku: SendIntentException: ", e);
            showPurchaseError();
        }
        catch (final RemoteException re)
        {
            AppLogger.logThrowable("ERROR: BillingActivityPurchase#purchaseSku: RemoteException: ", re);
            showPurchaseError();
        }
        catch (final Exception re)
        {
            AppLogger.logThrowable("ERROR: BillingActivityPurchase#purchaseSku: Exception: ", re);
            showPurchaseError();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A two-stage return: the purchase screen's result, whether bought or cancelled, since
        // resultCode is not checked, starts the refresh; the refresh's own result ends this
        // activity.
        if (requestCode == ActivityRequestCode.BillingFillDatabase.ordinal())
        {
            finish();
        }
        else
        {
            BillingActivityFillDatabase.start(this, ActivityRequestCode.BillingFillDatabase);
        }
    }

    /**
     * The dialog is requested and finish() is called right after, so this activity does not wait
     * for the dialog to be dismissed.
     */
    private void showPurchaseError()
    {
        AppLogger.sendVersionedEvent("ERROR: Showing error dialog for purchase");

        CustomAlertDialog.show(this, R.string.label_error,
                R.string.label_purchase_not_possible, ActivityRequestCode.ShowDialog, true,
                false, false);

        finish();
    }
}
