/*
 * Pumping widget built directly on BaseWidgetProvider rather than TimedWidget. Its six start and
 * stop actions are handled by a static method, with the shared ToggleProfile and OpenApp actions
 * as fallback. Starting records a pumping entry at the current time when the Pumping feature is
 * licensed. Stopping asks for the pumped amount in a dialog.
 */
package fensano.application.nursing.widget;

import android.content.Intent;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.billing.LicenseManager;
import fensano.application.nursing.billing.Feature;
import fensano.application.nursing.billing.UpgradeActivity;
import fensano.application.nursing.database.PumpingDatabase;
import fensano.application.nursing.dayactivity.PumpingAmountDialog;
import fensano.application.nursing.model.EntryKind;

import java.util.Date;

public class PumpingWidget extends BaseWidgetProvider {

	@Override
	protected boolean matchesAction(WidgetAction action) {
		return action.matches("StartPumpingLeft") ||
				action.matches("StartPumpingRight") ||
				action.matches("StartPumpingBoth") ||
				action.matches("StopPumpingLeft") ||
				action.matches("StopPumpingRight") ||
				action.matches("StopPumpingBoth");
	}

	@Override
	synchronized
	protected boolean dispatchAction(WidgetAction action, Intent definition) {
		// The static handler runs first; only when it returns false does the base class try the
		// shared actions.
		return handleAction(action, definition) || super.dispatchAction(action, definition);
	}

	/**
	 * Start and stop actions map to the same three entry kinds by side. Returns true for all six,
	 * including when the upgrade screen opens instead, so the widget redraws; any other name
	 * returns false.
	 */
	public static boolean handleAction(WidgetAction action, Intent definition) {
		boolean retval = true;
		EntryKind type = null;
		long profile = action.getProfileId();

		if (action.matches("StartPumpingLeft")) {
			type = EntryKind.Pumping_Left;
		}
		else if (action.matches("StartPumpingRight")) {
			type = EntryKind.Pumping_Right;
		}
		else if (action.matches("StartPumpingBoth")) {
			type = EntryKind.Pumping_Both;
		}

		if (type != null) {
			if (LicenseManager.getInstance().isFeatureAvailable(Feature.Pumping)) {
				PumpingDatabase.getInstance().startPumping(new Date(), type, profile);
			}
			else {
				// The upgrade screen gets Pumping_Both whichever side was pressed.
				UpgradeActivity.startUpgrade(MyApplication.getAppContext(), EntryKind.Pumping_Both);

				// Close the notification shade
				Intent intent = new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS");
				MyApplication.getAppContext().sendBroadcast(intent);
			}
		}
		else {
			if (action.matches("StopPumpingLeft")) {
				type = EntryKind.Pumping_Left;
			}
			else if (action.matches("StopPumpingRight")) {
				type = EntryKind.Pumping_Right;
			}
			else if (action.matches("StopPumpingBoth")) {
				type = EntryKind.Pumping_Both;
			}

			if (type != null) {
				PumpingAmountDialog.launch(MyApplication.getAppContext(), type, profile);
			}
			else {
				retval = false;
				// Action not handled
			}
		}

		return retval;
	}
}
