/*
 * Nursing widget: a TimedWidget over the food table whose left and right start buttons have no
 * billing feature, so they always start a timer. It adds two feeding actions of its own. Starting
 * either nursing side can first end a running sleep for the same profile when the
 * StopSleepingIfNursing setting is on.
 */
package fensano.application.nursing.widget;

import android.content.Intent;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.activities.edit.EditFoodActivity;
import fensano.application.nursing.billing.LicenseManager;
import fensano.application.nursing.database.FoodEntryDatabase;
import fensano.application.nursing.database.SleepingDatabase;
import fensano.application.nursing.navigation.options.Settings2;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.model.Category;

public class NursingWidget extends TimedWidget {

	public NursingWidget() {
		super(Category.Food,
				"StartLeftNursing", EntryKind.Nursing_Left, null,
				"StartRightNursing", EntryKind.Nursing_Right, null,
				"StopNursing", "PauseNursing");
	}

	/**
	 * Stays empty because both start buttons pass a null feature, so TimedWidget never calls it
	 * for this widget.
	 */
	@Override
	protected void onPurchaseRequired() {
		// Never launches the upgrade process. Feature is always available.
	}

	@Override
	protected boolean matchesAction(WidgetAction action) {
		return super.matchesAction(action) ||
				action.matches("AddFeeding");
	}

	/**
	 * AddFeeding starts a food entry at once only when the default-entry setting is on and the
	 * license enables Feeding_Food; otherwise it opens the food editor. AddFeedingPause always
	 * opens the editor, differing only in the last flag. Both return true so the widget redraws.
	 */
	@Override
	synchronized
	public boolean dispatchAction(WidgetAction action, Intent definition) {
		boolean retval = true;

		if (action.matches("AddFeeding")) {
			// Add feeding entry
			if (Settings2.getInstance().getBoolean(Settings2.KeyFeedingDefaultEntry) &&
					LicenseManager.getInstance().isEntryEnabled(EntryKind.Feeding_Food)) {
				FoodEntryDatabase.getInstance().startEntry(action.getProfileId(), EntryKind.Feeding_Food);
			}
			else {
				EditFoodActivity.launchPause(MyApplication.getAppContext(), EntryKind.Feeding_Food, EntryKind.CompositeFood, action.getProfileId(), false);
			}
		}
		else if (action.matches("AddFeedingPause")) {
			// Like above, but always opens the editor
			EditFoodActivity.launchPause(MyApplication.getAppContext(), EntryKind.Feeding_Food, EntryKind.CompositeFood, action.getProfileId(), true);
		}
		else {
			if (Settings2.getInstance().getBoolean("StopSleepingIfNursing")) {
				if (action.matches("StartLeftNursing") || action.matches("StartRightNursing")) {
					// The sleep entry is deleted before the superclass starts the nursing timer.
					SleepingDatabase.getInstance().deleteEntry(action.getProfileId());
				}
			}

			retval = super.dispatchAction(action, definition);
		}

		return retval;
	}
}
