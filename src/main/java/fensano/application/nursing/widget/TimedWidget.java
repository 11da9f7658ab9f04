/*
 * Base for widgets that drive a two-button timer on one composite table. Each instance is
 * configured with the action names for starting the left and right kinds, stopping and pausing. It
 * maps them to the table's start, stop and pause calls. A start button with a billing feature runs
 * only if that feature is licensed; otherwise the subclass's onPurchaseRequired hook is called.
 */
package fensano.application.nursing.widget;

import android.content.Intent;

import fensano.application.nursing.billing.LicenseManager;
import fensano.application.nursing.billing.Feature;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.database.EntryDatabaseBase;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.model.Category;

import java.util.Date;

public abstract class TimedWidget extends BaseWidgetProvider {

	// Table reference
	protected final EntryDatabaseBase tracker;

	// Where to start and stop timers
	private final String leftAction;
	private final EntryKind leftType;
	private final Feature leftBilling;
	private final String rightAction;
	private final EntryKind rightType;
	private final Feature rightBilling;
	private final String stopAction;
	private final String pauseAction;

	/**
	 * The composite table is looked up once at construction, so the registry must be able to
	 * provide it whenever a widget instance is created. A null billing feature marks a start
	 * button as free.
	 */
	public TimedWidget(Category typeForDatabase,
			String startLeftAction, EntryKind startLeftType, Feature startLeftBilling,
			String startRightAction, EntryKind startRightType, Feature startRightBilling,
			String stopBothAction, String pauseBothAction) {

		// Get handle for entry table
		tracker = DatabaseRegistry.getInstance().getCompositeTable(typeForDatabase);

		// We need to remember what action to use for each button.
		leftAction = startLeftAction;
		leftType = startLeftType;
		leftBilling = startLeftBilling;
		rightAction = startRightAction;
		rightType = startRightType;
		rightBilling = startRightBilling;
		stopAction = stopBothAction;
		pauseAction = pauseBothAction;
	}

	/**
	 * Checks left, right, stop and pause in that order, so if two configured names were equal the
	 * earlier branch wins. Example: NursingWidget receiving StartLeftNursing=3=-1 calls
	 * startPressed with the current time, Nursing_Left and profile 3. Every matched name returns
	 * true, even when a purchase is required.
	 */
	@Override
	synchronized
	protected boolean dispatchAction(WidgetAction action, Intent definition) {
		boolean retval = true;

		if (action.matches(leftAction)) {
			if (leftBilling == null || LicenseManager.getInstance().isFeatureAvailable(leftBilling)) {
				tracker.startPressed(new Date(), leftType, action.getProfileId());
			}
			else {
				onPurchaseRequired();
			}
		}
		else if (action.matches(rightAction)) {
			if (rightBilling == null || LicenseManager.getInstance().isFeatureAvailable(rightBilling)) {
				tracker.startPressed(new Date(), rightType, action.getProfileId());
			}
			else {
				onPurchaseRequired();
			}
		}
		else if (action.matches(stopAction)) {
			tracker.stopPressed(action.getProfileId());
		}
		else if (action.matches(pauseAction)) {
			tracker.pausePressed(action.getProfileId());
		}
		else {
			// No timed transaction. Check for common actions.
			retval = super.dispatchAction(action, definition);
		}

		return retval;
	}

	/**
	 * Includes ToggleProfile, so switching profile from a timed widget also waits for the EULA.
	 */
	@Override
	protected boolean matchesAction(WidgetAction action) {
		return action.matches(leftAction) ||
				action.matches(rightAction) ||
				action.matches(stopAction) ||
				action.matches(pauseAction) ||
				action.matches("ToggleProfile");
	}

	protected abstract void onPurchaseRequired();
}
