/*
 * Binds once to the platform in-app billing service. When the binder arrives, it copies the
 * purchased features and product details into local storage through BillingDatabaseFiller. It then
 * clears the LicenseManager cache, records in Settings2 that the fill ran, and unbinds. Calling
 * bind starts the process, and the work happens later in onServiceConnected when the system
 * delivers the connection.
 */
package fensano.application.nursing.billing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.navigation.options.Settings2;
import fensano.library.utilities.common.AppLogger;

public class ServiceConnectionFillDatabase implements ServiceConnection {

	private Context context;
	/**
	 * Set only after bindService returned without throwing; unbind acts only when this is true.
	 */
	private boolean bound = false;

	public ServiceConnectionFillDatabase() {
		super();
		context = MyApplication.getAppContext();
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		IInAppBillingService billingService = IInAppBillingService.Stub.asInterface(service);
		// Both refreshes finish before the LicenseManager reset below, so that reset happens only
		// after the stored data is updated.
		BillingDatabaseFiller.refreshPurchasedFeatures(billingService);
		BillingDatabaseFiller.refreshFeatureDetails(billingService);
		// update singleton license manager
		LicenseManager.getInstance().reset();
		// flag that database filled once
		Settings2.getInstance().setBoolean("SeviceConnectionFillDatabaseExecuted", true, false);
		// The connection serves a single fill, so it is released as soon as the work is done.
		unbind();
		AppLogger.logMessageFor((Object) "ServiceConnectionFillDatabase", "onServiceConnected");
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		AppLogger.logMessageFor((Object) "ServiceConnectionFillDatabase", "onServiceDisconnected");
	}

	public void bind() {
		try {
			// Try to bind
			Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
			serviceIntent.setPackage("com.android.vending");
			context.bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
			// If bindService throws, this line is skipped and the catch block's unbind call does
			// nothing unless an earlier bind succeeded.
			bound = true;
		} catch (Exception e) {
			AppLogger.logThrowable("Error: ServiceConnectionFillDatabase: could not call bind", e);
			unbind();
		}
	}

	private void unbind() {
		if (bound) {
			context.unbindService(this);
		}
	}

}
