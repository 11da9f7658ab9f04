/*
 * Sleeping widget: a TimedWidget over the sleeping table whose sleep and cry buttons both need the
 * Sleeping feature. Without it, the upgrade screen opens and the notification shade is closed.
 */
package fensano.application.nursing.widget;

import android.content.Intent;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.billing.Feature;
import fensano.application.nursing.billing.UpgradeActivity;
import fensano.application.nursing.database.FoodEntryDatabase;
import fensano.application.nursing.navigation.options.Settings2;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.model.Category;

public class SleepingWidget extends TimedWidget {

	public SleepingWidget() {
		super(Category.Sleeping,
				"StartSleeping", EntryKind.Sleeping, Feature.Sleeping,
				"StartCrying", EntryKind.Crying, Feature.Sleeping,
				"StopSleepingCrying", "PauseSleepingCrying");
	}

	@Override
	protected void onPurchaseRequired() {
		UpgradeActivity.startUpgrade(MyApplication.getAppContext(), EntryKind.Sleeping);

		// Close the notification shade
		Intent intent = new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS");
		MyApplication.getAppContext().sendBroadcast(intent);
	}

	@Override
	synchronized
	protected boolean dispatchAction(WidgetAction action, Intent definition) {
		long profile = action.getProfileId();

		// With StopNursingIfSleeping set, a pending nursing start for the profile is cancelled
		// before TimedWidget checks the license, so it is cancelled even when the upgrade screen
		// opens instead.
		if (Settings2.getInstance().getBoolean("StopNursingIfSleeping")) {
			if (action.matches("StartSleeping") || action.matches("StartCrying")) {
				FoodEntryDatabase.getInstance().cancelStart(profile);
			}
		}

		return super.dispatchAction(action, definition);
	}
}
