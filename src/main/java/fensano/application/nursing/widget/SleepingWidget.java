package fensano.application.nursing.widget;

import android.content.Intent;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.billing.Feature;
import fensano.application.nursing.billing.UpgradeLauncher;
import fensano.application.nursing.database.tables.FoodTable;
import fensano.application.nursing.navigation.options.Settings2;
import fensano.application.nursing.types.EntryType;
import fensano.application.nursing.types.MainType;

public class SleepingWidget extends TimedWidget {

	public SleepingWidget() {
		// Both start buttons require Feature.Sleeping. Without it, onPurchaseRequired runs instead
		// of a start.
		super(MainType.Sleeping,
				"StartSleeping", EntryType.Sleeping, Feature.Sleeping,
				"StartCrying", EntryType.Crying, Feature.Sleeping,
				"StopSleepingCrying", "PauseSleepingCrying");
	}

	@Override
	protected void onPurchaseRequired() {
		UpgradeLauncher.startUpgrade(MyApplication.getAppContext(), EntryType.Sleeping);

		// Close the notification shade
		Intent intent = new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS");
		MyApplication.getAppContext().sendBroadcast(intent);
	}

	@Override
	synchronized
	protected boolean dispatchAction(WidgetAction action, Intent definition) {
		long profile = action.getProfileId();

		if (Settings2.getInstance().getBoolean("StopNursingIfSleeping")) {
			if (action.matches("StartSleeping") || action.matches("StartCrying")) {
				// Runs before the billing check in TimedWidget, so a running nursing start is
				// cancelled even if the sleep start then needs a purchase.
				FoodTable.idSource().cancelStart(profile);
			}
		}

		return super.dispatchAction(action, definition);
	}
}
